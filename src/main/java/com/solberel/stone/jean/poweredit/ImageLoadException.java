/*
 * Checked exception with no message or fields of its own.
 */
package com.solberel.stone.jean.poweredit;

@SuppressWarnings("serial")
class ImageLoadException extends Exception {}
