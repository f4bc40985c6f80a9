/*
 * Marker checked exception with no fields; NewFileDialog maps it to the toast_fails_invalid
 * message.
 */
package com.solberel.stone.jean.poweredit;

class InvalidSizeException extends Exception{
	
}
