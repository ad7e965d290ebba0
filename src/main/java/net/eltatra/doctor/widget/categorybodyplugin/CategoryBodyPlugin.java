/*
 * Turns touches on a body picture into region selections. A subclass constructor inflates its
 * layout, fills highlightMap and then calls loadConfig. loadConfig reads a JSON list of BodyPuzzle
 * regions from assets under polygon/, rescales them to the screen density and places each region's
 * highlight view. While a finger is down, the touched region's highlight shows. On release the
 * region id is broadcast, except that "selected_head" sends a separate head action.
 */
package net.eltatra.doctor.widget.categorybodyplugin;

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
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import net.eltatra.doctor.constance.Constance;
import net.eltatra.doctor.entity.BodyPuzzle;

import org.apache.http.util.EncodingUtils;

public abstract class CategoryBodyPlugin extends RelativeLayout {

	/**
	 * Types are compared with equals, so the subclasses treat any string other than female or
	 * child as male.
	 */
	public static String SELECT_TYPE_MALE = "male";
	public static String SELECT_TYPE_FEMALE = "female";
	public static String SELECT_TYPE_CHILD = "child";
	public static String SELECT_ORIENTATION_FRONT = "front";
	public static String SELECT_ORIENTATION_BACK = "back";
	public static String SELECT_ORIENTATION_HEAD = "head";
	/**
	 * Keys are the region bid strings from the polygon assets. The map stays null until a subclass
	 * fills it, and touches are ignored while it is null or empty.
	 */
	protected Map<String, ImageView> highlightMap = null;
	protected List<BodyPuzzle> posList = null;
	protected String sex;
	protected String type;
	protected Context context;

	/**
	 * Asset coordinates are treated as 320-dpi values and rescaled to this density in scaleToDensity.
	 */
	protected int densityDpi = 320;

	/**
	 * initView runs here, before the subclass constructor body, so densityDpi is already set when
	 * the subclass calls loadConfig.
	 */
	public CategoryBodyPlugin(Context context, String type) {
		super(context);
		this.type = type;
		this.context = context;
		initView();
	}

	protected void initView() {
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (highlightMap == null || highlightMap.size() <= 0) {
					return false;
				}
				// Stays empty on ACTION_UP or when no polygon holds the point, so setHighlight
				// then hides every highlight. On other actions inside a region, only that region's
				// highlight shows.
				String onSelectedId = "";
				if (posList == null) {
					return false;
				}
				if (posList.size() > 0) {
					for (BodyPuzzle bp : posList) {
						if (bp == null) {
							continue;
						}
						PointF cur = new PointF();
						cur.set(event.getX(), event.getY());
						if (isPolygonContainPoint(cur, bp.getPolygon())) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								if (!bp.getBid().equals("selected_head")) {
									Intent selected_intent = new Intent(Constance.ACTION_CATEGORY_SELECTED);
									selected_intent.putExtra("type", type);
									selected_intent.putExtra("orientation", bp.getBid());
									context.sendBroadcast(selected_intent);
								}else{
									Intent selected_intent = new Intent(Constance.ACTION_CATEGORY_HEAD);
									context.sendBroadcast(selected_intent);
								}
							} else {
								onSelectedId = bp.getBid();
							}
							// Where polygons overlap, the first region in list order wins.
							break;
						}
					}
					setHighlight(onSelectedId);
					// Returning true whenever regions exist claims the gesture, so later move and
					// up events reach this listener even when the touch started outside every
					// region.
					return true;
				}
				return false;
			}

		});
		getCurDpi();
	}

	protected void loadConfig(String filename) {
		if (filename == null || filename.equals("")) {
			return;
		}
		InputStream in = null;
		try {
			in = getResources().getAssets().open("polygon/" + filename);
			int length = in.available();
			byte[] buff = new byte[length];
			in.read(buff);
			String result = EncodingUtils.getString(buff, "UTF-8");
			Gson gson = new Gson();
			Type type = new TypeToken<List<BodyPuzzle>>() {
			}.getType();

			posList = gson.fromJson(result, type);
			if (posList != null && posList.size() > 0) {
				for (BodyPuzzle bodyPuzzle : posList) {
					if (bodyPuzzle != null) {
						scaleToDensity(bodyPuzzle);
						if (bodyPuzzle.getBid() != null && !bodyPuzzle.getBid().equals("") && highlightMap != null) {
							ImageView highlight = highlightMap.get(bodyPuzzle.getBid());
							if (highlight != null) {
								// The new params put the highlight's top-left corner at the region
								// offset within this layout, replacing any params the view had
								// from XML.
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								lp.setMargins((int) bodyPuzzle.getOffset().x, (int) bodyPuzzle.getOffset().y, 0, 0);
								highlight.setLayoutParams(lp);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing asset or bad JSON, is printed and swallowed. posList
			// then keeps its earlier value, or holds the parsed list partly scaled.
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

	protected abstract String getOrientationName(String ori);

	protected abstract void makeHighlightMap();

	/**
	 * Ray casting counts the edges crossed by a ray running right from the point, and an odd count
	 * means inside. For the square (0,0),(10,0),(10,10),(0,10) and the point (5,5), only the edge
	 * at x=10 lies to the right, so nCross is 1 and the point is inside. A null or empty polygon
	 * gives false.
	 */
	private boolean isPolygonContainPoint(PointF pointF, List<PointF> vertexPointFs) {
		if (null == pointF || null == vertexPointFs) {
			return false;
		}
		boolean inside = false;
		int nCross = 0;
		for (int i = 0; i < vertexPointFs.size(); i++) {
			PointF p1 = vertexPointFs.get(i);
			PointF p2 = vertexPointFs.get((i + 1) % vertexPointFs.size());
			// Skipping horizontal edges also keeps the x formula below from dividing by zero.
			if (p1.y == p2.y) {
				continue;
			}
			if (pointF.y < Math.min(p1.y, p2.y)) {
				continue;
			}
			// The half-open range [min, max) counts a vertex shared by two edges only once.
			if (pointF.y >= Math.max(p1.y, p2.y)) {
				continue;
			}
			double x = ((double) (pointF.y - p1.y) * (double) (p2.x - p1.x)) / (double) (p2.y - p1.y) + (double) p1.x;
			if (x > pointF.x) {
				nCross++;
			}
		}
		inside = (nCross % 2 == 1);
		return inside;
	}

	/**
	 * Scales in place by densityDpi/320; for example, 100 at 480 dpi becomes 150. Calling this
	 * twice on the same object would scale it again.
	 */
	protected void scaleToDensity(BodyPuzzle bp) {
		if (bp == null || densityDpi == 320) {
			return;
		}
		if (bp.getOffset() != null) {
			// PointF fields are floats, so dividing by 320 before multiplying does not truncate.
			bp.getOffset().set(bp.getOffset().x / 320 * densityDpi, bp.getOffset().y / 320 * densityDpi);
		}
		if (bp.getPolygon() != null && bp.getPolygon().size() > 0) {
			for (PointF point : bp.getPolygon()) {
				if (point != null) {
					point.set(point.x / 320 * densityDpi, point.y / 320 * densityDpi);
				}
			}
		}

	}

	private void setHighlight(String pos) {
		if (highlightMap == null || highlightMap.size() <= 0) {
			return;
		}
		if (pos == null || pos.equals("")) {
			for (Map.Entry<String, ImageView> entry : highlightMap.entrySet()) {
				if (entry == null || entry.getValue() == null) {
					continue;
				}
				entry.getValue().setVisibility(View.INVISIBLE);
			}
			return;
		}
		// Shows only the view whose key equals pos and hides the rest; an unknown pos hides them
		// all.
		for (String key : highlightMap.keySet()) {
			if (key == null || key.equals("") || highlightMap.get(key) == null) {
				continue;
			}
			if (key.equals(pos)) {
				highlightMap.get(key).setVisibility(View.VISIBLE);
			} else {
				highlightMap.get(key).setVisibility(View.INVISIBLE);
			}
		}
	}

	private void getCurDpi() {
		// The context must be an Activity, since the cast below throws otherwise.
		if (context != null) {
			DisplayMetrics metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
			// Any density other than 320 replaces the default, so scaleToDensity skips its work
			// only on 320-dpi screens.
			if (metric.densityDpi != 320) {
				densityDpi = metric.densityDpi;
			}
		}

	}
}
