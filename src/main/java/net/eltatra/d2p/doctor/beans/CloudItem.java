/*
 * Base type for cloud entries, each of which reports an integer item type.
 */
package net.eltatra.d2p.doctor.beans;

public abstract class CloudItem {

	public abstract int getItemType();

}
