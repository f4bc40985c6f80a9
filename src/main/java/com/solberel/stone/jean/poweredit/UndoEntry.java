/*
 * Plain holder whose package-visible fields are set once by the constructor. It does no checks, so
 * a null tool or path is stored as given.
 */
package com.solberel.stone.jean.poweredit;

/**
 * One UndoStack entry: the tool that made the edit, its position, and the two snapshot files it
 * restores (the preview and the image).
 */
class UndoEntry {
    BaseTool tool;
    float x;
    float y;
    String previewPath;
    String imagePath;

    UndoEntry(BaseTool tool, float x, float y, String previewPath, String imagePath) {
        this.tool = tool;
        this.x = x;
        this.y = y;
        this.previewPath = previewPath;
        this.imagePath = imagePath;
    }
}
