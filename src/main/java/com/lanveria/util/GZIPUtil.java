package com.lanveria.util;

import com.lanveria.app.file.FileUpload;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

public class GZIPUtil {
	/**
	 * 解压 gzip 数据：data 以 srcCharset 还原为字节，解压后以 outCharset 解码
	 */
	public static String unzipString(String data, String srcCharset, String outCharset) throws Exception {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data.getBytes(srcCharset)));
		return new String(FileUpload.readAll(in), outCharset);
	}
}
