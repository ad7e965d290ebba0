package com.netease.nimlib.sdk.team.constant;

/**
 * Stand-in for the NetEase NIM SDK: the kinds of team: a discussion group (Normal), whose members are in
 * at once, or an Advanced team, whose members join when they accept the invitation.
 */
public enum TeamTypeEnum {
    Normal, Advanced
}
