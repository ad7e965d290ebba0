package com.netease.nimlib.sdk.msg.constant;

/** Stand-in for the NetEase NIM SDK: what a system message asks (a friend request, a team invitation or application). */
public enum SystemMessageType {
    AddFriend, TeamInvite, ApplyJoinTeam
}
