/*
 * Three constants for the kind of a case note: text, image or audio.
 */
package net.eltatra.d2p.doctor.beans;

public enum CaseNoteType {
	TEXT, IMAGE, AUDIO
}
