package net.eltatra.doctor.g;

import java.io.Serializable;

/** A map that travels in an intent; the video chat keeps one but reads nothing of it yet. */
public class SerializableMap implements Serializable {
}
