/*
 * Helpers over the MediaStore images tables. queryImageId finds an image's row id by its DATA
 * path, and deleteThumbnail removes the thumbnail file and row for such an id. The save task calls
 * them in that order to drop a thumbnail before the image is scanned again.
 */
package com.solberel.stone.jean.poweredit;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

class MediaStoreUtils {

    static long queryImageId(ContentResolver resolver, String path) {
        String [] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        String selector = MediaStore.Images.Media.DATA + "=?";
        Cursor cursor = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selector, new String[]{
                        path}, null);
        // The result stays -1 when the cursor is null or no row matches the path.
        long id = -1;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // If several rows share the path, only the first is used.
                id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            }
            cursor.close();
        }

        return id;

    }

    static void deleteThumbnail(ContentResolver resolver, long id) {


            Cursor cursor =
                resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[] {String.valueOf(id)},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    long idThumbnail = cursor.getLong(
                        cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID));
                    String data = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    File file = new File(data);
                    // The thumbnail row is deleted only when the file delete succeeds, so a file
                    // that could not be removed keeps its row.
                    if (file.delete()) {
                        resolver.delete(
                            MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                            MediaStore.Images.Thumbnails._ID + "=?",
                            new String[] {String.valueOf(idThumbnail)});
                    }

                }
                cursor.close();
            }
        }

}
