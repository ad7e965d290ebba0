/*
 * Outcome codes for a registration attempt.
 */
package net.eltatra.doctor.entity;

public enum RegistResult {

	PARAMERROR,
	SUCCESS,
	ERROR,
	NORESPONSE,
	USERREGISTERED,
	OTHER
	
}
