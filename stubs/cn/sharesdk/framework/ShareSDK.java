package cn.sharesdk.framework;

/** Stand-in for ShareSDK, a sharing service (see app.menu.OneKeyShare). */
public class ShareSDK {

    public static String getSDKVersionName() {
        return "stand-in";
    }
}
