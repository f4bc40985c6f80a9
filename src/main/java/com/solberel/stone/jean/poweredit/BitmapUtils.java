/*
 * Static bitmap helpers: one reads an image's EXIF rotation, one checks that a uri decodes to an
 * image with real dimensions, and two clip a bitmap to rounded corners. The clipping methods work
 * the same way. Each paints an anti-aliased mask into a new ARGB_8888 bitmap of the requested
 * size, then draws the source over it with SRC_IN, so only masked pixels keep their colour.
 * roundCorners uses one radius pair for all four corners, while buildCornerMask builds a path from
 * four separate pairs. No method keeps state between calls.
 */
package com.solberel.stone.jean.poweredit;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Objects;

/**
 * Every member is static, and the class has no fields.
 */
class BitmapUtils {
   /**
    * Returns the clockwise rotation in degrees from the EXIF Orientation tag of the file at
    * uri.getPath(). A read failure leaves exif null and gives 0. A null path throws, because only
    * IOException is caught.
    */
   static int getExifRotation(ContentResolver resolver, Uri uri) {
      // resolver is never used here. The EXIF data is read from uri.getPath() as a plain file
      // path.
      ExifInterface exif = null;

      try {
         String uriPath = uri.getPath();
         Objects.requireNonNull(uriPath);
         exif = new ExifInterface(uriPath);
      } catch (IOException e) {
      }

      int rotation = 0;
      if(exif != null) {
         int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
         // Orientation 3 gives 180, 6 gives 90 and 8 gives 270. Every other value, including the
         // default 1 and the mirrored orientations, gives 0.
         switch(orientation) {
         case ExifInterface.ORIENTATION_ROTATE_180:
            rotation = 180;
            break;
         case ExifInterface.ORIENTATION_ROTATE_90:
            rotation = 90;
            break;
         case ExifInterface.ORIENTATION_ROTATE_270:
            rotation = 270;
         }
      }

      return rotation;
   }

   /**
    * Decodes bounds only, so no pixels are allocated. The image is valid only when both dimensions
    * are positive. If the file cannot be opened, this returns false.
    */
   static boolean isValidImage(ContentResolver resolver, Uri uri) {
      // Starts as false, so every path that fails before the bounds are read reports an invalid
      // image.
      boolean valid = false;
      ParcelFileDescriptor descriptor = null;

      try {
         descriptor = resolver.openFileDescriptor(uri, "r");
         BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         // A null descriptor throws NullPointerException here, and this is not caught, because the
         // catch below handles only FileNotFoundException.
         Objects.requireNonNull(descriptor);
         BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
         // When decoding fails, outWidth and outHeight stay at -1, so the image is invalid. For
         // example, 640×480 passes, while 640×0 fails.
         valid = !(options.outWidth == -1 || options.outHeight == -1 || options.outWidth <= 0 || options.outHeight <= 0);
      } catch (FileNotFoundException e) {
         // Reached only when openFileDescriptor throws, so descriptor is still null and there is
         // nothing to close.
         return valid;
      }

      try {
         // A failure to close is ignored. The result already depends only on the bounds read
         // above.
         descriptor.close();
      } catch (IOException e) {
      }

      return valid;
   }

   /**
    * Draws an anti-aliased round rect as a mask, then draws source with SRC_IN so only pixels
    * inside the mask survive. Source and destination rects are equal, so source pixels beyond
    * width×height are cropped, not scaled.
    */
   static Bitmap roundCorners(Bitmap source, int radiusX, int radiusY, int width, int height) {
      Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      Paint paint = new Paint();
      Rect bounds = new Rect(0, 0, width, height);
      RectF boundsF = new RectF(bounds);
      paint.setAntiAlias(true);
      // This draw only sets alpha. With anti-aliasing, pixels on the curved edges get partial
      // alpha, so the corners come out smooth after SRC_IN.
      canvas.drawRoundRect(boundsF, (float)radiusX, (float)radiusY, paint);
      // The xfermode is set only after the mask is drawn. If it were set first, the mask itself
      // would be drawn with SRC_IN onto an empty bitmap, leave nothing, and the source would then
      // be cut away completely.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(source, bounds, bounds, paint);
      return result;
   }

   /**
    * Like roundCorners, but each corner has its own radii. right and bottom lie past the last pixel
    * coordinates. An arc box spans 2·r pixels; for example, topLeftRadiusX = 10 gives x from 0 to
    * 19.
    */
   static Bitmap buildCornerMask(Bitmap source, int topLeftRadiusX, int topLeftRadiusY, int topRightRadiusX, int topRightRadiusY, int bottomRightRadiusX, int bottomRightRadiusY, int bottomLeftRadiusX, int bottomLeftRadiusY, int width, int height) {
      Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(result);
      Paint paint = new Paint();
      int right = width;
      int bottom = height;
      Rect bounds = new Rect(0, 0, right, bottom);
      RectF topLeftArc = new RectF(0.0F, 0.0F, (float)(topLeftRadiusX * 2 - 1), (float)(topLeftRadiusY * 2 - 1));
      // Right-side arc boxes are measured back from the far edge. For example, width 100 with
      // topRightRadiusX 10 gives x from 80 to 100. That box's 270-degree point is (90, 0), exactly
      // where the top-edge line ends.
      RectF topRightArc = new RectF((float)(width - topRightRadiusX * 2), 0.0F, (float)right, (float)(topRightRadiusY * 2 - 1));
      RectF bottomRightArc = new RectF((float)(width - bottomRightRadiusX * 2), (float)(height - bottomRightRadiusY * 2), (float)right, (float)bottom);
      RectF bottomLeftArc = new RectF(0.0F, (float)(height - bottomLeftRadiusY * 2), (float)(bottomLeftRadiusX * 2 - 1), (float)bottom);
      paint.setAntiAlias(true);
      Path path = new Path();
      path.reset();
      path.moveTo(0.0F, 0.0F);
      // Each corner sweeps 90 degrees clockwise: 180 to 270 is the top-left corner, 270 to 360 the
      // top-right, 0 to 90 the bottom-right and 90 to 180 the bottom-left. The contour therefore
      // runs clockwise round the bitmap.
      path.addArc(topLeftArc, 180.0F, 90.0F);
      path.lineTo((float)(width - topRightRadiusX), 0.0F);
      // arcTo, unlike addArc, first draws a line from the current point to the arc's start, so the
      // edges and the later corners join into one contour.
      path.arcTo(topRightArc, 270.0F, 90.0F);
      path.lineTo((float)right, (float)(height - bottomRightRadiusY * 2));
      path.arcTo(bottomRightArc, 0.0F, 90.0F);
      path.lineTo((float)(bottomLeftRadiusX - 1), (float)bottom);
      path.arcTo(bottomLeftArc, 90.0F, 90.0F);
      // close adds the left edge, from the end of the bottom-left arc back to the start of the
      // contour.
      path.close();
      // The default Paint style fills the path, and the filled area becomes the opaque part of the
      // mask.
      canvas.drawPath(path, paint);
      // SRC_IN keeps source pixels only where the path was painted; everything outside the path
      // stays transparent.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(source, bounds, bounds, paint);
      return result;
   }
}
