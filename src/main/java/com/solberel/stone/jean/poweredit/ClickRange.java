package com.solberel.stone.jean.poweredit;

/**
 * Holds a text span's start and end offsets and the DismissListener run when it is clicked.
 */
class ClickRange {
    int start;
    int end;
    DismissListener action;
}
