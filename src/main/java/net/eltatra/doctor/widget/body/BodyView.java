/*
 * Abstract base for tappable body figures. A subclass inflates its layout, fills highlightMap with
 * region images keyed by id, and then calls loadConfig to read the region polygons from assets.
 * While a finger is down or moving, the touch listener shows the image of the polygon under it. On
 * release it broadcasts the region's id, or a separate head action for selected_head. Config
 * coordinates assume 320 dpi and are scaled to the device density as they load.
 */
package net.eltatra.doctor.widget.body;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.g.PolygonRegion;

import org.apache.http.util.EncodingUtils;

/*
 * 身体视图 
 */
public abstract class BodyView extends RelativeLayout {

	public static String SELECT_TYPE_MALE = "male";					// 男性
	public static String SELECT_TYPE_FEMALE = "female";				// 女性
	public static String SELECT_TYPE_CHILD = "child";				// 儿童	
	
	public static String SELECT_ORIENTATION_FRONT = "front";		// 视图方向为 正面
	public static String SELECT_ORIENTATION_BACK = "back";			// 视图方向为 背面
	public static String SELECT_ORIENTATION_HEAD = "head";			// 视图方向为 头部
	

	protected String sex;											// 用户性别
	protected Map<String, ImageView> highlightMap = null;			// 高亮 选中 图像列表
	protected List<PolygonRegion> posList = null;					// 多边形正交点列表
	protected Context context;										// 上下文变量
	
	/**
	 * 320 is the density the config coordinates are written for, and getCurDpi replaces it with
	 * the device's value.
	 */
	protected int densityDpi = 320;								
	protected String type;											// 视图 性别类别， 男女儿童
	
	protected abstract void makeHighlightMap();
	protected abstract String getOrientationName(String orientation);
	
	
	public BodyView(Context context, String type) {
		super(context);
		this.type = type;
		this.context = context;
		// This runs inside the super constructor, before the subclass inflates or loads anything.
		// The listener therefore checks the map and polygons at touch time and returns false until
		// both are filled.
		initView();
	}
	
	/*
	 * 获取当前 设备的 density * 
	 */
	private void getCurDpi() {
		if (context != null) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        if (dm.densityDpi != 320) {
	        	this.densityDpi = dm.densityDpi;
	        }
		}
	}
	
	/** 初始化  */
	protected void initView() {
		setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (highlightMap != null && highlightMap.size() > 0 && posList != null && posList.size() > 0) {
					String orientationName = "";
					for (PolygonRegion imagePos : posList) {
						if (null == imagePos)
							continue;
						// The point is in this view's own coordinates, the same space as the
						// scaled polygons.
						PointF point = new PointF();
						point.set(event.getX(), event.getY());
						if (isPolygonContainPoint(point,imagePos.getPolygon())) {
							// For down and move events the region is recorded for highlighting. On
							// release the name stays empty, so all highlights hide after the
							// broadcast.
							if(event.getAction() != MotionEvent.ACTION_UP) {
								orientationName = imagePos.getBid();
							} else {
								if(imagePos.getBid().equals("selected_head")) {		// 判断点击是否头部视图
									Intent intent = new Intent(Constance.ACTION_CATEGORY_HEAD);
									context.sendBroadcast(intent);
								} else {
									Intent intent = new Intent(Constance.ACTION_CATEGORY_SELECTED);
									intent.putExtra("type", type);
									intent.putExtra("orientation", imagePos.getBid());
									context.sendBroadcast(intent);
								}
							}
							// The first polygon in list order that contains the point wins, so
							// overlapping regions resolve by config order.
							break;
						}
					}
					// An empty name, when no region was hit or on release, hides every highlight.
					setHighlight(orientationName);
					return true;
				}
				return false;
			}
		});
		getCurDpi();
	}

	/*
	 * 判断点是否在多边形内
	 * @ret true in, false out
	 */
	private boolean isPolygonContainPoint(PointF point, List<PointF> polygon) {
		if (null == point || null == polygon) {
			return false;
		}
		int nSize = polygon.size();
		int nCross = 0;
		PointF point1;
		PointF point2;
		for (int i = 0; i < polygon.size(); i++) {
			point1 = polygon.get(i);
			point2 = polygon.get((i + 1) % nSize);
			if (point1.y == point2.y)
				continue;
			if (point.y < Math.min(point1.y, point2.y))
				continue;
			if (point.y >= Math.max(point1.y, point2.y))
				continue;
			// This is the x where the edge crosses the point's y, by linear interpolation between
			// the edge's ends.
			double dX = (double) (point.y - point1.y) * (double) (point2.x - point1.x) / (double) (point2.y - point1.y) + point1.x;
			if (dX > point.x) {
				nCross++;
			}
		}
		if (nCross % 2 == 1) {
			return true;
		} else {
			return false;
		}
	}

	/** 设置 选中的正交点 在视图中高亮显示 */
	private void setHighlight(String keyName) {
		if (highlightMap == null || highlightMap.size() <= 0) {
			return;
		}
		
		// With a non-empty name, only the matching image becomes visible, and a name with no
		// matching key hides them all.
		if (null == keyName || keyName.equals("")) {
			for (Map.Entry<String, ImageView> entry : highlightMap.entrySet()) {
				if (null == entry || null == entry.getValue())
					continue;
				ImageView imageView = entry.getValue();
				imageView.setVisibility(View.INVISIBLE);
			}
		} else {
			for (String key : highlightMap.keySet()) {
				if (null == key || key.equals("") || highlightMap.get(key) == null)
					continue;
				if (key.equals(keyName)) {
					ImageView imageView = highlightMap.get(key);
					imageView.setVisibility(View.VISIBLE);
				} else {
					ImageView imageView = highlightMap.get(key);
					imageView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/*
	 * 加载 视图正交点配置文件， 解析成对象
	 * @filename
	 */
	protected void loadConfig(String filename) {
		if (filename == null || filename.equals(""))
			return;
		InputStream in = null;
		try {
			in = getResources().getAssets().open("polygon/" + filename);
			// available() is taken as the whole asset size, and the bytes are read in a single
			// call.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			String body = EncodingUtils.getString(buffer, "UTF-8");
			// Each entry's bid must equal a highlightMap key for its image to be placed and shown.
			posList = new Gson().fromJson(body, new TypeToken<List<PolygonRegion>>(){}.getType());
			if (posList != null && posList.size() > 0) {
				for (PolygonRegion imagePos : posList) {
					if (null == imagePos) continue;
					scaleToDensity(imagePos);
					if (imagePos.getBid() != null && !imagePos.getBid().equals("") && highlightMap != null) {
						ImageView imageView = highlightMap.get(imagePos.getBid());
						if (imageView != null) {
							// The scaled config offset becomes the top-left margin of the
							// highlight image inside this RelativeLayout.
							RelativeLayout.LayoutParams params = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.setMargins((int) imagePos.getOffset().x, (int) imagePos.getOffset().y, 0, 0);
							imageView.setLayoutParams(params);
						}
					}
				}
			}
		} catch (Exception e) {
			// A missing asset or bad JSON is printed and swallowed, so the view may be left
			// without polygons and ignore touches.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 按当前屏幕密度缩放偏移量和多边形坐标（配置以 320dpi 为准）
	 */
	protected void scaleToDensity(PolygonRegion data) {
		// Points are scaled in place, so each parsed list must be scaled only once. At 480 dpi,
		// (100,200) becomes (150,300).
		if(data == null) return;
		if(densityDpi == 320) return;
		
		if(data.getOffset() != null) {
			data.getOffset().set(data.getOffset().x/320.0f*densityDpi, data.getOffset().y/320.0f*densityDpi);
		}
		
		if(null != data.getPolygon() && data.getPolygon().size() > 0) {
			for(PointF point : data.getPolygon()) {
				if(point != null) {
					point.set(point.x/320.0f*densityDpi, point.y/320.0f*densityDpi);
				}
			}
		}
	}
}
