package com.lanveria.app.file;

import java.io.File;

public class FileUtil {
	/**
	 * False when nothing was deleted, such as a missing file or a non-empty directory.
	 */
	public boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
