/*
 * onCreate stores the static context, then starts the shared services in order before any screen
 * runs. Screens added through addResActivity are finished and forgotten by finishActivity. exit
 * also finishes the stored home activity. The HTTP client is created once, on first use.
 */
package net.eltatra.doctor.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

import net.eltatra.doctor.contact.ContactModule;
import net.eltatra.doctor.session.BaiduLocationProvider;
import net.eltatra.doctor.session.SessionHelper;
import net.eltatra.doctor.util.DbConnectionManager;
import net.eltatra.doctor.util2.PrefsHelper;

import uikit.ChatAccountHolder;

/**
 * The application: starts the app's shared services and keeps the screens that others close
 * (the registration screens and the home screen).
 */
public class DoctorApplication extends Application {

	public static Context mContext;
	public static boolean isLoadCache;

	private final List<Activity> resActivities = new ArrayList<Activity>();
	private Activity homeActivity;
	private boolean registingMode;
	private HttpClient httpClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the init calls below, so anything that reaches the app through
		// AppContext.getContext during them already gets it.
		mContext = this;
		PrefsHelper.initial(this);
		DbConnectionManager.init(this);
		net.eltatra.doctor.manager.DbConnectionManager.init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SessionHelper.init();
		ChatAccountHolder.setLocationProvider(new BaiduLocationProvider());
		ContactModule.init();
	}

	public static ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	/**
	 * Synchronized so concurrent first calls create just one client; its pooling connection
	 * manager lets threads share it.
	 */
	public synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		}
		return httpClient;
	}

	public void setRegistingMode(boolean registingMode) {
		this.registingMode = registingMode;
	}

	public void addResActivity(Activity activity) {
		resActivities.add(activity);
	}

	/** Closes the screens added by addResActivity. */
	public void finishActivity() {
		for (Activity activity : resActivities) {
			activity.finish();
		}
		// Emptied after finishing, so finished screens are not kept or finished a second time.
		resActivities.clear();
	}

	public void setHomeActivity(Activity homeActivity) {
		this.homeActivity = homeActivity;
	}

	public Activity getHomeActivity() {
		return homeActivity;
	}

	/** Closes every screen the application keeps. */
	public void exit() {
		finishActivity();
		// The home activity is finished last, and its reference is kept after exit.
		if (homeActivity != null) {
			homeActivity.finish();
		}
	}
}
