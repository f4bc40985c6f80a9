package com.solberel.stone.jean.poweredit;

/**
 * Holds a grid row and column with its DismissListener.
 */
class CellInfo {
    int row;
    int column;
    DismissListener tool;
}
