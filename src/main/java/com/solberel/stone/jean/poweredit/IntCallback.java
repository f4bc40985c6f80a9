/*
 * Callback that receives a single integer value whenever it changes.
 */
package com.solberel.stone.jean.poweredit;

interface IntCallback {
	public void onValueChanged(int value);
}
