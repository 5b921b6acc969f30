package com.lanveria.patchupdate;

import android.util.Log;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.FileUpload;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

/**
 * 增量更新：用 patchUpdate/patchPath 的补丁（bsdiff 格式）和已安装的安装包合成新安装包，
 * 保存到更新目录的 new.apk，路径写入 patchUpdate/newApkPath，再回调 lua MergeNewApk {"newApkPath"}，
 * 失败时回调失败
 */
public class ApkMerge {
	private static final String TAG = "ApkMerge";
	private static final String DICT_NAME = "patchUpdate";

	public void Execute() {
		String result = null;
		try {
			String patchPath = AppActivity.dict_get_string(DICT_NAME, "patchPath");
			byte[] oldApk = FileUpload.readAll(new FileInputStream(AppActivity.mActivity.getApplicationInfo().sourceDir));
			byte[] newApk = patch(oldApk, FileUpload.readAll(new FileInputStream(patchPath)));
			String newApkPath = SystemInfo.getInternalUpdatePath(AppActivity.mActivity) + "new.apk";
			FileOutputStream out = new FileOutputStream(newApkPath);
			out.write(newApk);
			out.close();
			SystemInfo.chmod("644", newApkPath);
			AppActivity.dict_set_string(DICT_NAME, "newApkPath", newApkPath);
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("newApkPath", newApkPath);
			result = new JsonUtil(map).toString();
		} catch (Exception e) {
			Log.e(TAG, "merge failed", e);
		}
		HandlerManager.getHandlerManager().luaCallEvent("MergeNewApk", result);
	}

	/**
	 * bsdiff 4.0 补丁：32 字节头（"BSDIFF40"，控制块长度，差异块长度，新文件长度），
	 * 随后是 bzip2 压缩的控制块、差异块和附加块
	 */
	static byte[] patch(byte[] old, byte[] patch) throws IOException {
		if (patch.length < 32 || !new String(patch, 0, 8, "US-ASCII").equals("BSDIFF40")) {
			throw new IOException("not a bsdiff patch");
		}
		long ctrlLen = offtin(patch, 8), diffLen = offtin(patch, 16), newSize = offtin(patch, 24);
		if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
			throw new IOException("corrupt patch header");
		}
		DataInputStream ctrl = block(patch, 32, ctrlLen);
		DataInputStream diff = block(patch, 32 + ctrlLen, diffLen);
		DataInputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen);
		byte[] out = new byte[(int) newSize];
		byte[] triple = new byte[24];
		int newPos = 0, oldPos = 0;
		while (newPos < newSize) {
			ctrl.readFully(triple);
			long add = offtin(triple, 0), copy = offtin(triple, 8), seek = offtin(triple, 16);
			if (add < 0 || copy < 0 || newPos + add + copy > newSize) {
				throw new IOException("corrupt patch");
			}
			diff.readFully(out, newPos, (int) add);
			for (int i = 0; i < add; i++) {
				if (oldPos + i >= 0 && oldPos + i < old.length) {
					out[newPos + i] += old[oldPos + i];
				}
			}
			newPos += add;
			oldPos += add;
			extra.readFully(out, newPos, (int) copy);
			newPos += copy;
			oldPos += seek;
		}
		return out;
	}

	private static DataInputStream block(byte[] patch, long offset, long length) throws IOException {
		InputStream in = new ByteArrayInputStream(patch, (int) offset, (int) length);
		return new DataInputStream(new BZip2CompressorInputStream(in));
	}

	/** bsdiff 的 8 字节整数：小端，最高位为符号位 */
	private static long offtin(byte[] buf, int offset) {
		long y = buf[offset + 7] & 0x7f;
		for (int i = 6; i >= 0; i--) {
			y = y * 256 + (buf[offset + i] & 0xff);
		}
		return (buf[offset + 7] & 0x80) != 0 ? -y : y;
	}
}
