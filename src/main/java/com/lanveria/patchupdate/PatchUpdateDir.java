package com.lanveria.patchupdate;

import com.lanveria.app.sys.SystemInfo;
import com.lanveria.made.AppActivity;

/**
 * 增量更新的工作目录：应用内部的 apkUpdate 目录（可被安装程序读取），写入 patchUpdate/updateDir
 */
public class PatchUpdateDir {
	public static void createDir() {
		AppActivity.dict_set_string("patchUpdate", "updateDir", SystemInfo.getInternalUpdatePath(AppActivity.mActivity));
	}
}
