package net.eltatra.d2p.doctor.beans;

/** A case's attachment, as its provider passes it. */
public class CaseAffix {
}
