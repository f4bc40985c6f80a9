/*
 * Marker checked exception with no fields; NewFileDialog maps it to the invalid-name toast.
 */
package com.solberel.stone.jean.poweredit;

class InvalidNameException extends Exception{
	
}
