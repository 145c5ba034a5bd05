/*
 * Returns the haochuanda folder on external storage, first creating it and any missing parent
 * folders.
 */
package com.evrolia.haochuanda.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 应用在存储卡上的根目录（不存在时创建）
	 */
	public static File getRootDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "haochuanda");
		dir.mkdirs();
		return dir;
	}
}
