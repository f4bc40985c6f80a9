/*
 * Checked exception with no added fields, constructors or message.
 */
package com.solberel.stone.jean.poweredit;

class ImageWriteException extends Exception {
}
