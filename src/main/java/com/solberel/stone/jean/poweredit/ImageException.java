/*
 * A checked exception that carries no message or cause.
 */
package com.solberel.stone.jean.poweredit;

class ImageException extends Exception {
    ImageException() {
    }
}
