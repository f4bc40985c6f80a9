/*
 * Freehand brush built on FreeCurveTool. Its stroke paint, color and filters are static, so every
 * brush instance and the static setters share one style. drawShape strokes touches with that
 * shared paint rather than the paint it is given.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

class BrushTool extends FreeCurveTool {
	
	static Paint paint2 = new Paint();
	static int color = Color.rgb(255, 69, 0);
	static ColorFilter colorFilter = new LightingColorFilter(color, 1);
	static BlurMaskFilter blurFilter = new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL);

	Bitmap bitmap;
	Bitmap secondBitmap;


	BrushTool(HostActivity activity, PaneView pane) {
		super(activity, pane);
		// Each construction resets the shared paint to width 15 and alpha 200, overwriting values
		// set earlier through the static setters.
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setStrokeWidth(15);
		paint2.setAntiAlias(true);
		paint2.setDither(true);
		paint2.setColorFilter(colorFilter);
		paint2.setAlpha(200);
		paint2.setStrokeCap(Paint.Cap.ROUND);
	}
	
	static void setColor(int c) {
		color = c;
		colorFilter = new LightingColorFilter(color, 1);
		paint2.setColorFilter(colorFilter);
	}
	
	static void setAlpha2(int a) {
		paint2.setAlpha(a);
	}
	
	static void setStrokeWidth(int w) {
		// The stored width is three times w, and the blur radius is a tenth of that, rounded and
		// at least 1. w = 5 gives width 15 and radius 2; w = 1 gives width 3, radius 0, raised to
		// 1.
		paint2.setStrokeWidth(w * 3);
		int radius = (int)(paint2.getStrokeWidth() * 0.1f + 0.5f);
		if (radius == 0) radius++;
		blurFilter = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
	}
	
	static int getColor() {
		return color;
	}
	
	static int getAlpha() {
		return paint2.getAlpha();
	}
	
	static int getStrokeWidth() {
		// The cast binds before the division. A stored 15.0 gives 5, matching setStrokeWidth(5).
		return (int)paint2.getStrokeWidth() / 3;
	}
	
	void recycleBitmaps() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle(); bitmap = null;
		}
		if (secondBitmap != null && !secondBitmap.isRecycled()) {
			secondBitmap.recycle(); secondBitmap = null;
		}

	}


	@Override
	void drawShape(Canvas c, DrawAction action, float x, float y, Paint paint) {

		prepareStroke();
		handleTouch(c, action, x, y, paint2);

	}

	// always fails with a NullPointerException
	void prepareStroke() {
		throw null;
	}
}
