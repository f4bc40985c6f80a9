/*
 * Saves an image slot's merged bitmap to disk on a background thread and records the result in the
 * slot's undo stack. configure must run before execute, because onPreExecute reads the slot. For a
 * modified slot, onPreExecute marks it saved, merges its preview into the image and captures the
 * bitmap and source path. doInBackground chooses the output path and writes the file.
 * onPostExecute then asks the media scanner to index the file or shows a failure toast, and always
 * ends by refreshing the pane.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

class BitmapSaveTask extends LoadingTask {
    @SuppressLint("StaticFieldLeak")
    PaneView pane;
    boolean refreshPane;
    String sourcePath;
    String savedPath;
    Bitmap bitmap;
    ImageSlot imageSlot;
    BaseTool handler;
    boolean success;


    BitmapSaveTask(PaneView pane) {
        super(pane.getContext());
        this.pane = pane;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (success && savedPath != null) {
            Uri contentUri = Uri.fromFile(new File(savedPath));
            // Any thumbnail row stored for this path is removed before the scan broadcast, so the
            // gallery does not keep showing the old picture.
            long id = MediaStoreUtils.queryImageId(context.getContentResolver(), savedPath);
            MediaStoreUtils.deleteThumbnail(context.getContentResolver(), id);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
            context.sendBroadcast(intent);
        } else {
            if (!success) {
                // On API 19 and later, a failure for a source outside primary external storage
                // gets its own message; any other failure gets the generic one.
                String storageRoot = Environment.getExternalStorageDirectory().toString();
                if (Build.VERSION.SDK_INT >= 19 && imageSlot.getSourcePath() != null
                        && !imageSlot.getSourcePath().startsWith(storageRoot)) {
                    ToastUtil.
                        showToastResource(context, false, R.string.message_files_outside_storage);
                } else {
                    ToastUtil.
                        showToastResource(context, false, R.string.message_saving_failed);
                }
            }
        }
        refreshPane();
    }

    @Override
    protected Void doInBackground(Void... voids) {

        if (sourcePath != null) {
            savedPath = FileUtils.withImageExtension(sourcePath);
        }
        if (bitmap != null && sourcePath != null && !success) {
            // A slot not marked loaded is written to a separate file rather than over its source:
            // its display name if one is set, otherwise a newly built name.
            if (!imageSlot.isLoaded()) {
                int delimiter = sourcePath.lastIndexOf(".");
                // This assumes sourcePath contains a dot; with none, delimiter is -1 and substring
                // throws.
                String pathWithoutExtension = sourcePath.substring(0, delimiter);
                if (imageSlot.getDisplayName() != null) {
                    new File(imageSlot.getDisplayName()).delete();
                    long id = MediaStoreUtils.queryImageId(context.getContentResolver(), imageSlot.getDisplayName());
                    MediaStoreUtils.deleteThumbnail(context.getContentResolver(), id);
                    savedPath = imageSlot.getDisplayName();

                } else {
                    // For example, sourcePath /a/pic.jpg at millis 12345 gives /a/pic-12345, and
                    // then /a/pic-12345.jpg before withImageExtension. The name is stored as the
                    // display name, so later saves reuse that file.
                    savedPath = pathWithoutExtension + "-" + System.currentTimeMillis();
                    savedPath = FileUtils.withImageExtension(savedPath + sourcePath.substring(delimiter));
                    imageSlot.setDisplayName(savedPath);
                }
            }
            success = FileUtils.saveBitmap(savedPath, 100, bitmap);
            // Preview and image snapshots are written and pushed with the current tool and
            // position whatever the write returned, so the saved state becomes a new undo step.
            String previewSnapshot = imageSlot.getUndoStack().saveSnapshot(imageSlot.getPreview());
            String imageSnapshot = imageSlot.getUndoStack().saveSnapshot(imageSlot.getImage());
            imageSlot.getUndoStack().push(handler, imageSlot.getPosX(), imageSlot.getPosY(),
                previewSnapshot, imageSnapshot);

        }

        return null;
    }

    void refreshPane() {
        if (refreshPane) {
            // The slot that owns the active bitmap is finished before the pane is redrawn.
            pane.finishImage(pane.findImageInfoByBitmap(pane.getActiveImage()));
        }
        pane.invalidate();
    }

    void configure(boolean refreshCurrentPane, ImageSlot imageInfo, Uri imageUri) {
        refreshPane = refreshCurrentPane;
        imageSlot = imageInfo;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        handler = pane.getCurrentHandler();
        // Only slots reporting isModified are written; otherwise success is preset to true, which
        // skips the write and the error toast.
        if (imageSlot.isModified()) {
            imageSlot.setSaved(true);
            pane.mergePreviewIntoImage(imageSlot);
            bitmap = imageSlot.getImage();
            sourcePath = imageSlot.getSourcePath();
        } else {
            success = true;
        }

    }
}
