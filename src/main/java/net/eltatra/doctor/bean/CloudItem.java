/*
 * Adds an abstract item-type code to the inherited base: directories return 1, resources 2.
 */
package net.eltatra.doctor.bean;

public abstract class CloudItem extends net.eltatra.d2p.doctor.beans.CloudItem {
	public abstract int getItemType();
}
