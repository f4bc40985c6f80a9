/*
 * Exports the active image, flattened with its drawing layer, to a file or content URI in the
 * background. onPreExecute composites both bitmaps on the UI thread. doInBackground writes the
 * result at the given quality. onPostExecute asks the media scanner to index the URI unless
 * skipScan is set, or shows a failure toast when the write failed.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.util.Objects;

class ImageExportTask extends LoadingTask implements MediaScannerConnection.OnScanCompletedListener {
    Canvas canvas = new Canvas();

    @SuppressLint("StaticFieldLeak")
    protected PaneView pane;

    Bitmap bitmap;

    private final Uri uri;
    int quality;
    boolean success;
    boolean skipScan;

    ImageExportTask(PaneView pane, Uri uri, int quality, boolean skipScan) {
        super(pane.getContext());
        this.pane = pane;
        this.uri = uri;
        this.quality = quality;
        this.skipScan = skipScan;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        if (success) {
            if (!skipScan) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                context.sendBroadcast(intent);
            }
        } else {
            String storageRoot = Environment.getExternalStorageDirectory().toString();
            // requireNonNull throws if the URI has no path.
            if (Build.VERSION.SDK_INT >= 19 && !Objects.requireNonNull(uri.getPath()).
                    startsWith(storageRoot)) {
                ToastUtil.
                        showToastResource(context, false, R.string.message_files_outside_storage);
            } else {
                ToastUtil.
                        showToastResource(context, false, R.string.message_saving_failed);
            }
        }
        super.onPostExecute(aVoid);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected Void doInBackground(Void... voids) {
        if (bitmap != null && uri != null) {
            if (FileUtils.isFileUri(uri)) {
                // A file URI is written straight to its path. Any other URI goes through the
                // content resolver, with the compression format chosen from the URI's display
                // name.
                success = FileUtils.saveBitmap(uri.getPath(), quality, bitmap);
            } else {
                success = FileUtils.writeBitmapToUri(
                        context.getContentResolver(), uri,
                        FileUtils.compressFormatFor(
                                FileUtils.queryDisplayName(context.getContentResolver(), uri)), quality, bitmap
                );
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Bitmap image = pane.getActiveImage();
        Bitmap drawing = pane.getActiveIncreased();

        // A new transparent bitmap receives the composite, so neither source is changed. The
        // bitmap is sized from the image, and the drawing is painted second so it lands on top.
        bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        canvas.setBitmap(bitmap);
        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawBitmap(drawing, 0, 0, null);
    }


    @Override
    public void onScanCompleted(String path, Uri uri) {

    }



}
