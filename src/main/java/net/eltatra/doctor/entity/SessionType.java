/*
 * Kinds of session that a conversation can belong to.
 */
package net.eltatra.doctor.entity;

public enum SessionType {
	CHAT, GROUP_CHAT, BATCHA_CHAT, CLINIC_CHAT,SYSTEMMESSAGE,PUSHMESSAGE,USERMESSAGE,USERRECOMMAND,RECOMMANDPROFESSOR
}
