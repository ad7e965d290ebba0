package net.eltatra.doctor.entity;

import java.io.Serializable;

/** A resource of an app module, as the server sends it; the app reads none of its fields. */
public class ModuleResource implements Serializable {
}
