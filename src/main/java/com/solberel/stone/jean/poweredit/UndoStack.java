/*
 * Keeps undo steps, each holding a tool, a position and the paths of preview and image snapshots.
 * push drops any entries newer than position and adds the new one at the front. undo and redo move
 * position and ask that entry's tool to load or replace bitmaps, passing the image path of the
 * entry being left. Snapshots are PNG files named from the prefix and a hex counter.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;

import java.util.LinkedList;

/**
 * Entries at lower indices are newer; position is the current index, or -1 when empty. redo moves
 * toward index 0 and undo toward higher indices.
 */
class UndoStack {
    private final String fileNamePrefix;

    private final LinkedList<UndoEntry> entries = new LinkedList<>();
    private int position = -1;
    /**
     * Because the counter starts at 0x40, the first snapshot is the prefix followed by 40.png.
     */
    private int counter = 0x40;
    private final PaneView pane;


    UndoStack(String prefix, PaneView pane) {
        fileNamePrefix = prefix;
        this.pane = pane;
    }


    void push(BaseTool handler, float posX, float posY, String previewPath,
              String imagePath) {
        // Entries before position were undone, and a new push discards them. For example, size 4
        // at position 2 loses two entries and gains one, leaving size 3 at position 0.
        if (position > 0) {
            for (int i = 0; i < position; i++) {
                entries.removeFirst();
            }
        }
        entries.addFirst(new UndoEntry(handler, posX, posY, previewPath, imagePath));
        position = 0;
    }

    void clear() {
        while (entries.size() > 0) {
            entries.removeFirst();
            position = -1;
        }
        counter = 0x40;
    }

    void redo() {
        // This needs a valid position; on an empty stack, position -1 makes get throw.
        String activeImage = entries.get(position).imagePath;
        if (position - 1 >= 0) {
            UndoEntry entry = entries.get(--position);
            entry.tool.replaceImage(entry.x, entry.y, entry.previewPath, entry.imagePath,
                activeImage);
        }
    }

    String nextId() {
        return Integer.toHexString(counter++);
    }

    UndoEntry currentEntry() {
        return entries.get(position);
    }

    void undo() {
        BaseTool currentHandler = pane.getCurrentHandler();
        // A visible tool takes undo as UNDO_EDIT, and the stack stays where it is.
        if (currentHandler.isVisible()) {
            currentHandler.drawShape(null, DrawAction.UNDO_EDIT, 0, 0, null);
        }
        else if (position < entries.size() - 1) {
            String activeImage = entries.get(position).imagePath;
            UndoEntry entry = entries.get(++position);
            entry.tool.loadBitmaps(entry.x, entry.y, entry.previewPath, entry.imagePath, activeImage);
        } else if (entries.size() == 1 && position == 0) {
            String activeImage = entries.get(position).imagePath;
            UndoEntry entry = entries.get(position);
            entry.tool.loadBitmaps(entry.x, entry.y, entry.previewPath, entry.imagePath, activeImage);
        }
    }

    void updateCurrent(float x, float y) {
        if (position >= 0 && position < entries.size()) {
            entries.get(position).x = x;
            entries.get(position).y = y;
        }
    }

    String saveSnapshot(Bitmap bitmap) {
        String result = fileNamePrefix + nextId() + ".png";
        // A failed write returns null, and the caller then stores null as that path.
        return FileUtils.writeBitmap(result, Bitmap.CompressFormat.PNG, 100, bitmap) ? result :
            null;
    }



}
