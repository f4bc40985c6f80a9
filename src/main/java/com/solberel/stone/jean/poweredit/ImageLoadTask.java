/*
 * Loads an image from a content Uri off the UI thread. onPreExecute shows a progress dialog,
 * doInBackground reads the file size and EXIF rotation and then calls decodeImage, and
 * onPostExecute hands the bitmap to the pane either as the active image or as a selection.
 * decodeImage picks a sample size by scale mode, rotates the bitmap, optionally shrinks it to the
 * view and returns a mutable ARGB_8888 copy. imageWidth, imageHeight, rotated and rotation are
 * written in doInBackground, and they must be set before decodeImage and onPostExecute read them.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

@SuppressLint("StaticFieldLeak")
class ImageLoadTask extends AsyncTask<Void, Integer, Bitmap> {

	private ProgressDialog progressDialog;

	// Image size in pixels, and whether an EXIF rotation value is interpreted
	private int imageWidth;
	/**
	 * Both hold the undecoded file size, not the size of the sampled bitmap, with width and height
	 * already swapped for a 90 or 270 degree orientation.
	 */
	private int imageHeight;
	private boolean rotated;

    private final PaneView pane;
	private final boolean selectMode;
    private final ImageSlot document;
	private ScaleMode scaleMode;
	private final Uri uri;
	private final Context context;
	/**
	 * Starts as identity, and doInBackground sets it to the EXIF angle only when that angle is
	 * nonzero.
	 */
	private final Matrix rotation;

	/**
	 * FIT_SCREEN samples towards the view size and then scales down to fit it, while MAX_SIZE only
	 * samples down to the pane's maximum bitmap size.
	 */
	enum ScaleMode {FIT_SCREEN, MAX_SIZE}

    public ImageLoadTask(PaneView pane, boolean selectMode, ImageSlot document, Uri uri, String normalizedPath, ScaleMode scaleMode) {
		this.pane = pane;
		this.selectMode = selectMode;
		this.document = document;
		this.scaleMode = scaleMode;
		this.uri = uri;
		this.context = pane.getContext();

        rotation = new Matrix();
        rotation.reset();

        // Select mode always loads at view size, overriding the mode that was passed.
        if (selectMode == true )
            this.scaleMode = ScaleMode.FIT_SCREEN;
	}

    /**
     * Returns the smallest integer reduction that fits the bounds-only size into the pane's
     * maximum bitmap size, comparing against the rotated width and height.
     */
    private int computeMaxSampleSize(ContentResolver cr, Uri uri) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        ParcelFileDescriptor fdesc = null;

        try {
            fdesc = cr.openFileDescriptor( uri, "r");
            BitmapFactory.decodeFileDescriptor( fdesc.getFileDescriptor(), null, options);
        }
        catch (java.io.FileNotFoundException fnfe) {
        }

        // Closing is a separate step so the descriptor is released even when decoding failed; a
        // failed open leaves it null.
        try {
            if ( fdesc != null ) {
                fdesc.close();
            }
        } catch (IOException ofe) {}

        // Returns in pixels
        int maxWidth = pane.getBitmapMaxWidth();
        int maxHeight = pane.getBitmapMaxHeight();

        int targetwidth;
        int targetheight;
        int paintedViewScale;

        if (BitmapUtils.getExifRotation(cr, uri) % 180 != 0) {
            // Rotated by 90 or 270 degrees: width and height swap
            targetwidth = options.outHeight;
            targetheight = options.outWidth;

        } else {
            targetwidth = options.outWidth;
            targetheight = options.outHeight;
        }

        // Smallest sample size that fits the image into maxWidth and maxHeight
        if (targetwidth > maxWidth || targetheight > maxHeight) {

            // Each branch takes the ceiling of one dimension's ratio, or of the larger ratio when
            // both overflow. For example, 5000 x 3000 against 2048 x 2048 compares 2.44 with 1.46,
            // and 5000 / 2048 leaves a remainder, so the result is 1 + 2 = 3.
            if (targetwidth > maxWidth && targetheight <= maxHeight) {

                if (targetwidth % maxWidth > 0) {
                    paintedViewScale = 1 + targetwidth / maxWidth;
                } else {
                    paintedViewScale = targetwidth / maxWidth;
                }

            } else if (targetwidth <= maxWidth) {

                if (targetheight % maxHeight > 0) {
                    paintedViewScale = 1 + targetheight / maxHeight;
                } else {
                    paintedViewScale = targetheight / maxHeight;
                }

            } else if (targetwidth / (float) maxWidth > targetheight / (float) maxHeight) {

                if (targetwidth % maxWidth > 0) {
                    paintedViewScale = 1 + targetwidth / maxWidth;
                } else {
                    paintedViewScale = targetwidth / maxWidth;
                }

            } else {

                if (targetheight % maxHeight > 0) {
                    paintedViewScale = 1 + targetheight / maxHeight;
                } else {
                    paintedViewScale = targetheight / maxHeight;
                }
            }
        } else {
            paintedViewScale = 1;
        }

        return paintedViewScale;
    }

    /**
     * Works like computeMaxSampleSize but against the view size and with floor division, so the
     * decoded bitmap can stay larger than the view; decodeImage then shrinks it with scaleToView.
     */
    private int computeFitSampleSize(ContentResolver cr, Uri uri) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        ParcelFileDescriptor fdesc = null;
        int paintedViewScale = 1;

        options.inJustDecodeBounds = true;

        try {
            fdesc = cr.openFileDescriptor( uri, "r");
            BitmapFactory.decodeFileDescriptor( fdesc.getFileDescriptor(), null, options);
        }
        catch (FileNotFoundException fnfe) {
        }

        try {
            if ( fdesc != null ) {
                fdesc.close();
            }
        } catch (IOException ofe) {}

        int targetViewWidth;
        int targetViewHeight;
        int targetFileWidth;
        int targetFileHeight;

        // Rotated by 90 or 270 degrees: width and height swap
        if (BitmapUtils.getExifRotation(cr, uri) % 180 != 0) {
            targetFileWidth = options.outHeight;
            targetFileHeight = options.outWidth;
        } else {
            targetFileWidth = options.outWidth;
            targetFileHeight = options.outHeight;
        }

        targetViewWidth = pane.getViewWidth();
        targetViewHeight = pane.getViewHeight();

        // Sample size by which the image is reduced towards the view size
        if (targetFileWidth > targetViewWidth || targetFileHeight > targetViewHeight) {
            if (targetFileWidth > targetViewWidth && targetFileHeight <= targetViewHeight) {
                paintedViewScale = targetFileWidth / targetViewWidth;
            } else if (targetFileWidth <= targetViewWidth) {
                paintedViewScale = targetFileHeight / targetViewHeight;
            } else if (targetFileWidth / (float) targetViewWidth > targetFileHeight / (float) targetViewHeight) {
                paintedViewScale = targetFileWidth / targetViewWidth;
            } else {
                paintedViewScale = targetFileHeight / targetViewHeight;
            }
        }
        return paintedViewScale;
    }

	// Scales the image so that it fits into the view, keeping its aspect ratio
	private Bitmap scaleToView(Bitmap srcImage) {
		// Divides both sides by the larger of the two ratios. A 2000 x 1000 bitmap in a 1000 x
		// 1000 view has ratios 2 and 1, so it becomes 1000 x 500.
		float widthRatio = (float) srcImage.getWidth() / pane.getViewWidth();
		float heightRatio = (float) srcImage.getHeight() / pane.getViewHeight();
		return widthRatio > heightRatio
				? Bitmap.createScaledBitmap(srcImage, pane.getViewWidth(), (int) (srcImage.getHeight() / widthRatio), true)
				: Bitmap.createScaledBitmap(srcImage, (int) (srcImage.getWidth() / heightRatio), pane.getViewHeight(), true);
	}

	private Bitmap decodeImage( ContentResolver cr, Uri... uri) {

		BitmapFactory.Options options = new BitmapFactory.Options();

        // The sample size is computed from the file's rotated size, which matches the orientation
        // the bitmap has after the rotation step below.
        options.inSampleSize = scaleMode == ScaleMode.FIT_SCREEN ? computeFitSampleSize(cr, uri[0]) : computeMaxSampleSize(cr, uri[0]);

	    Bitmap bitmap = null;
        ParcelFileDescriptor fdesc = null;

        try {
            fdesc = cr.openFileDescriptor( uri[0], "r");
            bitmap = BitmapFactory.decodeFileDescriptor( fdesc.getFileDescriptor(), null, options);
        }
        catch (FileNotFoundException fnfe) {}

        try {
            if ( fdesc != null ) {
                fdesc.close();
            }
        } catch (IOException ofe) {}

        // A null result reaches onPostExecute, which shows the load failure message.
        if ( bitmap == null ) {
            return null;
        }

        if ( ! rotation.isIdentity() ) {
            bitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true);
        }

        // The test uses the file dimensions set in doInBackground, so the shrink applies whenever
        // the full-size image exceeds the view in either direction.
        if ( scaleMode == ScaleMode.FIT_SCREEN && ( imageWidth > pane.getViewWidth() || imageHeight > pane.getViewHeight() ) ) {
            bitmap = scaleToView(bitmap);
        }
        // copy with true yields a mutable ARGB_8888 bitmap regardless of the configuration the
        // decoder chose.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

	// Passes back the loaded image, and information derived from it
	@Override
	protected Bitmap doInBackground(Void... params) {
        // A bounds-only decode reads the file size without allocating pixels, and a missing file
        // returns null at once.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ParcelFileDescriptor fdesc;

        try {
            fdesc = context.getContentResolver().openFileDescriptor(uri, "r");
            BitmapFactory.decodeFileDescriptor(fdesc.getFileDescriptor(), null, options);
        }  catch (FileNotFoundException fnfe) {
		    return null;
	    }

        try {
            if ( fdesc != null ) {
                fdesc.close();
            }
        } catch (IOException ofe) {}

        final int orientation = BitmapUtils.getExifRotation( context.getContentResolver(), uri);

        // Any nonzero orientation, including 180, marks the image as rotated.
        if ( orientation != 0 ) {
            rotated = true;
        }

        if ( orientation % 180 == 0 ) {
            // Orientation changed by 0 or 180 =>
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        } else {
            // Orientation changed -90 or 90 =>
            imageWidth = options.outHeight;
            imageHeight = options.outWidth;
        }

        if (rotated) {
            rotation.setRotate(orientation);
        }
        return decodeImage(context.getContentResolver(), uri);
	}

	@Override
	protected void onPostExecute(Bitmap image) {

        // The dialog opened in onPreExecute is closed first, before either mode is handled.
        progressDialog.dismiss();

        // Normal operation continuing with Main Activity
        if (!selectMode) {

            if ( image != null ) {

                pane.setActiveImage(image);
                document.setSourcePath(uri.getPath() );
                document.setLoaded(false);
                // Each loaded image takes the pane's current info id, and the counter is then
                // advanced so the next load gets a new one.
                document.setIndex(pane.getCurrentImageInfoId());
                pane.incrementImageInfoId();

                pane.applyImageInfo(document, imageWidth, imageHeight, rotated);

                // In MAX_SIZE mode no scaling to the view is done, so a large image reaches this
                // check.
                if ( image.getWidth() > pane.getViewWidth() || image.getHeight() > pane.getViewHeight()) {
                    ToastUtil.showToastResource(pane.getContext(), true, R.string.message_scaled_down);
                }

                ((HostActivity)pane.getContext()).setToolButtonsEnabled(true);
                ((HostActivity)pane.getContext()).setTopButtonsEnabled(true);

                pane.invalidate();
                pane.setLoadTask(null);
                return;
            }
        } else { // Select tool
            if ( image != null ) {
	            pane.endHandle(false);
	            pane.getSelectHandler().setSelectionBitmap(image);
                pane.setDrawMode(PaneView.DrawMode.SELECT_MODE);
                pane.invalidate();
                pane.setLoadTask(null);
                return;
            }
        }
        // Reached when the image is null in either mode.
        ToastUtil.showToastResource(pane.getContext(), false, R.string.cannot_load_image);
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. The dialog is neither cancelable nor
        // dismissed by outside touches.
        progressDialog = ProgressDialog.showProgress(pane.getContext(), false, null, null);
    }
}
