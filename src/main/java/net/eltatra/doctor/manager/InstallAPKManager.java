/*
 * Checks with the server whether a newer build of this app exists and reports the answer to a
 * callback. The constructor reads the installed package info. isUpdateAPK sends the installed
 * version code to the connection's app provider on a worker thread and hands the result back
 * through a Handler.
 */
package net.eltatra.doctor.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import net.eltatra.d2p.doctor.beans.VersionData;
import net.eltatra.d2p.doctor.constants.AppType;

/**
 * 安装或更新APK的管理类
 *
 */
public class InstallAPKManager {
    /**
     * Null when the package lookup fails in the constructor.
     */
    private PackageInfo packageInfo;

    /**
     * 初始化参数
     */
    public InstallAPKManager(Context mContext){

        PackageManager packageManager = mContext.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    public void isUpdateAPK(final DownLoadCallBack callBack) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int isUpdate = msg.what;
                if (isUpdate == 1) {
                    VersionData versionData = (VersionData) msg.obj;
                    String url = versionData.getNewVersionLink();
                    List<String> newFeatures = versionData.getNewFeatures();
                    callBack.downLoadCallBack(true, url, newFeatures);
                } else {
                    callBack.downLoadCallBack(false, null, null);
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every path except a connected check that finds a newer version sends code 2.
                    // That covers a closed connection, a null VersionData, one reporting no new
                    // version, and any exception during the check.
                    if (ConnectionManager.getInstance().getConnection().isConnected()) {
                        VersionData versionData = ConnectionManager.getInstance().getConnection().getAppProvider().checkNewVersion(AppType.Doctor, packageInfo.versionCode);
                        Message message = Message.obtain();
                        if (versionData != null && versionData.hasNewVersion()) {
                            message.what = 1;
                            message.obj = versionData;
                            handler.sendMessage(message);
                        } else {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();

    }

    /**
     * 再尝试更新的时候，回调此方法让调用的方法知道是否更新
     */
    public interface DownLoadCallBack {
        void downLoadCallBack(boolean isUpdate, String url, List<String> newFeatures);
    }

}
