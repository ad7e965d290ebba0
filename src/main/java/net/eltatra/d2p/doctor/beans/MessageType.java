/*
 * Message kinds; ImageMessage, TextMessage and WebIllCaseMessage report IMAGE, TEXT and
 * WEBILLCASE.
 */
package net.eltatra.d2p.doctor.beans;

public enum MessageType {
	SUBSCRIBE,
	SUBSCRIBED,
	REJECTSUBSCRIBE,
	UNSUBSCRIBE,
	TEXT,
	AUDIO,
	IMAGE,
	FILE,// 文件消息
	ILLCASE,// 加入病例消息
	WEBILLCASE,// 网页版病历消息
	ADDNUMBER,
	SYSTEMMESSAGE,
	USERMESSAGE,
	DiscussRoom,
	IDCARD
}
