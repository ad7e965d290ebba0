package net.eltatra.d2p.doctor.beans;

/** A case's note, as its provider passes it. */
public class CaseNote {
}
