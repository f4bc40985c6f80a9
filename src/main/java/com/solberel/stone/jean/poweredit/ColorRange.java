/*
 * Holds a foreground colour and the start and end offsets used by SpanUtils.addColorSpans.
 */
package com.solberel.stone.jean.poweredit;

class ColorRange {
    int color;
    int start;
    int end;
}
