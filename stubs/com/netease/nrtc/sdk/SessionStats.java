package com.netease.nrtc.sdk;

/** Stand-in for the NetEase NRTC SDK: the figures of a channel left (none are measured here). */
public class SessionStats {
}
