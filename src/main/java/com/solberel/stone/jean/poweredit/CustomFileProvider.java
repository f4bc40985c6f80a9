package com.solberel.stone.jean.poweredit;

import androidx.core.content.FileProvider;

/**
 * 应用间的文件分享.
 */
public class CustomFileProvider extends FileProvider {
}
