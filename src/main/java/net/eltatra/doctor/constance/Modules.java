/*
 * Holds one integer module identifier, whose value 1 other codes also use.
 */
package net.eltatra.doctor.constance;

public class Modules {

	public static final int SOCIAL_ACTIVITY_LIST = 1;

}
