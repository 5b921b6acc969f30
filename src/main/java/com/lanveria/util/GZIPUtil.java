package com.lanveria.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class GZIPUtil {
	/**
	 * 解压 gzip 数据：data 以 srcCharset 还原为字节，解压后以 outCharset 解码
	 */
	public static String unzipString(String data, String srcCharset, String outCharset) throws Exception {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data.getBytes(srcCharset)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString(outCharset);
	}
}
