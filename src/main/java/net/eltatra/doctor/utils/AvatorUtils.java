/*
 * Builds a group avatar on a 150-pixel square with 4-pixel gaps. getBitmapEntitys works out each
 * tile's place and size, and getCombineBitmaps paints a light grey square and draws each bitmap at
 * its tile's corner.
 */
package net.eltatra.doctor.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import net.eltatra.doctor.entity.AvatorBitmapEntity;

/** A group's avatar: up to nine members' pictures in a grid on a square. */
public class AvatorUtils {

	private static final int SIZE = 150;
	private static final int GAP = 4;

	/** The places of count equal tiles: rows of up to three, the rows centred. */
	public static List<AvatorBitmapEntity> getBitmapEntitys(int count) {
		List<AvatorBitmapEntity> entities = new ArrayList<AvatorBitmapEntity>();
		int columns = count == 1 ? 1 : count <= 4 ? 2 : 3;
		int rows = (count + columns - 1) / columns;
		// For 5 members: 3 columns and 2 rows, with tiles (150 − 16) / 3 ≈ 44.67 wide; top ≈
		// 28.33, and the 2-tile last row is centred at left ≈ 28.33.
		float width = (SIZE - GAP * (columns + 1)) / (float) columns;
		float top = (SIZE - rows * width - (rows - 1) * GAP) / 2;
		for (int i = 0; i < count; i++) {
			int row = i / columns;
			int inRow = row == rows - 1 ? count - row * columns : columns;
			float left = (SIZE - inRow * width - (inRow - 1) * GAP) / 2;
			AvatorBitmapEntity entity = new AvatorBitmapEntity();
			entity.x = left + (i % columns) * (width + GAP);
			entity.y = top + row * (width + GAP);
			entity.width = width;
			entity.height = width;
			entities.add(entity);
		}
		return entities;
	}

	public static Bitmap getCombineBitmaps(List<AvatorBitmapEntity> entities, Bitmap[] bitmaps) {
		Bitmap result = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.rgb(233, 233, 233));
		for (int i = 0; i < entities.size(); i++) {
			// Bitmaps are drawn at their own size, so each must already match the tile width, and
			// the array needs at least as many entries as entities.
			canvas.drawBitmap(bitmaps[i], entities.get(i).x, entities.get(i).y, null);
		}
		return result;
	}
}
