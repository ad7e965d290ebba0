/*
 * Registration states; CheckRegistProvider assigns REGISTERED, AUDIT or UNREGIST, never FRIEND.
 */
package net.eltatra.d2p.doctor.beans;

public enum RegistStatus {
	REGISTERED, AUDIT, UNREGIST, FRIEND
}
