package cn.sharesdk.framework;

/** Stand-in for ShareSDK: a platform to share to (none is reached here). */
public class Platform {
}
