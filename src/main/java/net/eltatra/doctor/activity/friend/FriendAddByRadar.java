/*
 * Lets a user find someone nearby who is pressing the same radar button. While the button is held,
 * a ring image spins, one location fix is taken from the best enabled fine-accuracy provider, and
 * its coordinates go to a nearby-user lookup. If someone is found, a second task loads their
 * profile, which is packed into a Bundle for FriendsInfoActivity before this screen closes. The
 * requesting and processing flags stop one press from starting overlapping lookups. The location
 * listener is kept in a field so onDestroy can unregister it.
 */
package net.eltatra.doctor.activity.friend;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import net.eltatra.doctor.R;
import net.eltatra.doctor.base.BaseActivity;
import net.eltatra.doctor.base.TaskCallbacks;
import net.eltatra.doctor.bean.NearbyUser;
import net.eltatra.doctor.bean.User;
import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.dao2.UserFriendDao;
import net.eltatra.doctor.util.IntentHelper;
import net.eltatra.doctor.task2.NearbyLocateTask;
import net.eltatra.doctor.task.PersonInfoTask;
import net.eltatra.doctor.util2.StringUtils;
import net.eltatra.doctor.util2.TaskExecutor;
import net.eltatra.doctor.util2.ImageLoader2;

/**
 * 雷达扫描 查找最近的使用此软件并且同时打开此界面的
 */
public class FriendAddByRadar extends BaseActivity {

    private ImageView radarBackground;
    ImageView radar_circle_bg;

    /**
     * Set on a press that starts a lookup and cleared when the lookup returns, when no provider is
     * enabled, or when a fix is unusable; while set, later presses only restart the animation.
     */
    private boolean requesting = false;
    /**
     * Guards against submitting radarTask twice if onLocationChanged fires again before the
     * listener is removed; only the lookup callback clears it.
     */
    private boolean processing = false;
    /**
     * Holds the most recently registered listener; each press that finds a provider overwrites it,
     * so onDestroy can only remove the latest one.
     */
    private LocationListener locationListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_friends_add_byradar);

        /*雷达背景图*/
        radarBackground = (ImageView) findViewById(R.id.framelayout);
        // An OutOfMemoryError while decoding the background is caught, so the view is left without
        // its image instead of the activity crashing.
        try{
            ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.radar_background),radarBackground,ImageLoader2.getDefaultDisplayOptions());
        }catch (OutOfMemoryError outOfMemoryError){
            outOfMemoryError.printStackTrace();
        }
        final Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.radar_anim);
        operatingAnim.setInterpolator(new LinearInterpolator());
        radar_circle_bg = (ImageView) findViewById(R.id.radar_circle_bg);
        if(radar_circle_bg!=null){
            try{
                // Empties the shared loader's disk cache for every cached image, not just the
                // radar ring, before the ring is displayed.
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().displayImage(ImageLoader2.getAcceptableUri(R.drawable.radar_circle),radar_circle_bg,ImageLoader2.getDefaultDisplayOptions());
            }catch (Exception e){
                e.printStackTrace();
            }
            catch (OutOfMemoryError  outOfMemoryError ){
                outOfMemoryError.printStackTrace();
            }
        }
        // Returning true from onTouch consumes ACTION_DOWN, which is what makes the view deliver
        // the matching ACTION_UP to this listener.
        findViewById(R.id.radar_btn).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                //点下去
                    case MotionEvent.ACTION_DOWN:
                        if(operatingAnim != null) {
                            findViewById(R.id.radar_circle_bg).startAnimation(operatingAnim);
                        }
                        // The spin restarts on every press, but only a press with no request in
                        // flight asks for a location.
                        if (!requesting) {
                            requesting = !requesting;
                            final NearbyLocateTask radarTask = new NearbyLocateTask();
                            radarTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<NearbyUser>() {

                                @Override
                                public void handle(NearbyUser user) {
                                    // Both flags are reset before the result is checked, so a null
                                    // result still lets the next press search again.
                                    requesting = false;
                                    processing = false;
                                    if (user != null) {

                                        // The nearby result carries only an id and a distance; the
                                        // full profile is fetched by user id in a second request.
                                        PersonInfoTask personInfoTask = new PersonInfoTask();
                                        personInfoTask.setOnPostExecuteHandler(new TaskCallbacks.PostExecuteHandler<User>() {
                                            @Override
                                            public void handle(User profile) {
                                                Intent intent = IntentHelper.createIntent(FriendAddByRadar.this, FriendsInfoActivity.class);
                                                Bundle bundle = new Bundle() ;
                                                if(profile!=null) {
                                                    bundle.putInt("isNull",Constance.TYPE_NOTNULL);
                                                    bundle.putInt("gender", profile.getGender());
                                                    // A blank real name falls back to the dpNumber, e.g.
                                                    // a realName of "  " displays the dpNumber instead.
                                                    bundle.putString("realName", (StringUtils.isNullOrBlank(profile.getRealName()))?profile.getDpNumber():profile.getRealName());
                                                    // The cast truncates the distance toward zero, e.g.
                                                    // 12.9 becomes 12.
                                                    bundle.putInt("distance", (int) user.getDistance());
                                                    bundle.putInt("userTpye", profile.getUserType());
                                                    bundle.putString("userId", profile.getDpNumber());

                                                    // getProperties() is read without a null check, so
                                                    // the profile must carry a properties map; missing
                                                    // keys get placeholder text instead.
                                                    bundle.putString("office",(profile.getProperties().get("department")==null)?"未知 ":profile.getProperties().get("department"));
                                                    bundle.putString("hospital",(profile.getProperties().get("hospital")==null)?"未知 ":profile.getProperties().get("hospital"));
                                                    bundle.putString("header",(profile.getHeader()==null)?null:profile.getHeader());
                                                    bundle.putString("profession",(profile.getProperties().get("title")==null)?"其它":profile.getProperties().get("title"));
                                                    bundle.putString("remark",(profile.getProperties().get("goodat")==null)?"医生很忙，还没有填写简介！ ":profile.getProperties().get("goodat"));
                                                    bundle.putLong("birthday",profile.getBirthday());
                                                    bundle.putInt("location",profile.getLocation());
                                                    bundle.putString("maritalStatus",profile.getProperties().get("maritalStatus")==null?"保密":profile.getProperties().get("maritalStatus"));

                                                    //判断是否是好友
                                                    UserFriendDao userFriendDao = new UserFriendDao() ;
                                                    // The local friend table is checked first: an id
                                                    // absent there counts as not a friend even if the
                                                    // server relation is nonzero; only an id present
                                                    // locally with a nonzero relation counts as a
                                                    // friend.
                                                    if (userFriendDao.getFriendById(profile.getDpNumber())==null){
                                                        bundle.putInt("add_or_no", FriendsInfoActivity.FRIEND_ADD_NO);//本地数据库中没有
                                                    }else if(profile.getRelation()==0){
                                                        bundle.putInt("add_or_no",FriendsInfoActivity.FRIEND_ADD_NO);//不是好友
                                                    }else{
                                                        bundle.putInt("add_or_no",FriendsInfoActivity.FRIEND_ADD_YES);//是好友
                                                    }
                                                    intent.putExtras(bundle);

                                                }else{
                                                    // With no profile, only the null marker and the
                                                    // nearby user id are passed, so FriendsInfoActivity
                                                    // must handle this reduced Bundle.
                                                    bundle.putInt("isNull",Constance.TYPE_ISNULL);
                                                    bundle.putString("userId", user.getUserId());
                                                    intent.putExtras(bundle);
                                                }

                                                startActivity(intent);
                                                // Finishing here means Back from the profile screen
                                                // does not return to the radar.
                                                finish();
                                            }
                                        });
                                        personInfoTask.execute(user.getUserId());

                                    } else {
                                        Toast.makeText(FriendAddByRadar.this,"附近没有找到同时按下的好友，请重试",Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            LocationManager loctionManager;
                            loctionManager=(LocationManager) getSystemService(Context.LOCATION_SERVICE);
                            // Fine accuracy with high power and cost allowed favours GPS where
                            // available; altitude and bearing are not needed for a nearby search.
                            Criteria criteria = new Criteria();
                            criteria .setAccuracy(Criteria.ACCURACY_FINE);
                            criteria .setAltitudeRequired(false);
                            criteria .setBearingRequired(false);
                            criteria .setCostAllowed(true);
                            criteria .setPowerRequirement(Criteria.POWER_HIGH);
                            // With enabledOnly true, getBestProvider returns null when no matching
                            // provider is switched on, which is handled below.
                            String provider = loctionManager.getBestProvider(criteria, true);
                            if( provider != null) {
                                Toast.makeText(FriendAddByRadar.this, "正在确定您的位置", Toast.LENGTH_LONG).show();
                                // A minimum time and distance of zero asks for the first fix as
                                // soon as it exists; the listener removes itself after one
                                // callback.
                                loctionManager.requestLocationUpdates(provider, 0, 0, locationListener = new LocationListener() {
                                    @Override
                                    public void onLocationChanged(Location location) {
                                        Toast.makeText(FriendAddByRadar.this, "正在查找附近同时按下的好友", Toast.LENGTH_LONG).show();
                                        // A fix with a longitude or latitude of exactly zero is
                                        // treated as unusable; requesting is cleared so the user
                                        // can press again, but no message explains the failure.
                                        if (location != null && location.getLongitude() != 0 && location.getLatitude() != 0) {
                                            final double longitude = location.getLongitude();
                                            final double latitude = location.getLatitude();
                                            // The task runs only once per valid fix sequence; a
                                            // second callback before removal is ignored because
                                            // processing is still set.
                                            if(!processing) {
                                                processing = !processing;
                                                TaskExecutor.execute(radarTask, longitude, latitude);
                                            }
                                        } else {
                                            requesting = false;
                                        }
                                        // Updates are removed after the first callback whether or
                                        // not the fix was used, so each press consumes exactly one
                                        // location update.
                                        loctionManager.removeUpdates(this);
                                    }

                                    @Override
                                    public void onProviderDisabled(String arg0) {

                                    }

                                    @Override
                                    public void onProviderEnabled(String arg0) {

                                    }

                                    @Override
                                    public void onStatusChanged(String arg0, int arg1,
                                                                Bundle arg2) {
                                    }
                                });

                            } else {
                                // No enabled provider means no request is made; the flag is
                                // cleared silently so another press can retry.
                                requesting = false;
                            }
                        }
                        break;
                //松开
                    case MotionEvent.ACTION_UP:
                        // Releasing the button only stops the spin; a location request or lookup
                        // already started keeps running and can still open the profile.
                        findViewById(R.id.radar_circle_bg).clearAnimation();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume so the analytics page time covers only the visible
        // period.
        MobclickAgent.onPageEnd("通讯录添加好友") ;
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("通讯录添加好友"); //手动统计页面
    }

    @Override
    public void onDestroy() {
        // A press whose fix never arrived leaves its listener registered; removing it here stops
        // location callbacks into a destroyed activity.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroy();
    }
}
