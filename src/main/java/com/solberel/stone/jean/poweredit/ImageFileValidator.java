/*
 * Validates a file name for saving as an image and throws a different exception for each failure:
 * a forbidden character, no dot, several dots, a leading or trailing dot, or an extension other
 * than .png, .jpg or .jpeg. .webp is also allowed from API 17.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.os.Build;

import lombok.SneakyThrows;

class ImageFileValidator {

    @SuppressLint("ObsoleteSdkInt")
    @SneakyThrows
    static void checkImageFileName(String fileName) throws InvalidNameException,
            InvalidSizeException, ImageException, EditException, ImageReadException {
        String ext = "";
        int count = 0;

        char[] forbiddenChars = {'[', ']', '=', ';', '+', ',', '/', '\'', '|', '\\',
                '?', '*', '<', '"', ':', '>'};
        for (int i = 0; i < fileName.length(); i++) {
            if (new String(forbiddenChars).indexOf(fileName.charAt(i)) >= 0)
                throw new ImageReadException();

            if (fileName.charAt(i) == '.') {
                // Each dot overwrites ext, so ext holds everything from the last dot onward.
                ext = fileName.substring(i);
                count += 1;
            }
        }

        if (count == 0)
            throw new InvalidNameException();
        else if (count > 1)
            throw new ImageException();
        else if (count == 1) {
            if (fileName.indexOf('.') == 0)
                throw new InvalidSizeException();
            if (fileName.indexOf('.') == (fileName.length() - 1))
                throw new InvalidNameException();
        }

        // The comparison is case-sensitive, so "photo.PNG" fails.
        if (!(ext.equals(".png") || ext.equals(".jpg") || ext.equals(".jpeg") || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (ext.equals(".webp"))))) {
            throw new EditException();
        }
    }
}
