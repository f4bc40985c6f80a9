package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * While not visible, a drag draws a new line through drawNewLine. Once the line is visible, either
 * end can be dragged or the whole line moved. A press and release that grabs nothing draws the
 * line into the image.
 */
class LineTool extends BaseTool {
	private enum LinePoint {
		START_POINT, END_POINT, NONE_POINT
	};

	private enum LineState {
		LINE_STRETCHED, LINE_MOVED, LINE_NONE
	};

	// Start point.
	private float startX2, startY2;
	private float endX, endY;
	private LinePoint grabbedPoint;
	private LineState lineState = LineState.LINE_NONE;

	LineTool(HostActivity activity, PaneView pane) {
		super(activity, pane);
	}

	@Override
	void drawTransformed(
			Canvas canvas2,
			DrawAction action,
			float x,
			float y,
			Paint paint) {
		super.drawTransformed(canvas2, action, x, y, paint);
		if (!visible)
			return;
		// This only repaints the line and its handles and changes no state.
		if (action == DrawAction.REFRESH_DRAW_AREA) {
			drawLine(canvas2, startX2, startY2, endX, endY, paint);
			drawHandles(canvas2, startX2, startY2, endX, endY);
			return;
		}
		boolean notQueueIntoUndoBuffer = false;
		// A finished handle counts as a release with no drag in progress, so it always draws the
		// line into the image. The NOT_QUEUE variant skips the undo task.
		if (action == DrawAction.HANDLE_FINISHED
				|| action == DrawAction.HANDLE_FINISHED_NOT_QUEUE_INTO_UNDO_BUFFER) {
			notQueueIntoUndoBuffer =
					(action == DrawAction.HANDLE_FINISHED_NOT_QUEUE_INTO_UNDO_BUFFER);
			action = DrawAction.POINTER_UP;
			lineState = LineState.LINE_NONE;
		}
		switch (action) {
		case POINTER_DOWN:
			// Extra presses during a drag are ignored.
			if (lineState != LineState.LINE_NONE)
				break;
			redraw(canvas2, paint);
			// Are we near any of line's points?
			grabbedPoint = hitTestPoint(x, y);
			if (grabbedPoint != LinePoint.NONE_POINT) {
				lineState = LineState.LINE_STRETCHED;
			} else if (isNearLine(x, y)) {
				lineState = LineState.LINE_MOVED;
			} else {
				// A press away from the line leaves the state at LINE_NONE, so the next release
				// draws the line into the image.
				break;
			}
			// These are the anchor for the move deltas below.
			lastX = x;
			lastY = y;
			break;

		case POINTER_MOVE:
			if (lineState == LineState.LINE_STRETCHED) {
				// Is the first point grabbed?
				if (grabbedPoint == LinePoint.START_POINT) {
					startX2 += x - lastX;
					startY2 += y - lastY;
				} else {
					endX += x - lastX;
					endY += y - lastY;
				}
				lastX = x;
				lastY = y;
			} else if (lineState == LineState.LINE_MOVED) {
				startX2 += x - lastX;
				startY2 += y - lastY;
				endX += x - lastX;
				endY += y - lastY;
				lastX = x;
				lastY = y;
			}
			redraw(canvas2, paint);
			break;

		case POINTER_UP:
			// A release that ends a drag only redraws, so the line stays editable. The state is
			// reset below in either case.
			if (!visible || lineState != LineState.LINE_NONE) {
				redraw(canvas2, paint);
			} else {
				// Shifting by minus the pane position maps pane coordinates to image pixels. With
				// the position at (100,50), the point (120,60) lands at (20,10).
				pane.getImageCanvas().save();
				pane.getImageCanvas().translate(-pane.getCurrentPositionXOnPane(),
						-pane.getCurrentPositionYOnPane());
				drawLine(pane.getImageCanvas(), startX2, startY2, endX, endY,
						paint);
				pane.getImageCanvas().restore();
				visible = false;
				if (!notQueueIntoUndoBuffer) {
					new PaneUpdateTask(pane, pane.findImageInfoByBitmap(pane.getActiveImage()),
							false).execute();
				}
			}
			lineState = LineState.LINE_NONE;
			break;

		case UNDO_EDIT:
			visible = false;
			lineState = LineState.LINE_NONE;
			pane.postInvalidate();
			break;

		default:
			break;
		}
	}

	@Override
	void drawShape(Canvas canvas2, DrawAction action,
			float x, float y, Paint paint2) {
		if (!visible)
			drawNewLine(canvas2, action, x, y, paint2);
		else
			drawTransformed(canvas2, action, x, y, paint2);
	}

	@Override
	void invalidateState() {
		visible = false;
		lineState = LineState.LINE_NONE;
		pane.invalidate();
	}

	@Override
	void drawMirrored(Canvas canvas2, boolean horizontally,
			Paint paint) {
		// This swaps the end points, so the line flips within its own bounding box rather than
		// about the image.
		if (horizontally) {
			float t = startX2;
			startX2 = endX;
			endX = t;
		} else {
			float t = startY2;
			startY2 = endY;
			endY = t;
		}
		redraw(canvas2, paint);
	}

	@Override
	void drawRotated(
			Canvas zoomedCanvas,
			double angle,
			Paint paint,
			DrawAction onRotated) {
		// The old start is kept so both ends rotate about the same centre. Otherwise the second
		// rotation would use the moved start.
		float[] pos = new float[2];
		// Both end points rotate around the original center of the line.
		float oldStartX = startX2;
		pos[0] = oldStartX;
		float oldStartY = startY2;
		pos[1] = oldStartY;
		Geometry.rotatePoint(
				angle,
				(endX + oldStartX) / 2,
				(endY + oldStartY) / 2,
				pos);

		startX2 = pos[0];
		startY2 = pos[1];
		pos[0] = endX;
		pos[1] = endY;
		Geometry.rotatePoint(
				angle,
				(oldStartX + endX) / 2,
				(oldStartY + endY) / 2,
				pos);
		endX = pos[0];
		endY = pos[1];
		redraw(zoomedCanvas, paint);
	}

	// Selection of either side of line.
	private boolean isNearLine(float x, float y) {
		// Keep startX2 < endX
		float left = startX2 < endX
				? startX2 : endX;
		float right = startX2 > endX
				? startX2 : endX;

		// Keep startY2 < endY
		float top = startY2 < endY
				? startY2 : endY;
		float bottom = startY2 > endY
				? startY2 : endY;

		// If Coor is outside the area of the line + HitRadius
		if (x < left - hitRadius
				|| x > right + hitRadius
				|| y < top - hitRadius
				|| y > bottom + hitRadius)
			return false;

		// If the line size is < (2 * HitRadius + 1) then return false
		if (right - left < 2 * hitRadius + 1 && bottom - top < 2 * hitRadius + 1)
			return false;

		// Vertical line
		if (right == left) {
			if (x < right - hitRadius || x > right + hitRadius)
				return false;
			if (y > top + hitRadius && y < bottom - hitRadius)
				return true;
		}

		// Horizontal line
		if (bottom == top) {
			if (y < bottom - hitRadius || y > bottom + hitRadius)
				return false;
			if (x > left + hitRadius && x < right - hitRadius)
				return true;
		}

		// Y of the line at x
		float yPos = (x - endX) * (startY2 - endY) / (startX2 - endX) + endY;

		if (y >= yPos - hitRadius
				&& y <= yPos + hitRadius)
			return true;
		return false;
	}

	/**
	 * Test if the user coor is near either the Start point or the End point of
	 * the line, return that point.
	 */
	private LinePoint hitTestPoint(float x, float y) {
		// Select either side of line or none
		LinePoint where = LinePoint.NONE_POINT;
		// Start point
		if (x >= startX2 - hitRadius
				&& x <= startX2 + hitRadius
				&& y >= startY2 - hitRadius
				&& y <= startY2 + hitRadius)
			where = LinePoint.START_POINT;

		// End point
		if (x >= endX - hitRadius
				&& x <= endX + hitRadius
				&& y >= endY - hitRadius
				&& y <= endY + hitRadius)
			where = LinePoint.END_POINT;

		// The end point is tested last, so END_POINT wins when both handles overlap.
		return where;
	}

	void drawNewLine(Canvas canvas, DrawAction action,
			float x, float y, Paint paint) {
		switch (action) {
		case POINTER_DOWN:
			startX2 = x;
			startY2 = y;
			break;
		case POINTER_MOVE:
			// Moves under 1 pixel on both axes draw nothing and leave enabled false, so a tap
			// creates no line.
			if ((Math.abs(x - startX2) >= 1)
					|| (Math.abs(y - startY2) >= 1)) {
				drawLine(canvas, startX2, startY2, x, y, paint);
				enabled = true;
			}
			break;
		case POINTER_UP:
			if (enabled) {
				enabled = false;
				endX = x;
				endY = y;
				drawLine(canvas, startX2, startY2, x, y, paint);
				drawHandles(canvas, startX2, startY2, x, y);
				pane.refreshImageState();
				visible = true;
			}
			break;
		}
	}

	void drawLine(Canvas zoomedCanvas,
			float startX,
			float startY,
			float endX,
			float endY,
			Paint paint) {
		path.reset();
		path.moveTo(startX, startY);
		path.lineTo(endX, endY);
		zoomedCanvas.drawPath(path, paint);
	}

	/**
	 * Draw The two circles on the end of the line.
	 * 
	 * @param zoomedCanvas
	 *            : The canvas to draw on
	 * @param startX
	 *            : Start point of the line
	 * @param endX
	 *            : end point of the line
	 */
	void drawHandles(
			Canvas zoomedCanvas,
			float startX,
			float startY,
			float endX,
			float endY) {
		// Start Point
		paint.setColor(Color.rgb(90, 90, 90));
		// Uses the field paint, not a caller's paint, and leaves it white. Each handle is a grey
		// circle of radius handleSize with a white one inset by scale.
		zoomedCanvas.drawArc(
				new RectF(startX - handleSize, startY - handleSize, startX
						+ handleSize, startY + handleSize),
				/* startAngle= */0.0f, /* sweepAngle= */360.0f,
				/* useCenter= */false,
				paint);

		// End point
		zoomedCanvas.drawArc(
				new RectF(endX - handleSize, endY - handleSize, endX
						+ handleSize, endY + handleSize),
				/* startAngle= */0.0f, /* sweepAngle= */360.0f,
				/* useCenter= */false,
				paint);

		// Change Color and draw the small circle in each end point
		paint.setColor(Color.rgb(255, 255, 255));

		// Start Point
		zoomedCanvas.drawArc(
				new RectF(startX - handleSize + scale, startY - handleSize
						+ scale, startX + handleSize - scale, startY
						+ handleSize - scale), /* startAngle= */0,
				/* sweepAngle= */
				360,
				/* useCenter= */false,
				paint);

		// End point
		zoomedCanvas.drawArc(
				new RectF(endX - handleSize + scale, endY
						- handleSize + scale, endX + handleSize
						- scale, endY + handleSize - scale),
				/* startAngle= */0,
				/* sweepAngle= */360,
				/* useCenter= */false,
				paint);
	}

	void redraw(Canvas canvas2, Paint paint) {
		drawLine(canvas2, startX2, startY2, endX, endY, paint);
		drawHandles(canvas2, startX2, startY2, endX, endY);
	}
}
