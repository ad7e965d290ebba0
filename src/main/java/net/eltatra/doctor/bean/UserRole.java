package net.eltatra.doctor.bean;

/**
 * Reordering the constants changes their ordinal() values.
 */
public enum UserRole {
	Doctor,//医生
	Patient,//病患
	Administrator,//管理员
	Unknown
}
