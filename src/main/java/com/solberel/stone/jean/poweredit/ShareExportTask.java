/*
 * Passes the target uri to the parent export and keeps it for sharing. After the parent's
 * completion handling, the path is handed to the pane only when success is set.
 */
package com.solberel.stone.jean.poweredit;

import android.net.Uri;

/**
 * Exports at quality 100 with no scan broadcast, and shares the file on success.
 */
class ShareExportTask extends ImageExportTask {

    /**
     * Own copy, because the parent's uri field is private.
     */
    private final Uri uri;

    ShareExportTask(PaneView pane, Uri uri) {
        super(pane, uri, 100, true);
        this.uri = uri;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (success) {
            pane.shareImage(uri.getPath());
        }
    }
}
