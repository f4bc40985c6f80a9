/*
 * Cuts the area inside the current path out of the pane's active image, merged with its increased
 * layer, into a floating bitmap that can be moved, scaled by its corner handles, flipped, rotated
 * and finally drawn back into the image. Before a patch is cut, most overrides defer to
 * RotatableRectTool; once selectionBitmap is set they work on handlePoints, path and tempPath
 * instead. Scaling and rotation rebuild the patch from an untouched sourceBitmap through
 * transformMatrix, which collects every step. flipMatrix holds the flip of the current handle drag
 * until finishTransform adds it. The three bitmaps, hasSnapshot and shapeType are static, so all
 * instances share them until clearSharedState runs. A patch comes from createSelection,
 * setSelectionBitmap or restoreSnapshot, and commitEdit writes it back and clears it.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;

// Scales, rotates, flips, and transforms parts of the picture using rectangular selection.
class TransformSelectionTool extends RotatableRectTool {

	/**
	 * Within this class only RECT and NONE are ever assigned; the value is exposed through
	 * getShapeType.
	 */
	enum ShapeType {APPEND, REVERSE, WAND, LASSO, STAR, OVAL, HEART, PIE, RECT, NONE}

	/**
	 * Static, so one value is shared by every instance of the tool and stays set until
	 * clearSharedState runs.
	 */
	static ShapeType shapeType = ShapeType.NONE;
	
	/**
	 * Gates restoreSnapshot; createSelection, createSnapshot, captureFullImage and
	 * setSelectionBitmap set it, and only clearSharedState clears it.
	 */
	static boolean hasSnapshot;
	
	// The currently selected patch.
	static Bitmap selectionBitmap;
	
	// The original (source) patch, used when transforming in steps in order to not lose quality.
	static Bitmap sourceBitmap;

	// Used for undo.
	static Bitmap snapshotBitmap;
	
	// Four corners and four side centers.
	float[][] handlePoints = new float[8][2];

	// This contains actions that transform the selected bitmap in one go.
	Matrix transformMatrix = new Matrix();	

	// This contains information about how the shape has been flipped.
	Matrix flipMatrix = new Matrix();

	/**
	 * Top-left corner, in pane coordinates, where drawShape and commitEdit place the selection
	 * bitmap; finishCreate and setNormalizedBounds also use the pair as the sorted horizontal
	 * bounds of the drawn rectangle.
	 */
	float minX, maxX;
	
	/**
	 * Same roles as minX and maxX, for the vertical axis.
	 */
	float minY, maxY;
	
	/**
	 * Advanced by 0.4 on each drawShape call so the dashes shift along the path; drawOverlay,
	 * restoreSnapshot and setSelectionBitmap put it back to 0.
	 */
	float dashPhase;
	
	// Whether the selection has been changed since it was last drawn to the image.
	boolean dirty;
	
	Paint fillPaint;
	
	/**
	 * Dashed paint for the selection path; drawShape replaces its path effect on every call.
	 */
	Paint strokePaint;
	
	/**
	 * Scratch rectangle reused by many methods for path bounds, so its contents hold only right
	 * after the computeBounds call that filled it.
	 */
	RectF bounds2;
	
	// Determines which corner was dragged last.
	int activeHandle;
	
	// Used temporarily.
	Matrix scaleMatrix = new Matrix();
	
	/**
	 * Resets every static field at once; until this runs, one instance's selection, source and
	 * snapshot remain visible to the others.
	 */
	static void clearSharedState() {
		snapshotBitmap = null;
		selectionBitmap = null;
		sourceBitmap = null;		
		hasSnapshot = false;
		shapeType = ShapeType.NONE;
	}
	
	static ShapeType getShapeType() {
		return shapeType;
	}
	
	TransformSelectionTool(HostActivity activity, PaneView pane) {
		super(activity, pane);
		fillPaint = new Paint();		
		fillPaint.setColor(Color.BLACK);
		strokePaint = new Paint();		
		strokePaint.setColor(Color.DKGRAY);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(4);		
		// dashEffect is inherited state; drawShape later swaps it for a new effect with an
		// advancing phase.
		strokePaint.setPathEffect(dashEffect);	
		Resources r = this.pane.getContext().getResources();
		int px = r.getDimensionPixelSize(R.dimen.font_size_overlay_line_thickness);
		fillPaint.setTextSize(px);
		bounds2 = new RectF();		
		transformMatrix.reset();
		flipMatrix.reset();
	}		
	
	// Returns the part of the source bitmap inside the path, placed relative to the given offsets.
	private Bitmap maskBitmap(Bitmap src, Path path, float offsetX, float offsetY, boolean erase) {
		RectF pathBounds = new RectF();
		// The exact bounds (true flag) of the path, in pane coordinates, drive both the crop and
		// the padding below.
		path.computeBounds(pathBounds, true);
		// Clamps the path bounds to the source. The source sits at (offsetX, offsetY) in pane
		// coordinates, and right and bottom are exclusive, as the path's are. Example: a source 100
		// wide at offset 20 and a path from 10 to 150 give left 20, right 120 and width 100.
		left = Math.max(offsetX, pathBounds.left);
		top = Math.max(offsetY, pathBounds.top);
		right = Math.min(src.getWidth() + offsetX, pathBounds.right);
		bottom = Math.min(src.getHeight() + offsetY, pathBounds.bottom);
		// Rounds up so fractional edges keep their partial pixels; for example, left 20.5 and
		// right 70.2 give a width of 50.
		int width = (int) Math.ceil(right - left);
		int height = (int) Math.ceil(bottom - top);
		// Copies just the clamped area, converted to source pixel coordinates by subtracting the
		// offsets; createBitmap needs that area to lie inside the source, which the clamping above
		// arranges.
		Bitmap cropped = Bitmap.createBitmap(src, (int) (left - offsetX), (int) (top - offsetY), width, height, null, true);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);			
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.RED);
		// The mask starts fully transparent, and the path is then drawn opaque and antialiased
		// with its clamped top-left shifted to (0, 0).
		canvas.drawARGB(0, 0, 0, 0);
		// Moves the given Path in place, which is why every caller passes new Path(path) rather
		// than the tool's own path.
		path.offset(-left, -top);
		canvas.drawPath(path, paint);
		// SRC_IN keeps the cropped pixels only where the mask has coverage, scaled by its alpha,
		// so everything outside the path turns transparent and the edge stays smooth; the red of
		// the mask itself is discarded.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(cropped, 0, 0, paint);	
		// This is used so transformations with the handles don't crop the source bitmap.
		if (!erase && (pathBounds.left < offsetX || pathBounds.right > src.getWidth() + offsetX || pathBounds.top < offsetY || pathBounds.bottom > src.getHeight() + offsetY)) {
			Canvas paddedCanvas = new Canvas();
			// The padded bitmap spans the whole unclamped path bounds, so its size matches the box
			// the handles surround, and centring it on that box lines the pixels up.
			int paddedWidth = (int) Math.ceil(pathBounds.right - pathBounds.left);
			int paddedHeight = (int) Math.ceil(pathBounds.bottom - pathBounds.top);
			Bitmap padded = Bitmap.createBitmap(paddedWidth, paddedHeight, Bitmap.Config.ARGB_8888);
			padded.eraseColor(Color.TRANSPARENT);
			paddedCanvas.setBitmap(padded);
			// Shifts the clamped result by how far the path sticks out past the source's left or
			// top edge; for example, a path left of 10 with offset 20 draws the result at x = 10.
			float x = pathBounds.left < offsetX ? offsetX - pathBounds.left : 0;
			float y = pathBounds.top < offsetY ? offsetY - pathBounds.top : 0;
			paddedCanvas.drawBitmap(result, x, y, null);
			result = padded;
		}
		return result;		
	}
	
	// Overrides method to draw the selection bitmap.
	@Override
	void drawShape(Canvas canvas, float offsetX, float offsetY, float zoom,
			float rotation, Paint paint) {
		// The bitmap exists only between cutting a selection and committing or dropping it;
		// without it, only the dashed path is drawn.
		if (selectionBitmap != null) {
			canvas.drawBitmap(selectionBitmap, minX, minY, null);
			canvas.drawPath(tempPath, borderPaint);
		}
		dashPhase += 0.4f;
		// A DashPathEffect takes its phase when built, so a new one is made on each draw to move
		// the dashes; the pattern is 7 on and 5 off.
		dashEffect = new DashPathEffect(new float[] {7, 5}, dashPhase);
		strokePaint.setPathEffect(dashEffect);
		canvas.drawPath(path, strokePaint);
	}
	
	// Finishes creating the shape if the selection fits on the pane.
	@Override
	void finishCreate(Canvas canvas, Paint paint, float x, float y, boolean penUpAtTopLevel) {
		// Sorts the dragged corners first, so a rectangle drawn from the lower right to the upper
		// left is tested the same way.
		setNormalizedBounds(left, top, right, bottom);
		// Any edge outside the pane rejects the whole rectangle; on a pane 800 wide, maxX 801
		// fails while maxX 800 passes.
		if (minX < 0 || minY < 0 || maxX > pane.getWidth() || maxY > pane.getHeight()) {
			// Give an error message if the selection can't fit on the screen.
			ToastUtil.showToastResource(pane.getContext(), false, R.string.selection_too_large);
			visible = false;			
		} else {
			super.finishCreate(canvas, paint, x, y, penUpAtTopLevel); 
		}
	}
	
	/**
	 * Moves a cut selection by one drag step; before a cut, the parent moves the plain rectangle.
	 */
	@Override
	void moveRect(Canvas canvas, Paint paint) {    
		if (selectionBitmap == null) {
			super.moveRect(canvas, paint);
		} else {
			// Move the path a step based on where the finger was dragged.
			matrix.reset();
			// Translates the path by the step held in startX and startY; the bitmap is not
			// resampled, only re-centred below.
			matrix.postTranslate(startX, startY);
			path.transform(matrix);
			path.computeBounds(bounds2, true);
	        setNormalizedBounds(left = bounds2.left, top = bounds2.top, right = bounds2.right, bottom = bounds2.bottom);
	        // tempPath is rebuilt as the axis-aligned box of the moved path; it is the outline
	        // drawn around the bitmap and the area that containsPoint tests.
	        tempPath.reset();
			tempPath.addRect(left, top, right, bottom, Path.Direction.CW);
	        updateHandles();
			// Centres the bitmap on the box rather than pinning it to a corner, so a bitmap larger
			// than the box, as after a rotation, stays centred.
			minX = (left + right) / 2 - selectionBitmap.getWidth() / 2f;
			minY = (top + bottom) / 2 - selectionBitmap.getHeight() / 2f;
	        drawShapeAndHandles(canvas, paint);
	        activity.positionOverlayForLayer(this, false);
		}
	}
	
	/**
	 * Scales a cut selection by one drag step about the corner opposite activeHandle, tracking a
	 * flip when the dragged corner crosses that anchor.
	 */
	@SuppressLint("ObsoleteSdkInt")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	void scaleSelection(Canvas canvas, ControlPoint point, Paint paint) {	
		if (selectionBitmap == null) {
			super.scaleSelection(canvas, point, paint);
		} else {
			float dx = 0;
			float dy = 0;
			
	        // dx and dy become the signed span from the dragged corner to the fixed opposite
	        // corner, measured after the drag methods have already moved the corner by (startX,
	        // startY).
	        switch(activeHandle) {
	        case 0: dx = handlePoints[7][0] - handlePoints[0][0]; dy = handlePoints[7][1] - handlePoints[0][1]; break;
	  	    case 2: dx = handlePoints[5][0] - handlePoints[2][0]; dy = handlePoints[5][1] - handlePoints[2][1]; break;
	        case 5: dx = handlePoints[2][0] - handlePoints[5][0]; dy = handlePoints[2][1] - handlePoints[5][1]; break;
	  	    case 7: dx = handlePoints[0][0] - handlePoints[7][0]; dy = handlePoints[0][1] - handlePoints[7][1]; break;
	  	    }           
	        
			// Ratio of the span now to the span before this step. For example, dragging the
			// south-east corner of a 100-wide selection 10 to the right gives dx = 0 - 110 = -110
			// and startX = 10, so xscale = -110 / -100 = 1.1; dragging the north-west corner 10 to
			// the left gives 110 / 100, also 1.1.
			float xscale = dx / (startX + dx);
			float yscale = dy / (startY + dy);                
		        
	        int anchorIndex = 0;
	        
	        // The anchor is the diagonally opposite corner, so scaling about it keeps that corner
	        // fixed while the dragged one follows the finger.
	        switch(activeHandle) {
	        case 0: anchorIndex = 7; break;
	  	    case 2: anchorIndex = 5; break;
	        case 5: anchorIndex = 2; break;
	  	    case 7: anchorIndex = 0; break;	  	    
	  	    }
	        
	        // Scale the path in a step.
	        Matrix stepMatrix = new Matrix();
		    stepMatrix.reset();   
	        stepMatrix.postScale(xscale, yscale, handlePoints[anchorIndex][0], handlePoints[anchorIndex][1]);		
	        // The path's width and height before and after the step give the factor applied to the
	        // bitmap below, so the bitmap follows the path across steps.
	        path.computeBounds(bounds2, true);
	        // Right and bottom are exclusive, so bounds 0 to 100 give a width of 100.
	        float oldWidth = bounds2.right - bounds2.left;
	        float oldHeight = bounds2.bottom - bounds2.top;	        
	        path.transform(stepMatrix);
	        path.computeBounds(bounds2, true);
	        float newWidth = bounds2.right - bounds2.left;
	        float newHeight = bounds2.bottom - bounds2.top;		       
			// tempPath takes the same step so the drawn box and the hit area follow the handles;
			// its new bounds place the bitmap below.
			tempPath.transform(stepMatrix);
	        tempPath.computeBounds(bounds2, true);

	        // Determine how the selection has been flipped and save this info to a matrix.
	        flipMatrix.reset();
	        if (activeHandle == 0) {
	        	if (handlePoints[0][0] > handlePoints[7][0] && handlePoints[0][1] > handlePoints[7][1]) {
	        		flipMatrix.setScale(-1,  -1);
	        	} else if (handlePoints[0][0] > handlePoints[7][0]) {
	        		flipMatrix.setScale(-1, 1);
	        	} else if (handlePoints[0][1] > handlePoints[7][1]) {
	        		flipMatrix.setScale(1, -1);
	        	}
	        } else if (activeHandle == 2) {
	        	if (handlePoints[2][0] > handlePoints[5][0] && handlePoints[2][1] < handlePoints[5][1]) {
	        		flipMatrix.setScale(-1,  -1);
	           	} else if (handlePoints[2][0] > handlePoints[5][0]) {
	        		flipMatrix.setScale(-1, 1);
	        	} else if (handlePoints[2][1] < handlePoints[5][1]) {
	        		flipMatrix.setScale(1, -1);
	        	}
	        } else if (activeHandle == 5) {
	        	if (handlePoints[5][0] < handlePoints[2][0] && handlePoints[5][1] > handlePoints[2][1]) {
	        		flipMatrix.setScale(-1,  -1);
	          	} else if (handlePoints[5][0] < handlePoints[2][0]) {
	        		flipMatrix.setScale(-1, 1);
	        	} else if (handlePoints[5][1] > handlePoints[2][1]) {
	        		flipMatrix.setScale(1, -1);
	        	}
	        } else if (activeHandle == 7) {
	        	if (handlePoints[7][0] < handlePoints[0][0] && handlePoints[7][1] < handlePoints[0][1]) {
	        		flipMatrix.setScale(-1,  -1);
	           	} else if (handlePoints[7][0] < handlePoints[0][0]) {
	        		flipMatrix.setScale(-1, 1);
	        	} else if (handlePoints[7][1] < handlePoints[0][1]) {
	        		flipMatrix.setScale(1, -1);
	        	}
	        }  	          
			// Regenerated from the untouched sourceBitmap with every earlier scale, rotation and
			// flip in transformMatrix, so repeated steps resample the first pixels instead of an
			// already resampled copy.
			selectionBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), transformMatrix, true);
			scaleMatrix.reset();
			// For example, a path that grew from 100 to 110 wide and kept its height gives
			// setScale(1.1, 1).
			scaleMatrix.setScale(newWidth / oldWidth, newHeight / oldHeight);
			selectionBitmap = Bitmap.createBitmap(selectionBitmap, 0, 0, selectionBitmap.getWidth(), selectionBitmap.getHeight(), scaleMatrix, true);
			// The step's scale joins transformMatrix only after it has been used, so the next
			// rebuild includes it exactly once; flipMatrix is applied to the bitmap here but added
			// only by finishTransform.
			transformMatrix.postConcat(scaleMatrix);			
			selectionBitmap = Bitmap.createBitmap(selectionBitmap, 0, 0, selectionBitmap.getWidth(), selectionBitmap.getHeight(), flipMatrix, true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Marks the result as having alpha so the transparent area around the patch is not
				// drawn opaque.
				selectionBitmap.setHasAlpha(true);
			}
			// The snapshot now points at the transformed bitmap itself, not at a copy.
			snapshotBitmap = selectionBitmap;
			dirty = true;
			// Centres the bitmap on the scaled box, as moveRect does.
			minX = (bounds2.left + bounds2.right) / 2 - selectionBitmap.getWidth() / 2f;
			minY = (bounds2.top + bounds2.bottom) / 2 - selectionBitmap.getHeight() / 2f;
			drawShapeAndHandles(canvas, paint);
			// The distance and angle from the box's top-right corner to the point from getPoints
			// set handleOffset, padded by 50 times scale, and angleDegrees.
			float hypo = Geometry.distance(bounds2.right, bounds2.top, getPoints()[0], getPoints()[1]);
			handleOffset = hypo + scale * 50;					
			angleDegrees = Geometry.angleDegrees(bounds2.right, bounds2.top, getPoints()[0], getPoints()[1]);			 		
	        activity.positionOverlayForLayer(this, false);			
		}
	}
	
	@Override
	void endMove(Canvas canvas, Paint paint) {		
		// Any move of a cut selection counts as a change that commitEdit must write back and
		// report.
		if (selectionBitmap != null) {
			dirty = true;
		}
		drawShapeAndHandles(canvas, paint); 
	}
	
	/**
	 * Writes a cut selection into the image and ends it; without a bitmap nothing happens.
	 */
	@Override
	void commitEdit(Canvas canvas, Paint paint, boolean mergeUndo) {
		if (selectionBitmap != null) {
	    	// Truncates the fractional position; drawToImage turns these pane coordinates into
	    	// image coordinates.
	    	drawToImage(selectionBitmap, (int) minX, (int) minY);
	        pane.refreshImageState();
	        // With the bitmap cleared, the other methods fall back to plain-rectangle behaviour,
	        // and drawShape no longer draws the patch over the image it was just written into.
	        selectionBitmap = null;
	        // The pane update task runs only if the selection changed since it was last drawn and
	        // mergeUndo is false.
	        if (dirty) {
	        	// Cleared before mergeUndo is checked, so a merged commit also uses up the change
	        	// flag.
	        	dirty = false;
	        	if (!mergeUndo) {
	        		new PaneUpdateTask(pane, pane.findImageInfoByBitmap(pane.getActiveImage()), false).execute();
	        	}
	        }
		}	
	}

	/**
	 * Ends a handle drag: the box drawn during the drag becomes the new left, top, right and
	 * bottom, and the handles snap back onto it.
	 */
	@Override
	void finishTransform(Canvas canvas, ControlPoint point, Paint paint) {
		if (selectionBitmap != null) {
			tempPath.computeBounds(bounds2, true);
			setNormalizedBounds(left = bounds2.left, top = bounds2.top, right = bounds2.right, bottom = bounds2.bottom);
			tempPath.reset();
			tempPath.addRect(left, top, right, bottom, Path.Direction.CW);
			updateHandles();
			// flipMatrix holds the flip for the whole gesture, worked out afresh each step, so it
			// is added to transformMatrix once here; adding it during the drag would apply it more
			// than once.
			transformMatrix.postConcat(flipMatrix);
			dirty = true;
			minX = (left + right) / 2 - selectionBitmap.getWidth() / 2f;
			minY = (top + bottom) / 2 - selectionBitmap.getHeight() / 2f;
		}
		drawShapeAndHandles(canvas, paint);		
	}
	
	/**
	 * Discards the floating patch and hides the rectangle; the static snapshot and source stay, so
	 * restoreSnapshot can still bring the patch back.
	 */
	@Override
	void undoEdit() {
		visible = false;
		rectAction = RectAction.RECT_NONE;
		selectionBitmap = null;
		pane.postInvalidate();
	}
	
	@Override
	boolean containsPoint(float x, float y) {
		if (selectionBitmap == null) {
			return super.containsPoint(x, y);
		} else {
			tempPath.computeBounds(bounds2, true);
			Region pathRegion = new Region();
			// The region is built from tempPath clipped to its own integer bounds; coordinates are
			// truncated, so a touch at x 99.7 is tested as 99.
			pathRegion.setPath(tempPath, new Region((int) bounds2.left, (int) bounds2.top, (int) bounds2.right, (int) bounds2.bottom));
			return pathRegion.contains((int) x, (int) y);			
		}
	}
	
	// Dragging this handle changes the scale of the selection.
	@Override
	void dragNorthEast(float x, float y) {
		// Without a cut selection, only the rectangle's own corner moves.
		if (selectionBitmap == null) {
			corners[5][0] += x - lastX;
			corners[5][1] += y - lastY;		
		} else {
			// Moving the top-right corner also moves corner 0's y (the top edge) and corner 7's x
			// (the right edge), so the four corners stay an axis-aligned box; corner 2 is the
			// fixed anchor.
			handlePoints[5][0] += x - lastX;
			handlePoints[5][1] += y - lastY;
			handlePoints[0][1] += y - lastY;
			handlePoints[7][0] += x - lastX;			
		}
        // The index matches handlePoints, which is how scaleSelection finds the dragged corner and
        // its anchor.
        activeHandle = 5;
		// startX and startY hold only this event's delta, which the step ratio in scaleSelection
		// relies on.
		startX = x - lastX;
		startY = y - lastY;
    }
	
	// Dragging this handle changes the scale of the selection.
    @Override
	void dragNorthWest(float x, float y) {
    	if (selectionBitmap == null) {
    		corners[0][0] += x - lastX;
    		corners[0][1] += y - lastY;			
    	} else {
    		// The same rule applies to the top-left corner: corner 2 shares its x, corner 5 shares
    		// its y, and corner 7 stays fixed.
    		handlePoints[0][0] += x - lastX;
    		handlePoints[0][1] += y - lastY;
    		handlePoints[2][0] += x - lastX;
    		handlePoints[5][1] += y - lastY;    		
    	}
		activeHandle = 0;
		startX = x - lastX;
		startY = y - lastY;
    }
    
    @Override
	void drawHandles(Canvas canvas) {
    	// Draws a ring at each of the four corners.
    	RectF oval;
    	// Each handle is a dark circle of radius handleSize with a white one inset by scale on
    	// top. Before a cut, the rectangle's corners are used; afterwards, handlePoints. paint
    	// here is the inherited field.
    	if (selectionBitmap == null) {
	    	paint.setColor(Color.rgb(90, 90, 90));
			canvas.drawArc(new RectF(corners[0][0] - handleSize, corners[0][1] - handleSize, corners[0][0] + handleSize, corners[0][1] + handleSize), 0, 360, false, paint);
			canvas.drawArc(new RectF(corners[2][0] - handleSize, corners[2][1] - handleSize, corners[2][0] + handleSize, corners[2][1] + handleSize), 0, 360, false, paint);
			canvas.drawArc(new RectF(corners[5][0] - handleSize, corners[5][1] - handleSize, corners[5][0] + handleSize, corners[5][1] + handleSize), 0, 360, false, paint);
			canvas.drawArc(new RectF(corners[7][0] - handleSize, corners[7][1] - handleSize, corners[7][0] + handleSize, corners[7][1] + handleSize), 0, 360, false, paint);
			paint.setColor(Color.rgb(255, 255, 255));		
			canvas.drawArc(new RectF(corners[0][0] - handleSize + scale, corners[0][1] - handleSize + scale, corners[0][0] + handleSize - scale, corners[0][1] + handleSize - scale), 0, 360, false, paint);
			canvas.drawArc(new RectF(corners[2][0] - handleSize + scale, corners[2][1] - handleSize + scale, corners[2][0] + handleSize - scale, corners[2][1] + handleSize - scale), 0, 360, false, paint);
			canvas.drawArc(new RectF(corners[5][0] - handleSize + scale, corners[5][1] - handleSize + scale, corners[5][0] + handleSize - scale, corners[5][1] + handleSize - scale), 0, 360, false, paint);
			oval = new RectF(corners[7][0] - handleSize + scale, corners[7][1] - handleSize + scale, corners[7][0] + handleSize - scale, corners[7][1] + handleSize - scale);
    	
    	} else {
    		paint.setColor(Color.rgb(90, 90, 90));
			canvas.drawArc(new RectF(handlePoints[0][0] - handleSize, handlePoints[0][1] - handleSize, handlePoints[0][0] + handleSize, handlePoints[0][1] + handleSize), 0, 360, false, paint);
			canvas.drawArc(new RectF(handlePoints[2][0] - handleSize, handlePoints[2][1] - handleSize, handlePoints[2][0] + handleSize, handlePoints[2][1] + handleSize), 0, 360, false, paint);
			canvas.drawArc(new RectF(handlePoints[5][0] - handleSize, handlePoints[5][1] - handleSize, handlePoints[5][0] + handleSize, handlePoints[5][1] + handleSize), 0, 360, false, paint);
			canvas.drawArc(new RectF(handlePoints[7][0] - handleSize, handlePoints[7][1] - handleSize, handlePoints[7][0] + handleSize, handlePoints[7][1] + handleSize), 0, 360, false, paint);
			paint.setColor(Color.rgb(255, 255, 255));		
			canvas.drawArc(new RectF(handlePoints[0][0] - handleSize + scale, handlePoints[0][1] - handleSize + scale, handlePoints[0][0] + handleSize - scale, handlePoints[0][1] + handleSize - scale), 0, 360, false, paint);
			canvas.drawArc(new RectF(handlePoints[2][0] - handleSize + scale, handlePoints[2][1] - handleSize + scale, handlePoints[2][0] + handleSize - scale, handlePoints[2][1] + handleSize - scale), 0, 360, false, paint);
			canvas.drawArc(new RectF(handlePoints[5][0] - handleSize + scale, handlePoints[5][1] - handleSize + scale, handlePoints[5][0] + handleSize - scale, handlePoints[5][1] + handleSize - scale), 0, 360, false, paint);
			oval = new RectF(handlePoints[7][0] - handleSize + scale, handlePoints[7][1] - handleSize + scale, handlePoints[7][0] + handleSize - scale, handlePoints[7][1] + handleSize - scale);
    	}    	
    	// The last white circle is drawn here, shared by both branches.
    	canvas.drawArc(oval, 0, 360, false, paint);
    }
    
    // Dragging this handle changes the scale of the selection.
    @Override
	void dragSouthEast(float x, float y) {	 
    	if (selectionBitmap == null) {
    		corners[7][0] += x - lastX;
    		corners[7][1] += y - lastY;    		
    	} else {
    		// For the bottom-right corner, corner 2 shares its y and corner 5 its x, while corner
    		// 0 stays fixed.
    		handlePoints[7][0] += x - lastX;
    		handlePoints[7][1] += y - lastY; 
    		handlePoints[2][1] += y - lastY;
    		handlePoints[5][0] += x - lastX;
    	}
        activeHandle = 7;
		startX = x - lastX;
		startY = y - lastY;
    }   
    
    // Dragging this handle changes the scale of the selection.
    @Override
	void dragSouthWest(float x, float y) {
    	if (selectionBitmap == null) {
	   	  	corners[2][0] += x - lastX;
	  	    corners[2][1] += y - lastY;    		
    	} else {
    		// For the bottom-left corner, corner 0 shares its x and corner 7 its y, while corner 5
    		// stays fixed.
    		handlePoints[2][0] += x - lastX;
    		handlePoints[2][1] += y - lastY; 
    		handlePoints[0][0] += x - lastX;
    		handlePoints[7][1] += y - lastY;
    	}
  	    activeHandle = 2; 
		startX = x - lastX;
		startY = y - lastY;	   
    }
        
    // Selects the corner handle under the given point.
    @Override
	void selectPoint(float x, float y) {    
    	if (selectionBitmap == null) {
    		super.selectPoint(x, y);
    	} else {
	    	// Cleared first so a touch that misses every corner leaves no handle active.
	    	this.activePoint = ControlPoint.NONE_POINT;
	  	    // Corner points.          
	        if (hitTest(handlePoints[0][0], handlePoints[0][1], x, y)) {
	    	    activePoint = ControlPoint.NORTHWEST_POINT;
	    	    return;
	        }
	        if (hitTest(handlePoints[2][0], handlePoints[2][1], x, y)) {
	     	    activePoint = ControlPoint.SOUTHWEST_POINT;
	            return;
	        }
	        if (hitTest(handlePoints[5][0], handlePoints[5][1], x, y)) {
	     	    activePoint = ControlPoint.NORTHEAST_POINT;
	            return;
	        }
	        if (hitTest(handlePoints[7][0], handlePoints[7][1], x, y)) {
	     	    activePoint = ControlPoint.SOUTHEAST_POINT;
	            return;
	        }           
    	}     
    }
    
    @Override
    void drawOverlay(Canvas canvas, Paint paint, float offsetX, float offsetY, boolean asMove) {
		// Dropping the bitmap first makes the overlay start in plain-rectangle mode with the dash
		// animation restarted.
		selectionBitmap = null;
    	dashPhase = 0;
		super.drawOverlay(canvas, paint, offsetX, offsetY, asMove);    	
    }

    // Makes sure that minX/minY is less than maxX/maxY.
    void setNormalizedBounds(float x1, float y1, float x2, float y2) {
    	// Equal values take the else branch, with the same result; for example, (100, 0, 20, 50)
    	// gives minX 20, maxX 100, minY 0 and maxY 50.
    	if (x1 < x2) {
    		minX = x1;
    		maxX = x2;
    	} else {
    		minX = x2;
    		maxX = x1;
    	}
    	if (y1 < y2) {
    		minY = y1;
    		maxY = y2;
    	} else {
    		minY = y2;
    		maxY = y1;
    	}
    }
    
    // Cuts the part of the image inside the path out into the selection bitmap.
    // Copies the newly created bitmap from the source image to the snapshot.
    void createSelection(boolean showOverlay) {
    	// Nothing is cut when the path lies wholly off the pane; the rectangle is hidden and a
    	// message is shown instead.
    	if (isOutOfBounds()) {
		     visible = false;
		     selectionBitmap = null;
		     ToastUtil.showToastResource(pane.getContext(), false, R.string.out_of_bounds);
		} else {
	    	// The canvas wraps the active image's cut-out so the increased layer's cut-out is
	    	// drawn over it into the same bitmap; both use the same path and offsets, so their
	    	// sizes match.
	    	Canvas canvas = new Canvas();
			// Crop the bitmap according to the mask.
	        canvas.setBitmap(selectionBitmap = maskBitmap(pane.getActiveImage(), new Path(path), pane.getCurrentPositionXOnPane() , pane.getCurrentPositionYOnPane(), false));
			// Draw the matching part of the increased image on top.
			canvas.drawBitmap(maskBitmap(pane.getActiveIncreased(), new Path(path), pane.getCurrentPositionXOnPane() , pane.getCurrentPositionYOnPane(), false), 0, 0, null);
	        // The image's own pixels are not removed here; eraseSelection does that separately
	        // after calling this.
	        path.computeBounds(bounds2, true);
	        left = bounds2.left;
	        top = bounds2.top;
	        right = bounds2.right;
	        bottom = bounds2.bottom;	        
	        updateHandles();
	        tempPath.reset();
	        tempPath.addRect(left, top, right, bottom, Path.Direction.CW);
	        // Centers the bitmap on the path bounds. Example: bounds 10 to 110 with a bitmap 100
	        // wide give minX = 60 - 50 = 10.
	        minX = (left + right) / 2 - selectionBitmap.getWidth() / 2f;
	        minY = (top + bottom) / 2 - selectionBitmap.getHeight() / 2f;
			// maxX and maxY follow the bitmap, which the padding in maskBitmap makes as large as
			// the path bounds.
			maxX = minX + selectionBitmap.getWidth();
			maxY = minY + selectionBitmap.getHeight();
			// A separate copy, so later scale and rotation steps can resample these untouched
			// pixels while selectionBitmap is replaced.
			sourceBitmap = Bitmap.createBitmap(selectionBitmap);
			// The snapshot shares its object with selectionBitmap rather than copying it.
			snapshotBitmap = selectionBitmap;
			hasSnapshot = true;
			// A fresh selection starts with no collected transformation.
			transformMatrix.reset();
			shapeType = ShapeType.RECT;	        

			// The overlay distance and angle are measured from the top-right handle to the centre
			// of the handle box.
			float hypo = Geometry.distance(handlePoints[5][0], handlePoints[5][1], (handlePoints[0][0] + handlePoints[7][0]) / 2, (handlePoints[0][1] + handlePoints[7][1]) / 2);
			handleOffset = hypo + scale*50;					
			angleDegrees = Geometry.angleDegrees(handlePoints[5][0], handlePoints[5][1], (handlePoints[0][0] + handlePoints[7][0]) / 2, (handlePoints[0][1] + handlePoints[7][1]) / 2);
		    // eraseSelection passes false, so no overlay is positioned for a selection it removes
		    // at once.
		    if (showOverlay) {
		    	activity.positionOverlayForLayer(this, true);
		    }
		}
    }
    
    /**
     * Stores the whole picture as snapshot and source without cutting anything or clearing the
     * image.
     */
    void createSnapshot() {     
    	Canvas canvas = new Canvas();  	
    	// Copies the active image and draws a copy of the increased layer over it, so the snapshot
    	// holds both layers merged while the pane's images stay untouched.
    	Bitmap src = Bitmap.createBitmap(pane.getActiveImage());
		canvas.setBitmap(src);    	
		canvas.drawBitmap(Bitmap.createBitmap(pane.getActiveIncreased()), 0, 0, null);	
        snapshotBitmap = src;
        // The source is its own copy, kept apart from the snapshot object.
        sourceBitmap = Bitmap.createBitmap(snapshotBitmap);
        shapeType = ShapeType.RECT;
        hasSnapshot = true; 
		transformMatrix.reset();
        // Both paths are emptied, so no rectangle remains; restoreSnapshot later builds one the
        // size of the snapshot.
        path.reset();
        tempPath.reset();
    }    
    
    /**
     * Replaces both image layers with their parts inside the path, unless the path lies wholly off
     * the pane.
     */
    void confirmSelection() {
    	if (isOutOfBounds()) {
		     visible = false;
		     selectionBitmap = null;		     
			 ToastUtil.showToastResource(pane.getContext(), false, R.string.out_of_bounds);
		} else {
			// With erase set, no padding is added, so each result is exactly the part of its layer
			// inside the path, clamped to the image.
			Bitmap src = maskBitmap(pane.getActiveImage(), new Path(path), pane.getCurrentPositionXOnPane(), pane.getCurrentPositionYOnPane(), true);
			Bitmap src2 = maskBitmap(pane.getActiveIncreased(), new Path(path), pane.getCurrentPositionXOnPane(), pane.getCurrentPositionYOnPane(), true);
		    pane.setImages(src, src2);
		    visible = false;
			selectionBitmap = null;
			activity.hideOverlay();
	    }
	}
	
	@Override
    float[] getPoints() {
		// The midpoint of the diagonal from corner 0 to corner 7, the centre of the box; for
		// example, corners (0, 0) and (100, 50) give (50, 25).
		float[] result = {(corners[0][0] + corners[7][0]) / 2, (corners[0][1] + corners[7][1]) / 2};
		// Once a patch is cut, the handles rather than the rectangle corners give that centre.
		if (selectionBitmap != null) {
			result[0] = (handlePoints[0][0] + handlePoints[7][0]) / 2;
			result[1] = (handlePoints[0][1] + handlePoints[7][1]) / 2;			
		}
		return result;
	}

	// Erases the pixels inside the current mask.
	void eraseSelection() {  
		if (isOutOfBounds()) {
		     visible = false;
		     selectionBitmap = null;		     
			 ToastUtil.showToastResource(pane.getContext(), false, R.string.out_of_bounds);
		} else {
			Paint paint = new Paint();
			// createSelection runs first so the removed pixels are kept as snapshot and source
			// before the visible selection is dropped below.
			createSelection(false);
	        Canvas canvas = pane.getImageCanvas();
	        paint.setStyle(Paint.Style.FILL);
	        // The path is filled with the pane's background colour, not cleared to transparency,
	        // on the image canvas shifted from pane to image coordinates.
	        paint.setColor(pane.getPaneBackgroundColor());
	        canvas.save();
	        canvas.translate(-pane.getCurrentPositionXOnPane(), -pane.getCurrentPositionYOnPane());	       
			canvas.drawPath(path, paint);
			canvas.restore();
			visible = false;
			selectionBitmap = null;
			pane.invalidate();	
			activity.hideOverlay();
			pane.refreshImageState();
			// The same update task as in commitEdit, run every time here.
			new PaneUpdateTask(pane, pane.findImageInfoByBitmap(pane.getActiveImage()), false).execute();
		}
	}
	
	// Takes the entire picture as the source bitmap and clears the image canvas.
	void captureFullImage() {
    	Canvas canvas = new Canvas();  	
    	// The same merge of both layers as createSnapshot, but the image is then cleared to the
    	// background colour, so the whole picture now lives only in the snapshot and source.
    	Bitmap src = Bitmap.createBitmap(pane.getActiveImage());
		canvas.setBitmap(src);
		canvas.drawBitmap(Bitmap.createBitmap(pane.getActiveIncreased()), 0, 0, null);
		snapshotBitmap = src;
        sourceBitmap = Bitmap.createBitmap(snapshotBitmap);
		pane.getImageCanvas().drawColor(pane.getPaneBackgroundColor());
		shapeType = ShapeType.RECT;
        transformMatrix.reset();
        pane.refreshImageState();
		visible = false;
		selectionBitmap = null;
		pane.invalidate();
		hasSnapshot = true;
		path.reset();
		tempPath.reset();
		new PaneUpdateTask(pane, pane.findImageInfoByBitmap(pane.getActiveImage()), false).execute();		
		activity.hideOverlay();
	}
	
	// Computes the outline of the image area that lies outside the current path.
	Path getOutlinePath() {
		Region imageRegion = new Region();
		// The image rectangle in pane coordinates; a Region's right and bottom edges are exclusive.
		imageRegion.set((int) pane.getCurrentPositionXOnPane(), 
				    (int) pane.getCurrentPositionYOnPane(), 
				    (int) pane.getCurrentPositionXOnPane() + pane.getActiveImage().getWidth(), 
				    (int) pane.getCurrentPositionYOnPane() + pane.getActiveImage().getHeight()
		);
		Region pathRegion = new Region();
		path.computeBounds(bounds2, true);
		// Region.setPath needs a clip region; the path's own integer bounds serve, so the whole
		// path is converted apart from truncated edges.
		pathRegion.setPath(path, new Region((int) bounds2.left, (int) bounds2.top, (int) bounds2.right, (int) bounds2.bottom));
		// DIFFERENCE leaves the part of the image not covered by the path; an empty path leaves
		// the whole image rectangle.
		imageRegion.op(pathRegion, Region.Op.DIFFERENCE);
		return imageRegion.getBoundaryPath();		
	}
	
	/**
	 * Returns the live path object, so a caller's changes to it act on this tool.
	 */
	Path getPath2() {
		return path;
	}
	
	// Sets the handlePoints at all corners and in the middles of the sides.
	void updateHandles() {
		// Reads the inherited left, top, right and bottom, so callers set those first. Layout: 0
		// top-left, 1 left middle, 2 bottom-left, 3 top middle, 4 bottom middle, 5 top-right, 6
		// right middle, 7 bottom-right. The values are not sorted, so if left exceeds right the
		// left handles sit on the right.
		handlePoints[0][0] = left;
		handlePoints[0][1] = top;
		handlePoints[1][0] = left;
		handlePoints[1][1] = (top + bottom) / 2;
		handlePoints[2][0] = left;
		handlePoints[2][1] = bottom;
		handlePoints[3][0] = (left + right) / 2;
		handlePoints[3][1] = top;
		handlePoints[4][0] = (left + right) / 2;
		handlePoints[4][1] = bottom;
		handlePoints[5][0] = right;
		handlePoints[5][1] = top;
		handlePoints[6][0] = right;
		handlePoints[6][1] = (top + bottom) / 2;
		handlePoints[7][0] = right;
		handlePoints[7][1] = bottom;			
	}
	
	/**
	 * Mirrors a cut selection horizontally when mirror is true, otherwise vertically; before a
	 * cut, the parent handles it.
	 */
	@SuppressLint("ObsoleteSdkInt")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	void drawMirrored(Canvas canvas, boolean mirror, Paint paint) {	    
        if (selectionBitmap == null) {
        	super.drawMirrored(canvas, mirror, paint);
        } else {
			Matrix matrix = new Matrix();
			matrix.reset();        
	        if (mirror) {
		        // The bitmap and path flip about the box centre, so the patch stays in place; for
		        // example, a box from 0 to 100 flips about x = 50.
		        matrix.preScale(-1, 1, (left + right) / 2, (top + bottom) / 2);
		        // transformMatrix gets the same flip without a pivot, because createBitmap fits
		        // transformed pixels into a new bitmap starting at its origin, so translation
		        // makes no difference there.
		        transformMatrix.postScale(-1, 1);	        	
	        } else {
		        matrix.preScale(1, -1, (left + right) / 2, (top + bottom) / 2);
		        transformMatrix.postScale(1, -1);
	        }
	        // Unlike scaling and rotation, the mirror is applied to the current bitmap directly;
	        // tempPath stays as it is because flipping about its centre maps the box onto itself.
	        selectionBitmap = Bitmap.createBitmap(selectionBitmap, 0, 0, selectionBitmap.getWidth(), selectionBitmap.getHeight(), matrix, true);
	    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	    		selectionBitmap.setHasAlpha(true);
	    	}        
	        snapshotBitmap = selectionBitmap;
	        path.transform(matrix);
	        drawShapeAndHandles(canvas, paint);
        }
	}	
	
	void drawToImage(Bitmap patch, int leftOffset, int topOffset) {
		Canvas canvas = pane.getImageCanvas();
        canvas.save();
        // Shifts by the image's position on the pane so callers can pass pane coordinates; save
        // and restore keep the shift off later drawing on the shared canvas.
        canvas.translate(-pane.getCurrentPositionXOnPane(), -pane.getCurrentPositionYOnPane());     
		canvas.drawBitmap(patch, leftOffset, topOffset, null);
		canvas.restore();
	}
	
	// Reverts the snapshot bitmap so that the selection bitmap equals the snapshot.
	void restoreSnapshot() {
		// Without a snapshot, nothing happens.
		if (hasSnapshot) {
			selectionBitmap = snapshotBitmap;
	        // A fresh source copy and a reset transformMatrix make later steps treat the restored
	        // patch as untransformed.
	        sourceBitmap = Bitmap.createBitmap(selectionBitmap);
	        transformMatrix.reset();	        
			path.reset();
			// Places the restored patch at the pane origin.
			path.addRect(0, 0, selectionBitmap.getWidth(), selectionBitmap.getHeight(), Path.Direction.CW);
	        tempPath = new Path(path);			
			path.computeBounds(bounds2, true);
			left = bounds2.left;
			right = bounds2.right;
			top = bounds2.top;
			bottom = bounds2.bottom;	        
			// For a width of 100: left 0, right 100, minX = 50 - 50 = 0.
			minX = (left + right) / 2 - selectionBitmap.getWidth() / 2f;
			minY = (top + bottom) / 2 - selectionBitmap.getHeight() / 2f;
			maxX = minX + selectionBitmap.getWidth();
			maxY = minY + selectionBitmap.getHeight();
			// resetCorners and updateHandles rebuild the rectangle and the handle positions around
			// the new bounds.
			resetCorners();
	        updateHandles();
	        visible = true;
			dirty = true;
	        pane.refreshImageState();
			pane.invalidate();
			dashPhase = 0;					
			// Restores normal append mode and the default active corner, 5 (top-right), with
			// extremeEdge MAX_X, before the overlay is measured and positioned.
			pane.getAppendHandler().setAppendMode(AppendPathHandler.AppendMode.APPEND_NORMAL);
		    activeIndex = 5;
	        extremeEdge = ExtremeEdge.MAX_X;
			float hypo = Geometry.distance(handlePoints[5][0], handlePoints[5][1], getPoints()[0], getPoints()[1]);
	        handleOffset = hypo + scale * 50;					
	        angleDegrees = Geometry.angleDegrees(handlePoints[5][0], handlePoints[5][1], getPoints()[0], getPoints()[1]);
			activity.positionOverlayForLayer(this, true);	      
		}
	}
	
	/**
	 * Adopts the given bitmap as the new selection at the pane origin, with the same setup as
	 * restoreSnapshot. The bitmap itself becomes both selection and snapshot, and only the source
	 * is a copy.
	 */
	void setSelectionBitmap(Bitmap src) {
        selectionBitmap = src;
		snapshotBitmap = selectionBitmap;
		sourceBitmap = Bitmap.createBitmap(selectionBitmap);
		shapeType = ShapeType.RECT;
		hasSnapshot = true;
		transformMatrix.reset();
        left = 0;
        right = selectionBitmap.getWidth();
        top = 0;
        bottom = selectionBitmap.getHeight();
        minX = 0;
        minY = 0;
        maxX = selectionBitmap.getWidth();
        maxY = selectionBitmap.getHeight();
        resetCorners();
        updateHandles();
        path.reset();
        // The path is exactly the bitmap's rectangle at (0, 0).
        path.addRect(minX, minY, maxX, maxY, Path.Direction.CW);
        tempPath = new Path(path);
        visible = true;
        dirty = true;
        pane.refreshImageState();
		pane.invalidate();
		dashPhase = 0;					
		pane.getAppendHandler().setAppendMode(AppendPathHandler.AppendMode.APPEND_NORMAL);
		activeIndex = 5;
        extremeEdge = ExtremeEdge.MAX_X;
		float hypo = Geometry.distance(handlePoints[5][0], handlePoints[5][1], getPoints()[0], getPoints()[1]);
        handleOffset = hypo + scale * 50;					
        angleDegrees = Geometry.angleDegrees(handlePoints[5][0], handlePoints[5][1], getPoints()[0], getPoints()[1]);
		activity.positionOverlayForLayer(this, true);
	}
	
	Bitmap cropToRect(Bitmap bitmap, RectF rect) {
		// Centres a box of the rect's size plus one pixel inside the bitmap; for example, a bitmap
		// 142 wide and a rect from 10 to 109 give width 100 and x = (142 - 100) / 2 = 21.
		int x = (int)(bitmap.getWidth() - (rect.right - rect.left + 1)) / 2;
		int y = (int)(bitmap.getHeight() - (rect.bottom - rect.top + 1)) / 2;
		int width = (int) (rect.right - rect.left + 1);
		int height = (int) (rect.bottom - rect.top + 1);
		// If the box does not fit inside the bitmap, the bitmap is returned unchanged.
		if ((x < 0) || (y < 0) || (x + width > bitmap.getWidth()) || (y + height > bitmap.getHeight())) {
			return bitmap;
		} else {
			return Bitmap.createBitmap(bitmap, x, y, width, height);	
		}		
	}
	
	/**
	 * Inverts the selection and hands the result to one of the pane's path handlers.
	 */
	void applyPathMode() {				
	    // With no visible selection the path is emptied first, so the outline below covers the
	    // whole image.
	    if (!visible) {
		   path.reset();
	    }
	    Path path2 = new Path();
	    // The new path is the image area outside the old path.
	    path2.addPath(getOutlinePath());
	    path = path2;               
	    visible = false;			
	    selectionBitmap = null;
		rectAction = RectAction.RECT_NONE;
	    // In normal append mode the inverted path goes to the reverse handler; otherwise the
	    // append handler takes it and the pane's handle is ended, and the draw mode changes to
	    // match.
	    if (pane.getAppendHandler().getAppendMode() == AppendPathHandler.AppendMode.APPEND_NORMAL) {
			pane.getReverseHandler().startPath(this, path);
			pane.setDrawMode(PaneView.DrawMode.REVERSE_SELECT_MODE);
	    } else {
		    pane.getAppendHandler().startWithPath(path, this);
		    pane.endHandle(false);
		    pane.setDrawMode(PaneView.DrawMode.APPEND_SELECT_MODE);
	    }
	    pane.invalidate();
	}
	
	// Sets the rotation center when we first enter the transformation mode.
	void updateRotationCenter() {
		// Only a cut selection has handlePoints to measure from.
		if (selectionBitmap != null) {
			float hypo = Geometry.distance(handlePoints[5][0], handlePoints[5][1], (handlePoints[0][0] + handlePoints[7][0]) / 2, (handlePoints[0][1] + handlePoints[7][1]) / 2);
			handleOffset = hypo + scale * 50;					
			angleDegrees = Geometry.angleDegrees(handlePoints[5][0], handlePoints[5][1], (handlePoints[0][0] + handlePoints[7][0]) / 2, (handlePoints[0][1] + handlePoints[7][1]) / 2);
			activity.positionOverlayForLayer(this, false);
	    }
	}
	
	// Draws the selection bitmap rotated around the axis and updates the 
	// corners and sides for future transformations after the mouse-up.
	@SuppressLint("ObsoleteSdkInt")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	void drawRotated(Canvas canvas, double angle, Paint paint, DrawAction action) {   
		// Angles above a full turn are not applied; the shape is only redrawn and the rotation
		// centre measured again.
		if (angle > Math.PI * 2) {
			drawShapeAndHandles(canvas, paint);
			updateRotationCenter();
		} else {
	        if (selectionBitmap == null) {
	        	super.drawRotated(canvas, angle, paint, action);
	        } else {
	        	Matrix rotateMatrix = new Matrix();
	            rotateMatrix.reset();
	            // Convert to degrees.
				float degrees = (float) (angle / Math.PI * 180);
	            // Rotates about the centre of the handle box, the same point that getPoints
	            // returns.
	            rotateMatrix.setRotate(degrees, (handlePoints[0][0] + handlePoints[7][0]) / 2, (handlePoints[0][1] + handlePoints[7][1]) / 2);
				// Each call's angle is applied to the path and added to transformMatrix, so
				// successive calls add up.
				path.transform(rotateMatrix);
				path.computeBounds(bounds2, true);            
		        setNormalizedBounds(left = bounds2.left, top = bounds2.top, right = bounds2.right, bottom = bounds2.bottom);
				tempPath.reset();
				// tempPath becomes the axis-aligned box around the rotated path, so the handles
				// stay on an unrotated box that grows and shrinks with the angle.
				tempPath.addRect(bounds2.left, bounds2.top, bounds2.right, bounds2.bottom, Path.Direction.CW);				
	    		updateHandles();
				transformMatrix.postRotate(degrees);	
				// Rebuilt from sourceBitmap with the total transformation, then trimmed by
				// cropToRect to the rotated path's box around its centre.
				selectionBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), transformMatrix, true);
				selectionBitmap = cropToRect(selectionBitmap, bounds2);
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    		selectionBitmap.setHasAlpha(true);
		    	}				
				snapshotBitmap = selectionBitmap;
		        minX = (left + right) / 2 - selectionBitmap.getWidth() / 2f;
		        minY = (top + bottom) / 2 - selectionBitmap.getHeight() / 2f;				
		        drawShapeAndHandles(canvas, paint);
		        float newAngle;
				if (action == DrawAction.ROTATE_ANY_ANGLE) {
					// Adds this step's angle in degrees, wrapped into 0 to 360, to the stored
					// angle; for example, -π/6 gives (-30 + 360) % 360 = 330.
					newAngle = (float)( (angleDegrees + (angle * 180 / Math.PI + 360) % 360 ));
				} else {
					// Other actions reset to the top-right handle and measure the angle afresh
					// from it to the box centre.
					activeIndex = 5;
			        extremeEdge = ExtremeEdge.MAX_X;
				    float hypo = Geometry.distance(handlePoints[5][0], handlePoints[5][1], getPoints()[0], getPoints()[1]);
			        handleOffset = hypo + scale * 50;
					newAngle = Geometry.angleDegrees(handlePoints[5][0], handlePoints[5][1], getPoints()[0], getPoints()[1]);		        
				}
				angleDegrees = newAngle;
				activity.positionOverlayForLayer(this, false);
		    }
		}
	}
	
	// Determines whether the path lies entirely outside the pane.
	boolean isOutOfBounds() {
		// A local RectF shadows the field, so this check leaves bounds2 alone.
		RectF bounds2 = new RectF(); 
		path.computeBounds(bounds2, true);
		// True only when the path lies wholly past one side. For example, on a pane 500 wide, left
		// 520 and right 600 give true, while left 480 and right 600 overlap and give false; a
		// right edge exactly at 0 still counts as outside.
		if ((bounds2.left < 0 && bounds2.right <= 0) || (bounds2.top < 0 && bounds2.bottom <= 0)
				|| (bounds2.left > pane.getWidth() - 1 && bounds2.right > pane.getWidth() - 1) || 
				(bounds2.top > pane.getHeight() - 1 && bounds2.bottom > pane.getHeight() - 1)) {
				return true;
		} else {
			return false;
		}		
	}	
	
	@Override
	void handleDrawEvent(Canvas canvas, DrawAction action, float x, float y, Paint paint) {
		// In right-hand mode with normal appending, this class handles only these two actions
		// itself and passes nothing to the parent.
		if (activity.isRightHandMode() && (pane.getAppendHandler().getAppendMode() == AppendPathHandler.AppendMode.APPEND_NORMAL)) {
			if (action == DrawAction.DRAW_REGION_BY_NUMBER) {
				// Finishes creating the rectangle at the event point, then resets the rotation to
				// 0.
				onRelease();
				visible = true; 
				finishCreate(canvas, paint, x, y, true);			
				rotation = 0;						
			} else if (action == DrawAction.POINTER_UP) {
				activity.showDialog(16);
			}			
		} else {
			super.handleDrawEvent(canvas, action, x, y, paint);
		}
	}
}
