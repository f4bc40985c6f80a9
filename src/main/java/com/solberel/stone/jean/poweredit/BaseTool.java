/*
 * Shared base for editing tools drawn on a PaneView. It holds the host activity, the pane, an
 * anti-aliased dithered paint, a reusable Path, and handle and touch state that subclasses fill
 * in. Drawing goes through drawTransformed, which for a visible tool applies a rotation step and
 * then a mirror step. Each step either asks the subclass to draw the transformed shape, when the
 * pane's current handler is visible, or for fixed rotations turns the pane's whole image.
 * loadBitmaps swaps freshly decoded image files into the pane's active slot and canvas.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

@SuppressWarnings("unused")
abstract class BaseTool {
	
	HostActivity activity;
	PaneView pane;
	Paint paint;
	
	enum ControlPoint {
		NORTHWEST_POINT,
		SOUTHWEST_POINT,
		NORTHEAST_POINT,
		SOUTHEAST_POINT,
		POINT0,
		POINT1,
		MIDDLE_POINT,
		NONE_POINT
	}
	
	BaseTool(HostActivity host, PaneView pane) {
		activity = host;
		float densityMultiplier = host.getDensity();
		scale = densityMultiplier;
		// Field initializers run before this body, so both sizes start at 11 and are scaled here.
		// The compound assignment truncates to int: density 2.75 gives 11 × 2.75 = 30.25, stored
		// as 30.
		handleSize *= densityMultiplier;
		hitRadius *= densityMultiplier;
		this.pane = pane;
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		path = new Path();
	}
	
	void drawOverlay(Canvas c, Paint paint, float startX, float startY, boolean exposeAngle) {

	}

	void drawHandles(Canvas c, Paint paint, float startX, float startY, boolean exposeAngle) {

	}
	
	void drawTransformed(Canvas mainCanvas, DrawAction action, float angle, float angle2, Paint paint) {

		if (visible) {
			// Both steps get the same action, and each reacts only to its own cases. A rotate
			// action is ignored by applyMirror, and a mirror action is ignored by applyTransform.
			applyTransform(mainCanvas, paint, action, angle);
			applyMirror(mainCanvas, paint, action);
		}
	}
	
	float[] getPoints() {
		return null;
	}
	
	void onRelease() {
	}
	
	Path getPath() {
		return path;
	}



	abstract void drawShape(Canvas c, DrawAction action, float x, float y, Paint paint);
	
	abstract void invalidateState();
	
	void setPosition(int left, int top) {
	}
	
	boolean isVisible() {
		return visible;
	}
	
	abstract void drawMirrored(Canvas c, boolean horizontal, Paint paint);

	void applyMirror(Canvas c, Paint paint, DrawAction mirrorMode) {
		
		boolean horizontal;
		
		// Mirroring draws only when the pane's current handler is visible. Only the two mirror
		// actions get past the switch; any other action returns without drawing.
		if (pane.getCurrentHandler().isVisible()) {
			
			switch (mirrorMode) {
			case HORIZONTAL_MIRROR: horizontal = true; break;
			case VERTICAL_MIRROR: horizontal = false; break;
			default: return;
			}
			drawMirrored(c, horizontal, paint);
			
	    } else {
			mirrorMode.ordinal();
		}
		
	}
	
	/**
	 * The hit area is a square of side 2 × hitRadius around (centerX, centerY), edges included.
	 */
	boolean hitTest(float centerX, float centerY, float x, float y) {
		// With hitRadius 30, a center of (100, 100) accepts (130, 70) because it lies on the edge,
		// and rejects (131, 100).
		return (x >= centerX - hitRadius && x <= centerX + hitRadius
			&& y >= centerY - hitRadius && y <= centerY + hitRadius);
	}
	
	void drawFrame(Canvas canvas) {
	}
	
	void replaceImage(float posX, float posY, String activeImage,
					  String activeImageIncreased, String activeFileDB) {

		loadBitmaps(posX, posY, activeImage, activeImageIncreased, activeFileDB);

	}
	
	void clearPath() {
		path.reset();
	}
	
	abstract void drawRotated(Canvas c, double angleRadians, Paint paint, DrawAction rotateAction);

	
	void applyTransform(Canvas c, Paint paint, DrawAction rotateAction, float angle) {
		
		double angleRadians = 0d;
		
		// With a visible handler, the fixed rotations become radians and ROTATE_ANY_ANGLE passes
		// angle through unchanged as radians. Otherwise the whole pane image is rotated, and
		// ROTATE_ANY_ANGLE does nothing.
		if (pane.getCurrentHandler().isVisible()) {
			switch (rotateAction) {
			case ROTATE_90: angleRadians = Math.PI / 2; break;
			case ROTATE_NEGATIVE_90: angleRadians = -Math.PI / 2; break;
			case ROTATE_180: angleRadians = Math.PI; break;
			case ROTATE_ANY_ANGLE: angleRadians = angle; break;
			default: return;
			}
			drawRotated(c, angleRadians, paint, rotateAction);
	    } else switch (rotateAction) {
			case ROTATE_90: pane.rotateImage(Math.PI / 2); break;
			case ROTATE_NEGATIVE_90: pane.rotateImage(-Math.PI / 2); break;
			case ROTATE_180: pane.rotateImage(Math.PI); break;
			default:
				break;
		}
		
	}
	
	void loadBitmaps(float posX, float posY, String activeImage, String secondImage, String activeFileDB) {

		// If a file cannot be decoded, decodeFile returns null and the copy call throws a
		// NullPointerException. The copy is mutable so it can back the image canvas.
		Bitmap normalBitmap = BitmapFactory.decodeFile(activeImage)
                .copy(Bitmap.Config.ARGB_8888, true);
		Bitmap increasedBitmap = null;

		// compareTo is 0 only for equal strings, so the second image is decoded only when its path
		// differs from activeFileDB.
		if (!(secondImage.compareTo(activeFileDB) == 0)) {

			increasedBitmap = BitmapFactory.decodeFile(
                    secondImage).copy(Bitmap.Config.ARGB_8888, true);

		}

		// The slot is looked up by the bitmap that is active before anything is replaced; doing
		// this after setActiveImage would search for the new bitmap.
		ImageSlot slot = pane.findImageInfoByBitmap(pane.getActiveImage());
		slot.setPreview(normalBitmap);

		pane.setActiveIncreased(normalBitmap);
		pane.getImageCanvas().setBitmap(normalBitmap);

		// Without a second image, the slot's image and the pane's active image keep their previous
		// bitmaps.
		if (increasedBitmap != null) {
			slot.setImage(increasedBitmap);
			pane.setActiveImage(increasedBitmap);
		}

		pane.setCurrentPositionXOnPane(posX);
		pane.setCurrentPositionYOnPane(posY);

		// postInvalidate schedules a redraw and may be called off the UI thread.
		pane.postInvalidate();

	}
	
	float scale;
	/**
	 * Gates drawTransformed and is what isVisible reports.
	 */
	boolean visible;
	boolean enabled;
	int handleSize = 11;
	int hitRadius = 11;
	float startX, startY;
	float lastX, lastY;
	Path path;
	
}
