package com.solberel.stone.jean.poweredit;

/**
 * One UndoStack entry: the tool that made the edit, its position, and the two snapshot files it
 * restores (firstPath the preview, secondPath the image).
 */
class UndoEntry {
    BaseTool tool;
    float x;
    float y;
    String firstPath;
    String secondPath;

    UndoEntry(BaseTool tool, float x, float y, String firstPath, String secondPath) {
        this.tool = tool;
        this.x = x;
        this.y = y;
        this.firstPath = firstPath;
        this.secondPath = secondPath;
    }
}
