/*
 * Checked exception type with no fields or message of its own.
 */
package com.solberel.stone.jean.poweredit;

class FileAccessException extends Exception {
}
