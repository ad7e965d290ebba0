package net.eltatra.doctor.entity;

import java.io.Serializable;

/** A public chat room, as the server sends it; the app reads none of its fields. */
public class PublicRoom implements Serializable {
}
