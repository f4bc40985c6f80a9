/*
 * Static helpers for image files on external storage and content URIs. They pick an output
 * extension and compression format from a path, write bitmaps to paths or URIs, delete files and
 * documents, list storage roots, check free space and share an image. saveBitmap ties the path
 * helpers together. It refuses paths outside primary external storage on API 19 and later, takes
 * the format from the original path, then writes to the path with its extension normalized.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Objects;

class FileUtils {

	@SuppressLint("ObsoleteSdkInt")
	static String withImageExtension(String path) {
		
		final Locale usLocale = Locale.US;
		// On API 17 and later, .webp names pass unchanged. Any other name not ending in .png, .jpg
		// or .jpeg gets .png: "a.gif" becomes "a.png", "a" becomes "a.png", and before API 17
		// "a.webp" becomes "a.png".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                path.toLowerCase(usLocale).endsWith(".webp")) return path;
		
		if (!path.toLowerCase(usLocale).endsWith(".png") &&
                !path.toLowerCase(usLocale).endsWith(".jpg") &&
                !path.toLowerCase(usLocale).endsWith(".jpeg")) {
			
			path = replaceExtension(path, ".png");
			
		}
		return path;
		
	}
	
	static void deleteEmptyDirs(File file) {
		//If file is a directory and it is empty, delete it...
		//Otherwise, if it is a directory containing only directories recursively call
		//deleteEmptyDirs() on its children...
		if (file.isDirectory()) {
			File[] children = file.listFiles();
            // listFiles returns null on an I/O error, and requireNonNull then throws.
            Objects.requireNonNull(children);
            if (children.length == 0) {
				file.delete();
			} else {
				children = file.listFiles();
                Objects.requireNonNull(children);
                // A directory holding any plain file is left as it is, and its subdirectories are
                // not visited.
                for (File child : children) {
					if (!child.isDirectory()) {
						return;
					}
				}
                // Only the children are processed here. The directory itself is not checked again
                // after they are removed, so it stays even if they all go.
                for (File child : children) {
					deleteEmptyDirs(child);
				}
			}
		}
	}
	
    @TargetApi(Build.VERSION_CODES.KITKAT)
	static void deleteDocument(ContentResolver cr, Uri documentUri) {
    	try {
			// A document that is already missing is ignored, so deleting twice does not raise.
			DocumentsContract.deleteDocument(cr, documentUri);
		} catch (FileNotFoundException ignored) {
		}

    }
	
	static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			// Only non-directory files are deleted; the directories themselves stay behind, empty.
			for (File child : Objects.requireNonNull(file.listFiles())) {
				deleteRecursively(child);
			}
		} else {
	        // noinspection ResultOfMethodCallIgnored
	        file.delete();
		}
	}
	
	static boolean fileExists(String path) {
		return (new File(path)).exists();
	}
	
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static String queryDisplayName(ContentResolver cr, Uri contentUri) {
    	String displayName  = null;
    	Cursor cursor = cr.query(contentUri, null, null, null, null, null);
    	if (cursor != null) {
    		try {
    			if (cursor.moveToFirst()) {
                    // The result is null when the query returns no cursor or no rows. Only the
                    // first row is read, and the cursor is closed either way.
                    displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
			} finally {
				cursor.close();
			}
    	}
    	return displayName;
    }

	static void listExternalRoots(LinkedList<File> dst) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) return;
		
		String path = Environment.getExternalStorageDirectory().getParent();
		// A parent that cannot be listed gives null, and then nothing is added.
		File[] roots = path != null ? new File(path).listFiles() : null;
		if (roots != null) for (File f : roots) {
            if (f.isDirectory() && f.canRead()) {
                dst.add(f);
            }
        }
	}
	
	@SuppressLint("ObsoleteSdkInt")
	static Bitmap.CompressFormat compressFormatFor(String path) {

		if (path==null) return Bitmap.CompressFormat.PNG;
		
		final Locale usLocale = Locale.US;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                path.toLowerCase(usLocale).endsWith(".webp")) {
			return Bitmap.CompressFormat.WEBP;
		}
		
		// Only names ending in .jpg or .jpeg reach JPEG. Every other name, including .gif, .bmp or
		// no extension, gives PNG.
		if (path.toLowerCase(usLocale).endsWith(".png") ||
                path.toLowerCase(usLocale).endsWith(".gif") ||
                path.toLowerCase(usLocale).endsWith(".bmp") ||
                !(path.toLowerCase(usLocale).endsWith(".jpg") ||
                        path.toLowerCase(usLocale).endsWith(".jpeg"))) {
			return Bitmap.CompressFormat.PNG;
		}
		
		return Bitmap.CompressFormat.JPEG;
	}
	
	static boolean isFileUri(Uri uri) {
		return uri.toString().startsWith("file://");
	}
	
	static String replaceExtension(String path, String newExtension) {
		// Everything from the last dot onward is replaced: "img.tar.gz" gives "img.tar.png". A
		// name with no dot gets the extension appended, so "photo" gives "photo.png".
		int dot = path.lastIndexOf(".");
		return (dot >= 0 ? path.substring(0, dot) : path) + newExtension;
	}
	
	@SuppressLint("ObsoleteSdkInt")
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	static boolean saveBitmap(String path, int quality, Bitmap bitmap) {

		// On API 19 and later, a path that does not start with the primary external storage
		// directory is refused before anything is written.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                !path.startsWith(Environment.getExternalStorageDirectory().toString())) {
			return false;
		}

		boolean ok = true;

		// The format is taken before the extension is rewritten, so "x.gif" is compressed as PNG
		// and written to "x.png".
		Bitmap.CompressFormat format = compressFormatFor(path);
		path = withImageExtension(path);
		FileOutputStream outputStream = null;

		try {
			outputStream = new FileOutputStream(new File(path));
		} catch (FileNotFoundException e) {
			ok = false;
		}

		// When the stream could not be opened or the bitmap is null, nothing is written and the
		// result is false.
		if (bitmap != null && outputStream != null) {
			bitmap.compress(format, quality, outputStream);
		} else {
			ok = false;
		}

		if (outputStream != null) {
			try {
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				return false;
			}
		}

		return ok;

	}
	
	static boolean hasLowStorage() {

		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		// Low means under 128 MiB (134,217,728 bytes) free. The product is computed as a long, so
		// large volumes do not overflow.
		return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() < 128 * 1024 * 1024;

	}
	
	static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	@SuppressLint("ObsoleteSdkInt")
	static void shareImage(String path, Activity activity) {

		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		Uri uri;
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			uri = Uri.fromFile(new File(path));
		} else {
			uri = FileProvider.getUriForFile(
					activity, "com.solberel.stone.jean.poweredit.customfileprovider",
					new File(path));
		}
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.setType("image/*");
		activity.startActivity(Intent.createChooser(share, activity.getResources().getText(R.string.share)));
	}
	
	static boolean writeBitmap(String path, Bitmap.CompressFormat format, int quality, Bitmap bitmap) {
		FileOutputStream outputStream;
		try {
			outputStream = new FileOutputStream(path);
		} catch (FileNotFoundException e) {
			return false;
		}
		bitmap.compress(format, quality, outputStream);
		// The stream is closed even when the flush fails.
		try (outputStream) {
			outputStream.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

    static boolean writeBitmapToUri(ContentResolver cr, Uri uri, Bitmap.CompressFormat format,
									int quality, Bitmap bitmap) {

		FileOutputStream out = null;
		ParcelFileDescriptor pfd = null;
		boolean ok = true;

		try {
			// A null uri opens nothing and writes nothing, yet the result stays true.
			if (uri != null) {
				pfd = cr.openFileDescriptor(uri, "w");
				Objects.requireNonNull(pfd);
				FileDescriptor fd = pfd.getFileDescriptor();
				out = new FileOutputStream(fd);
			}
			if (out != null) {
				bitmap.compress(format, quality, out);
			}
		} catch (IOException e) {
			ok = false;
		} finally {
			// The stream and the descriptor are closed even after a failure. An error while
			// closing also makes the result false.
			try {
				if (out != null) out.close();
				if (pfd != null) pfd.close();
			} catch (IOException ignored) {
				ok = false;
			}
		}
		return ok;
		
	}



}
