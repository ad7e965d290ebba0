/*
 * Session kinds; ChatSession.getUnreadCount counts only CHAT, GROUP_CHAT and CLINIC_CHAT and
 * returns 0 for the others.
 */
package net.eltatra.doctor.bean;

public enum SessionType {
    CHAT, GROUP_CHAT,BATCHA_CHAT, CLINIC_CHAT, SYSTEMMESSAGE,PUSHMESSAGE, USERMESSAGE,USERRECOMMAND,RECOMMANDPROFESSOR
}
