package net.eltatra.doctor.entity;

import java.io.Serializable;

/** The gift of a gift number, as the server sends it; the app reads none of its fields. */
public class GiftDetail implements Serializable {
}
