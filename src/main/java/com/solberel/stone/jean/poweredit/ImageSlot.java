/*
 * Holds the state of one open image: the bitmap, a preview, source path, display name, on-pane
 * position, an index, loaded and saved flags, and an undo stack. The undo stack is built once in
 * the constructor and lives as long as the slot. reset returns every field to its starting value
 * except saved, and clears the undo history in place. isModified reads the saved flag.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

class ImageSlot {
	private final UndoStack undoStack;
    private Bitmap image;
    private Bitmap preview;
    
    ImageSlot(String undoDir, PaneView host) {
    	undoStack = new UndoStack(undoDir, host);
    }
    
    Bitmap getImage() {
        return image;
    }
    
    String getDisplayName() {
        return displayName;
    }
    
    void setImage(Bitmap image) {
        this.image = image;
    }
    
    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    String getSourcePath() {
        return sourcePath;
    }
    
    void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
    
	UndoStack getUndoStack() {
		return undoStack;
	}
	
    void setUri(Uri uri) {
    }
    
    int getIndex() {
        return index;
    }
    
    void setIndex(int index) {
        this.index = index;
    }
    
    float getPosX() {
        return posX;
    }
    
    float getPosY() {
        return posY;
    }
    
    void setPosition(float x, float y) {
        posX = x;
        posY = y;
    }
    
    Bitmap getPreview() {
        return preview;
    }
    
    boolean isLoaded() {
        return loaded;
    }
    
    boolean hasIndex() {
        return (index > -1);
    }
    
    /**
     * reset() does not clear saved, so the saved state survives a reset.
     */
    boolean isModified() {
        // saved starts false, so a new slot reports as modified until setSaved(true) is called.
        return !saved;
    }
    
    void setSaved(boolean saved) {
        this.saved = saved;
    }
    
    @SuppressLint("ObsoleteSdkInt")
	void reset() {
    	// On API levels below 11 the bitmaps are recycled before their references are dropped; on
    	// later levels the references are only set to null.
    	if (Build.VERSION.SDK_INT < 11) {
	        if (image != null && !image.isRecycled())
	            image.recycle();
	        if (preview != null && !preview.isRecycled())
	            preview.recycle();
    	}
        image = null;
        preview = null;
        sourcePath = null;
        displayName = null;
        loaded = false;
        posX = posY = 0f;
        index = -1;
        // undoStack is final, so its history is cleared rather than the stack being replaced.
        undoStack.clear();
    }
    
    void setPreview(Bitmap preview) {
        this.preview = preview;
    }
    
    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
    
    private boolean loaded;
    private float posX, posY;
    /**
     * An index of -1 means none; hasIndex tests for this, and reset restores it.
     */
    private int index = -1;
    private String sourcePath;
    private String displayName;
    private boolean saved;
}
