/*
 * Lists the message kinds that ChatSession can carry as its messageType.
 */
package net.eltatra.doctor.bean;

public enum MessageType {
    SUBSCRIBE, SUBSCRIBED, REJECTSUBSCRIBE, UNSUBSCRIBE, TEXT, AUDIO, IMAGE, FILE, ILLCASE, WEBILLCASE, ADDNUMBER, SYSTEMMESSAGE, USERMESSAGE, DiscussRoom ,IDCARD

}
