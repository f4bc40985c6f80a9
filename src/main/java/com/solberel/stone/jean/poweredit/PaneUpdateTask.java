package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;

class PaneUpdateTask extends LoadingTask {
    private BaseTool handler;
    @SuppressLint({"StaticFieldLeak"})
    protected PaneView pane;
    ImageSlot request;
    String firstLabel;
    String secondLabel;
    private final boolean useSecondary;

    PaneUpdateTask(PaneView paneView, ImageSlot imageSlot, boolean flag) {
        super(paneView.getContext());
        this.pane = paneView;
        this.request = imageSlot;
        useSecondary = flag;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        this.firstLabel = this.request.getEditor().saveSnapshot(this.request.getPreview());
        // When useSecondary is false, the full image is not encoded and the default entry's label
        // is stored instead.
        this.secondLabel = useSecondary ? this.request.getEditor().saveSnapshot(request.getImage())
                : this.request.getEditor().currentEntry().secondPath;
        this.request.getEditor().push(this.handler, this.request.getPosX(), this.request.getPosY(), this.firstLabel,
                this.secondLabel);
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Read here, before doInBackground starts, so the record uses the handler that was current
        // when the task began.
        this.handler = this.pane.getCurrentHandler();
    }
}
