package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;

/**
 * Background task that flattens the edit stack of the active image.
 */
class ApplyEditTask extends LoadingTask {
    @SuppressLint("StaticFieldLeak")
    private final PaneView pane;

    ApplyEditTask(PaneView pane) {
        super(pane.getContext());
        this.pane = pane;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // flatten the edits of the active image
        pane.findImageInfoByBitmap(pane.getActiveImage()).getEditor().redo();
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
