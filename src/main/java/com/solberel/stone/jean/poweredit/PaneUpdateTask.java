/*
 * Records an undo step for an image slot as a loading task. The current handler is captured in
 * onPreExecute; doInBackground then saves a preview snapshot, saves or reuses the full-image path,
 * and pushes both with the slot position.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;

class PaneUpdateTask extends LoadingTask {
    private BaseTool handler;
    @SuppressLint({"StaticFieldLeak"})
    protected PaneView pane;
    ImageSlot slot;
    String previewPath;
    String imagePath;
    private final boolean saveImage;

    PaneUpdateTask(PaneView paneView, ImageSlot imageSlot, boolean saveImage) {
        super(paneView.getContext());
        this.pane = paneView;
        this.slot = imageSlot;
        this.saveImage = saveImage;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The preview snapshot is saved on every run, whatever saveImage says.
        this.previewPath = this.slot.getUndoStack().saveSnapshot(this.slot.getPreview());
        // When saveImage is false, the full image is not encoded and the current entry's image
        // path is stored instead.
        this.imagePath = saveImage ? this.slot.getUndoStack().saveSnapshot(slot.getImage())
                : this.slot.getUndoStack().currentEntry().imagePath;
        this.slot.getUndoStack().push(this.handler, this.slot.getPosX(), this.slot.getPosY(), this.previewPath,
                this.imagePath);
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Captured here because doInBackground reads it for the push; if this did not run first,
        // the field would still be null when pushed.
        this.handler = this.pane.getCurrentHandler();
    }
}
