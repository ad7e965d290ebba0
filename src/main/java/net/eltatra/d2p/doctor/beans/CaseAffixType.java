/*
 * Four constants for the kind of an affix: image, audio, video and other.
 */
package net.eltatra.d2p.doctor.beans;

public enum CaseAffixType {
	IMAGE, AUDIO, VIDEO, OTHER
}
