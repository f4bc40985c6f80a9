/*
 * Callback that is handed File objects one at a time through addFile.
 */
package com.solberel.stone.jean.poweredit;

import java.io.File;

interface FileCallback {

    void addFile(File file);

}
