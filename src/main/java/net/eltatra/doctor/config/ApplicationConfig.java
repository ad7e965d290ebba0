package net.eltatra.doctor.config;

import android.os.Environment;

/**
 * Static connection and app settings. The user fields are mutable and shared process-wide.
 */
public class ApplicationConfig {

    // 调试
    private static final boolean DEBUG = true;

    // 服务器
	private final static String SERVER = "203.0.113.10";

    private final static String LOCAL = "192.168.1.20";

    // 端口号
    private final static int PORT = 5222;

    // 用户类型
    public static int USERTYPE = 0;

    // 用户名
    public static String USERTNAME = "";

    //上次获取系统消息的时间
    public static String LAST_GETMESSAGE_TIME="0";


    /**
     * Resolved once at class load from the external storage root. The trailing "/" lets file names
     * be appended directly.
     */
    public static final String RESOURCE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TieXinYinSheng_Res/";

    public static boolean BP_VERSION = false;

    public static boolean isDebug() {
        return DEBUG;
    }

    /**
     * SERVER and PORT as the server setting points them. LOCAL is not returned by any getter.
     */
    public static String getServer() {
            return java.net.URI.create(ServerSetting.apply("http://" + SERVER + ":" + PORT)).getHost();
    }

    public static int getPort() {
        return java.net.URI.create(ServerSetting.apply("http://" + SERVER + ":" + PORT)).getPort();
    }
}
