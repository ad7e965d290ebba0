/*
 * Map screen for picking a place, by default a nearby hospital, and handing it back to the caller.
 * A LocationClient reports fixes about once a second; on each of the first two, the listener moves
 * the location marker, stores lat, lon and city, replaces poiSearch with a new instance and runs a
 * nearby search, then unregisters itself on the third callback. A search result is drawn as map
 * markers and listed below the map; tapping a list row returns the place's address, coordinates
 * and a detail url with result code 12000 and finishes. The search button runs a keyword search in
 * city through the same poiSearch, so it works only after the first fix. The client is started in
 * onCreate and onResume and stopped in onPause and onDestroy, and a helper thread forces one extra
 * location request three seconds after start.
 */
package net.eltatra.doctor.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;

import net.eltatra.d2p.doctor.utils.StringUtils;
import net.eltatra.doctor.R;
import net.eltatra.doctor.activity.BaseActivity;
import net.eltatra.doctor.utils.LogUtil;

public class MapActivity extends BaseActivity {
    /**
     * Assigned in onCreate and used by the lifecycle methods, which pass their events on to the
     * map view.
     */
    MapView mMapView = null;
    BaiduMap mBaiduMap;
    /**
     * Recreated on every handled fix and shared with the search button; stays null until the first
     * fix arrives.
     */
    PoiSearch poiSearch = null;
    /**
     * Coordinates of the latest handled fix, written from the location callback; both stay 0 until
     * the first one.
     */
    private double lat = 0;
    private double lon = 0;
    /**
     * Keyword search needs poiSearch, and that is only created on a fix, which also overwrites
     * this city. A fix without a city keeps the previous one.
     */
    private String city = "北京";
    //定位相关
	public LocationClient mLocationClient = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized before setContentView because the layout inflates the
        // MapView, which needs the SDK ready first.
        SDKInitializer.initialize(getApplicationContext());
        setContentView ( R.layout.activity_common_map );
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        //普通地图 ,mBaiduMap是地图控制器对象
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        
        // The application context is used so the location client does not hold a reference to this
        // activity.
        mLocationClient = new LocationClient(getApplicationContext()); //声明LocationClient类
        mLocationClient.registerLocationListener( new BDLocationListener() {

            // Counter kept per listener instance and increased on every callback, including the
            // unhandled ones.
            int locationCount = 0 ;

			@Override
			public void onReceiveLocation(BDLocation location) {
				locationCount++;
                // With the counter increased first, callbacks 1 and 2 are handled here and the
                // third goes to the else branch, which unregisters the listener; later fixes no
                // longer touch the map or the search.
                if (locationCount < 3) {
                    LogUtil.i("sssss=====>>>", "location client getlocation");
                    // The fix radius is used as the marker's accuracy circle; direction is a fixed
                    // 100 and does not come from the fix.
                    MyLocationData locData = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                                    // 此处设置开发者获取到的方向信息，顺时针0-360
                            .direction(100).latitude(location.getLatitude())
                            .longitude(location.getLongitude()).build();
                    mBaiduMap.setMyLocationData(locData);
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                    // A fix without a city keeps the earlier city, so the keyword search always
                    // has some city to use.
                    if (location.getCity() != null) {
                        city = location.getCity();
                    }
                    // The previous search is destroyed before a new one replaces it, so results
                    // from an earlier search object do not reach a discarded listener.
                    if (poiSearch != null) {
                        poiSearch.destroy();
                    }
                    poiSearch = PoiSearch.newInstance();
                    poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
                        @Override
                        public void onGetPoiResult(PoiResult result) {
                            // An empty or not-found result clears the list with an empty adapter
                            // and returns; markers already on the map stay. Any other error code
                            // matches neither branch and leaves the screen unchanged.
                            if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                                try {
                                    ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
                                            MapActivity.this
                                                    .getApplicationContext(),
                                            android.R.layout.simple_list_item_1,
                                            new ArrayList<String>());
                                    ((ListView) findViewById(R.id.map_search_list))
                                            .setAdapter(adapter1);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                return;
                            }
                            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                                LogUtil.i("search=====>>>",result.getAllPoi().size() + "");
                                // Earlier markers are cleared so only the current result's places
                                // are shown.
                                mBaiduMap.clear();
                                PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
                                // The overlay is registered as the marker click listener, which is
                                // what routes marker taps to MyPoiOverlay.onPoiClick.
                                mBaiduMap.setOnMarkerClickListener(overlay);
                                overlay.setData(result);
                                overlay.addToMap();
                                // The camera is zoomed so every marker of this result fits on
                                // screen.
                                overlay.zoomToSpan();
                                ((ListView) findViewById(R.id.map_search_list))
                                        .setAdapter(new BaseAdapter() {

                                            @Override
                                            public View getView(int position,
                                                                View convertView,
                                                                ViewGroup parent) {
                                                // Each row view is inflated fresh from the item
                                                // layout.
                                                View view = LayoutInflater
                                                        .from(MapActivity.this)
                                                        .inflate(
                                                                R.layout.item_search_item,
                                                                null);
                                                TextView nameView = (TextView) view
                                                        .findViewById(R.id.item_search_name);
                                                // The row label is the 1-based position joined with
                                                // the name, e.g. position 0 with name "A" shows
                                                // "1A".
                                                nameView.setText(position + 1
                                                        + ""
                                                        + result.getAllPoi()
                                                        .get(position).name);
                                                TextView locationView = (TextView) view
                                                        .findViewById(R.id.item_search_location);
                                                locationView.setText(result
                                                        .getAllPoi().get(position).address);
                                                return view;
                                            }

                                            @Override
                                            public long getItemId(int position) {
                                                return position;
                                            }

                                            @Override
                                            public Object getItem(int position) {
                                                // Returns the PoiInfo itself; getItemId returns the
                                                // row position, so ids are only meaningful within
                                                // one result.
                                                return result.getAllPoi().get(
                                                        position);
                                            }

                                            @Override
                                            public int getCount() {
                                                // The list size follows the result's POI list, so
                                                // row positions index straight into getAllPoi().
                                                return result.getAllPoi()
                                                        .size();
                                            }
                                        });

                                ((ListView) findViewById(R.id.map_search_list))
                                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(
                                                    AdapterView<?> parent,
                                                    View view, int position,
                                                    long id) {
                                                // "address" is the place's address followed directly
                                                // by its name, with no separator between them.
                                                Intent intent = new Intent();
                                                intent.putExtra(
                                                        "address",
                                                        result.getAllPoi()
                                                                .get(position).address
                                                                + result.getAllPoi()
                                                                .get(position).name);
                                                intent.putExtra("lat",
                                                        result.getAllPoi()
                                                                .get(position).location.latitude);
                                                intent.putExtra("lon",
                                                        result.getAllPoi()
                                                                .get(position).location.longitude);
                                                // The detail url is this fixed prefix followed by
                                                // the place's uid.
                                                String prefix = "http://map.baidu.com/mobile/webapp/place/detail/qt=inf&uid=";
                                                intent.putExtra("url",prefix+result.getAllPoi()
                                                        .get(position).uid);
                                                // The caller must check for result code 12000, not
                                                // RESULT_OK, to read these extras.
                                                setResult(12000, intent);
                                                finish();
                                            }
                                        });
                            }
                        }

                        @Override
                        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

                        }
                    });
                    // Searches around this fix for the keyword within a radius of 1000 (meters in
                    // the Baidu search API); the result reaches the listener registered above.
                    poiSearch.searchNearby(new PoiNearbySearchOption()
                            .location(
                                    new LatLng(location.getLatitude(), location
                                            .getLongitude())).keyword("医院")
                            .radius(1000));
                } else {
                    // Passing this unregisters the anonymous listener itself, from inside its own
                    // callback.
                    mLocationClient.unRegisterLocationListener(this);
                }

			}
		});
        
        findViewById(R.id.map_search_btn).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String keyword = ((EditText)findViewById(R.id.map_search)).getText().toString();
                        if (StringUtils.isNotBlank(keyword)) {
                            // Before the first fix poiSearch is null, so a tap does nothing and
                            // shows no message.
                            if (poiSearch != null) {
                                poiSearch
                                        .searchInCity(new PoiCitySearchOption().city(city)
                                                .keyword(keyword));
                            }
                        } else {
                            Toast.makeText(MapActivity.this, "请输入搜索关键词",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        
        
		// Options must be set before start(); a scan span of 1000 ms makes the client report a fix
		// about every second, and address info is requested so getCity can return a city.
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");//设置返回位置的坐标系类型
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式，高精度
		option.setScanSpan(1000);//设置发起定位请求的间隔时间
		option.setIsNeedAddress(true);//设置需要地址信息
		mLocationClient.setLocOption(option);//设置参数到定位客户端
		// The notice is shown before start() because the first fix arrives later on a callback.
		Toast.makeText(this, "正在确定您的位置...", Toast.LENGTH_SHORT).show();
		mLocationClient.start();//开始定位
		mLocationClient.setDebug(true);
        // 3秒后主动请求一次定位
        new Thread( new Runnable() {
            // Runs three seconds after start and asks for one fix on demand, in case none has
            // arrived yet.
            @Override
            public void run() {
                // prepare() lets the location client be called from this background thread. The
                // looper is quit after the request, so loop() returns and the thread ends.
                Looper.prepare();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The client may have been stopped by onPause during the wait, so the request is
                // made only while it is still started.
                if (mLocationClient != null && mLocationClient.isStarted()) {
                    mLocationClient.requestLocation();
                } else {
                    Log.d("sssss=====>>>", "location client is not start");
                }

                Looper.myLooper().quit();
                Looper.loop();
            }
        }).start();
    }
    
    @Override
    protected void onDestroy() {
        // The map view, the location client and the current search are released here; the map view
        // needs onDestroy to free its resources.
        super.onDestroy();
        mMapView.onDestroy();
		mLocationClient.stop();
        if (poiSearch != null) {
            poiSearch.destroy();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // The client is restarted on every resume, but after the listener has unregistered itself,
        // new fixes no longer reach the map or the search.
        mLocationClient.start();
    }
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
		// Stopping on pause means no fixes are taken while the screen is hidden; onResume starts
		// the client again.
		mLocationClient.stop(); //停止定位
    }

    /**
     * Overlay whose marker taps show the tapped place's name in a toast.
     */
    private class MyPoiOverlay extends PoiOverlay {
        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            // index is the marker's position in the overlay's result, so it points into the same
            // POI list passed to setData.
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            Toast.makeText ( MapActivity.this, poi.name, Toast.LENGTH_SHORT ).show ();
            // Returning true marks the tap as handled.
            return true;
        }
    }
}
