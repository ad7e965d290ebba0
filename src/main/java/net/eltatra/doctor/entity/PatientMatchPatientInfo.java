package net.eltatra.doctor.entity;

import java.io.Serializable;

/** A patient of a patient match, as the server sends it; the app reads none of its fields. */
public class PatientMatchPatientInfo implements Serializable {
}
