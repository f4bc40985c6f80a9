package com.solberel.stone.jean.poweredit;

import java.io.File;

/**
 * File selection callback interface
 */
interface FileSelectedListener {
    /**
     * Receives the file chosen by the user.
     */
    void onFileSelected(File file);
}
