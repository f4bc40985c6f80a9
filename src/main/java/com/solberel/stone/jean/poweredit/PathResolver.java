/*
 * getPath checks what kind of uri it has in a fixed order and returns on the first match. When the
 * path is not in the uri itself, it asks a content provider for the data column. queryData is the
 * single cursor read shared by the MediaStore document case and the plain content case.
 */
package com.solberel.stone.jean.poweredit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a uri into a file path: a file uri gives its path, a MediaStore uri its data column, an
 * external-storage or media document its file. Anything else gives null.
 */
class PathResolver {

    static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document uris are checked before the content scheme, since they use that scheme too. A
        // document that matches no branch below returns null and never reaches the general query.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // The id is split at its first colon only. For example, "primary:DCIM/a.jpg" gives
            // "primary" and "DCIM/a.jpg". An id with no colon returns null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (split.length < 2) {
                return null;
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume maps to a path. A document on any other volume gives
                // null.
                return "primary".equalsIgnoreCase(split[0])
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())
                    && "image".equals(split[0])) {
                // The part after the colon is used as the image's row id and matched against _ID
                // in the external images table.
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor on every return path. When query returns null,
        // there is nothing to close and close is skipped.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            // Only the first row is read. An empty result falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            // A provider without a data column has no file path.
        }
        return null;
    }
}
