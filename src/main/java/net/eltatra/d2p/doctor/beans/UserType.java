/*
 * Four user roles, one of which is an explicit Unknown value.
 */
package net.eltatra.d2p.doctor.beans;

public enum UserType {
	Doctor, Patient, Administrator, Unknown
}
