/*
 * Provides a singleton over the private SharedPreferences file dp_prefs, which holds login
 * credentials, tokens, UI flags, version numbers and cached strings, plus a few static device
 * helpers. initial must be called with the DoctorApplication before getInstance or the public
 * constructor, because both read the static context. reset drops the instance so the next
 * getInstance rebuilds it. The plain getters return a fixed default for an absent key, and the
 * plain setters write one key with a synchronous commit. The serial number is kept both in
 * preferences and in a resourceInfo.dat file on the first qualifying storage volume, and
 * getSerialNumber restores whichever copy is missing.
 */
package net.eltatra.doctor.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import net.eltatra.doctor.application.DoctorApplication;
import net.eltatra.doctor.config.AppConfig;

public class PrefsHelper {

	/**
	 * Static and reassigned by each constructor, always to the same dp_prefs file, so every
	 * instance reads and writes the same store.
	 */
	private static SharedPreferences sharedPreferences;
	private static PrefsHelper instance;
	/**
	 * Filled only by the private constructor. It stays null if the package lookup fails, in which
	 * case getCurrentVersion throws NullPointerException.
	 */
	private static PackageInfo packageInfo;
    /**
     * The application saved by initial. getInstance, getSDCardPath, getApplication and the public
     * constructor all read it, and only getConditionCode checks it for null.
     */
    private static DoctorApplication context;

	/**
	 * Reuses the static context, so initial must have run first. Unlike the private constructor,
	 * it does not load packageInfo.
	 */
	public PrefsHelper() {
		sharedPreferences= context.getSharedPreferences("dp_prefs", Context.MODE_PRIVATE);
	}

	private PrefsHelper(Context context) {
		sharedPreferences = context.getSharedPreferences("dp_prefs",
				Context.MODE_PRIVATE);

		try {
			// Loads the package info once so that getCurrentVersion can read the installed
			// versionCode.
			packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lazily builds the singleton from the static context, which must already be set by initial.
	 * Synchronization keeps two threads from each creating an instance.
	 */
	public static synchronized PrefsHelper getInstance() {
		if(instance == null) {
            instance = new PrefsHelper(context);
        }
		return instance;
	}

    //获得SD卡路径，如：/mnt/sdcard1
    public static String getSDCardPath() {
        // Lists storage volumes by calling StorageManager's getVolumePaths and getVolumeState
        // through reflection. It returns the first non-blank path that is mounted with more than
        // 1024 bytes free. It returns null when primary external storage is not mounted, the
        // reflective calls throw one of the caught exceptions, or no volume qualifies.
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            StorageManager mStorageManager = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            if (mStorageManager != null) {
                try {
                    String[] paths = (String[])mStorageManager.getClass().getMethod("getVolumePaths").invoke(mStorageManager);
                    if (paths != null) {
                        for (int i=0;i<paths.length;i++) {
                            if (StringUtils.isNotBlank(paths[i])) {
                                String mVolumeState = (String) mStorageManager.getClass().getMethod("getVolumeState", String.class).invoke(mStorageManager, paths[i]);
                                if (mVolumeState.equals(Environment.MEDIA_MOUNTED)) {
                                    StatFs statFs = new StatFs(paths[i]);
                                    // Free bytes are block size times available blocks. The long
                                    // cast keeps the product from overflowing int: for example,
                                    // 4096-byte blocks times 1,000,000 blocks is 4,096,000,000,
                                    // which is beyond the int range.
                                    long availSize = statFs.getBlockSize() * (long)statFs.getAvailableBlocks();
                                    if (availSize > 1024) {
                                        path = paths[i];
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        }

        return path;
    }

    /**
     * Reads the whole resourceInfo.dat in 1024-byte chunks and decodes it as UTF-8. It returns
     * null for a blank path, a missing file, or an I/O error, and an empty string for an empty
     * file.
     */
    private String getSerialNumberFromSDCard(String path) {
        if(StringUtils.isNotBlank(path)) {
            String serialNumberPath = path + File.separator + "resourceInfo.dat";
            File numberFile = new File(serialNumberPath);
            if (numberFile.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(numberFile);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int len = -1;
                    byte[] buffer = new byte[1024];
                    while((len = fis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }

                    byte[] temp = bos.toByteArray();
                    fis.close();
                    return new String(temp, "UTF-8");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Saves the application for every later lookup and creates the singleton only on the first
     * call. Later calls replace the context but keep the existing instance.
     */
    public static PrefsHelper initial(DoctorApplication applicationContext) {
        PrefsHelper.context = applicationContext;
        if (instance == null) {
            instance = new PrefsHelper(context);
            return instance;
        }
        return instance;
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED. It returns false when the
	 * connectivity service is absent or no network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if (null == manager) {
			return false;
		}
		
		NetworkInfo[] info = manager.getAllNetworkInfo();
		
		if (null != info) {
			for (int i = 0; i < info.length; ++i) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Clears only the singleton reference. The static preferences handle, packageInfo and context
	 * keep their values until the next constructor runs.
	 */
	public static void reset() {
		instance = null;
	}

    /**
     * True only when the path is non-blank and resourceInfo.dat exists under it.
     */
    private boolean serialNumberFileExist(String path) {
        if(StringUtils.isNotBlank(path)) {
            String serialNumberPath = path + File.separator + "resourceInfo.dat";
            File numberFile = new File(serialNumberPath);
            if(numberFile.exists()) return true;
            else return false;
        } else {
            return false;
        }
    }

    /**
     * Deletes any old resourceInfo.dat and writes the serial number's bytes. On Android the
     * default charset is UTF-8, which matches the reader. Nothing happens when the path or number
     * is blank, and write errors are only printed.
     */
    private void setSerialNumberFromSDCard(String path, String serialNumber) {
        if(StringUtils.isNotBlank(path) && StringUtils.isNotBlank(serialNumber)) {
            String serialNumberPath = path + File.separator + "resourceInfo.dat";
            File numberFile = new File(serialNumberPath);
            if(numberFile.exists()) {
                numberFile.delete();
            }

            FileOutputStream fos = null;
            try {
                numberFile.createNewFile();
                fos = new FileOutputStream(numberFile);
                fos.write(serialNumber.getBytes());
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void setSerialNumberToSharedPreferences(String serialNumber) {
        sharedPreferences.edit().putString("SerialNumber", serialNumber).commit();
    }

	public DoctorApplication getApplication() {
		return context;
	}

	public String getBackGroud() {
		return sharedPreferences.getString("BackGroud",
				AppConfig.BACKGROUD);
	}

    public boolean getBtnFlag() {
		return sharedPreferences.getBoolean("btnFlag", true);
	}

	/**
	 * Reads CONDITION_CODE from the application's manifest meta-data. It returns null when there
	 * is no context or the package lookup fails.
	 */
	public String getConditionCode() {
		ApplicationInfo appInfo;
		String code = null;
        if(context != null) {
            try {
                appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (appInfo != null) {
                    code = appInfo.metaData.getString("CONDITION_CODE");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
		}
		return code;
	}

	public String getCurrentAccount() {
		return sharedPreferences
				.getString("account", null);
	}

	public String getCurrentPwd() {
		return sharedPreferences
				.getString("password", null);
	}

	public String getCurrentUser() {
		return sharedPreferences
				.getString("username", null);
	}

	/**
	 * The installed versionCode, not a stored value. setCurrentVersion writes the key that
	 * getLastVersion reads, so comparing the two detects an upgrade.
	 */
	public int getCurrentVersion() {
		return packageInfo.versionCode;
	}

	/**
	 * Generic string lookup that defaults to an empty string. setData is the matching writer for
	 * any key not covered by a named accessor.
	 */
	public String getData(String key) {
		return sharedPreferences.getString(key, "");
	}

	public long getExpireatTime() {
		return sharedPreferences.getLong("ExpireatTime", 0);
	}

	public boolean getGuideIsShow() {
		return sharedPreferences.getBoolean("GuideIsShow", true);
	}

	/**
	 * The default is a JSON object that maps screen class names, plus UserInformation, to arrays
	 * of Chinese keywords. A value saved by setKeyWord replaces the whole object.
	 */
	public String getKeyWord() {
		return sharedPreferences.getString(
				"KeyWord",
				"{\"net.eltatra.doctor.activity.message.BatchMessageChatManagerActivity\":[\"群发\"],\"net.eltatra.doctor.activity.illcase.IllCaseAddActivity\":[\"添加病历\"],\"net.eltatra.doctor.activity.friend.NewFriendActivity\":[\"新好友\"],\"net.eltatra.doctor.fragment.FragIllCase\":[\"病历\",\"病历夹\"],\"net.eltatra.doctor.activity.settings.ShareActivity\":[\"推荐\"],\"net.eltatra.doctor.activity.friend.GroupManagerActivity\":[\"群组\"],\"net.eltatra.doctor.fragment.FragmentDoctor\":[\"好友\"],\"net.eltatra.doctor.activity.friend.AddFriendActivity\":[\"添加好友\"],\"net.eltatra.cloud.activity.CloudMainActivity\":[\"云盘\"],\"UserInformation\":[\"个人信息\"]}");
	}

	/**
	 * Stored as a string that defaults to "0", unlike most string keys here, which default to
	 * empty.
	 */
	public String getLastGetMessageTime() {
		return sharedPreferences.getString("LastGetMessageTime", "0");
	}

	public long getLastLongLoadingTime() {
		return sharedPreferences.getLong("LastestLoadingTime", 0);
	}

	public int getLastVersion() {
		return sharedPreferences.getInt("currentVersion", 0);
	}

	public String getLoadingImagePath() {
		return sharedPreferences.getString("LoadingImagePath",
				null);
	}

	public String getLogName() {
		return sharedPreferences.getString("logname", "");
	}

	public String getPathString1() {
		return sharedPreferences.getString("pathString1", "");
	}

	public String getPathString2() {
		return sharedPreferences.getString("pathString2", "");
	}

	/**
	 * Keeps the two copies in step. A non-blank preference value is written to the card when the
	 * file is missing; otherwise the file is read back and cached in preferences when non-blank.
	 * For example, with empty preferences and a file holding ABC, the method returns ABC and
	 * stores it. With no file at all, it returns null rather than the empty default.
	 */
	public String getSerialNumber() {
        String serialNumber = sharedPreferences.getString("SerialNumber", "");
        if(StringUtils.isNotBlank(serialNumber)) {
            if(!serialNumberFileExist(getSDCardPath())) {
                // getSDCardPath is evaluated again here, which scans the volumes a second time.
                setSerialNumberFromSDCard(getSDCardPath(), serialNumber);
            }
        } else {
            serialNumber = getSerialNumberFromSDCard(getSDCardPath());
            if(StringUtils.isNotBlank(serialNumber)) {
                setSerialNumberToSharedPreferences(serialNumber);
            }
        }

        return serialNumber;
	}

	public int getSort1() {
		return sharedPreferences.getInt("sort1", 0);
	}

	public int getSort2() {
		return sharedPreferences.getInt("sort2", 0);
	}

	public int getSystemFriendMsgCount() {
		return sharedPreferences.getInt(
				"SystemFriendMsgCount", 0);
	}

	/**
	 * Key TOKEN, which is separate from the token that LoginHelper saves through UserAccountStore.
	 */
	public String getUserToken() {
		return sharedPreferences.getString("TOKEN", "");
	}

	public String getUserType() {
		return sharedPreferences.getString("UserType", "");
	}

	public String getVerCode1() {
		return sharedPreferences.getString("vercode1", "");
	}

	public String getVerCode2() {
		return sharedPreferences.getString("vercode2", "");
	}

	public long getVerifyCodeDaily() {
		return sharedPreferences.getLong("verifyCodeDaily", 0);
	}

    public void setBackGroud(String background) {
		sharedPreferences.edit().putString("BackGroud", background).commit();
	}

	public void setBtnFlag(boolean flag) {
		sharedPreferences.edit().putBoolean("btnFlag", flag).commit();
	}

	public void setCurrentAccount(String account) {
		sharedPreferences.edit().putString("account", account).commit();
	}

	public void setCurrentPwd(String pwd) {
		sharedPreferences.edit().putString("password", pwd).commit();
	}

	public void setCurrentUser(String username) {
		sharedPreferences.edit().putString("username", username).commit();
	}

	public void setCurrentVersion(int currentVersion) {
		sharedPreferences.edit().putInt("currentVersion", currentVersion).commit();
	}

	public void setData(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}

	public void setExpireatTime(long expiredTime) {
		sharedPreferences.edit().putLong("ExpireatTime", expiredTime).commit();
	}

	public void setGuideIsShow(boolean guideIsShow) {
		sharedPreferences.edit().putBoolean("GuideIsShow", guideIsShow).commit();
	}

	public void setKeyWord(String keyWord) {
		sharedPreferences.edit().putString("KeyWord", keyWord).commit();
	}

	public void setLastGetMessageTime(String lastGetMessageTime) {
		sharedPreferences.edit().putString("LastGetMessageTime", lastGetMessageTime).commit();
	}

	public void setLastestLoadingTime(long lastestLoadingTime) {
		sharedPreferences.edit().putLong("LastestLoadingTime", lastestLoadingTime).commit();
	}

	public void setLoadingImagePath(String loadingImagePath) {
		sharedPreferences.edit().putString("LoadingImagePath", loadingImagePath).commit();
	}

	public void setLogName(String logName) {
		sharedPreferences.edit().putString("logname", logName).commit();
	}

	public void setPathString1(String pathString1) {
		sharedPreferences.edit().putString("pathString1", pathString1).commit();
	}

	public void setPathString2(String pathString2) {
		sharedPreferences.edit().putString("pathString2", pathString2).commit();
	}

	/**
	 * Writes preferences first and then the card file. The file write is skipped when no volume
	 * qualifies or the number is blank, but the preference value is always written.
	 */
	public void setSerialNumber(String serialNumber) {
        setSerialNumberToSharedPreferences(serialNumber);
        setSerialNumberFromSDCard(getSDCardPath(), serialNumber);
	}

	public void setSort1(int sort) {
		sharedPreferences.edit().putInt("sort1", sort).commit();
	}

	public void setSort2(int sort) {
		sharedPreferences.edit().putInt("sort2", sort).commit();
	}

	public void setSystemFriendMsgCount(int systemFriendMsgCount) {
		sharedPreferences.edit().putInt("SystemFriendMsgCount", systemFriendMsgCount).commit();
	}

	public void setUserToken(String userToken) {
		sharedPreferences.edit().putString("TOKEN", userToken).commit();
	}

	public void setUserType(String userType) {
		sharedPreferences.edit().putString("UserType", userType).commit();
	}

	public void setVerCode1(String vercode1) {
		sharedPreferences.edit().putString("vercode1", vercode1).commit();
	}

	public void setVerCode2(String vercode2) {
		sharedPreferences.edit().putString("vercode2", vercode2).commit();
	}

	public void setVerifyCodeDaily(long verifyCodeDaily) {
		sharedPreferences.edit().putLong("verifyCodeDaily", verifyCodeDaily).commit();
	}
}
