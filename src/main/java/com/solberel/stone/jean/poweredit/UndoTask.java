/*
 * Performs one undo step in doInBackground: it finds the image info that owns the pane's active
 * bitmap and calls undo on that info's stack. The pre- and post-execute overrides only delegate to
 * LoadingTask.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;

/**
 * Background task of the Undo button: takes the active image back one edit.
 */
class UndoTask extends LoadingTask {
    @SuppressLint("StaticFieldLeak")
    private final PaneView pane;

    UndoTask(PaneView pane) {
        super(pane.getContext());
        this.pane = pane;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // UndoStack.undo steps toward older entries
        pane.findImageInfoByBitmap(pane.getActiveImage()).getUndoStack().undo();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
