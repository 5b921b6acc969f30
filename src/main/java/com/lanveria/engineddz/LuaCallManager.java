/*
 * Bridges script-side requests into Android code. startLuaCall reads a method name stored under
 * "LuaCallEvent", and invokeMethod maps that name to at most one handler method. Many handlers
 * read JSON arguments through HandlerManager.getParam or Game.dict_get_string and wrap them in a
 * Message for the handler returned by Game.getGameHandler(), so the real work runs later, when
 * that handler drains its queue. Others call a utility class directly, or compute a value at once
 * and write it back through Game.dict_set_string, Game.dict_set_int or
 * HandlerManager.luaCallEvent. The instance holds no fields, so calls share no state apart from
 * the singleton reference.
 */
package com.lanveria.engineddz;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lanveria.alarm.AlarmHelper;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.made.AppActivity;
import com.lanveria.patchupdate.ApkMerge;
import com.lanveria.patchupdate.PatchUpdateDir;
import com.lanveria.push.getui.GeTuiHelper;
import com.lanveria.util.GZIPUtil;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.MD5Util;
import com.lanveria.util.MemoryUtil;
import com.lanveria.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless dispatcher: every handler reads its input fresh from the dictionary or HandlerManager
 * at call time, so repeated or out-of-order calls carry nothing over between them.
 */
public class LuaCallManager {
	/**
	 * Lazily created by getInstance on first use; there is no other assignment, so once set the
	 * same instance is returned for the life of the process.
	 */
	private static LuaCallManager luaCallManager;
	public static final String TAG_LOG = "LuaCallManager";
	/**
	 * Used as both the section and the key when startLuaCall looks up the pending method name.
	 */
	public static  final String kluaCallEvent = "LuaCallEvent" ;

	/**
	 * Creates the instance on the first call only and reuses it afterwards; there is no locking
	 * around the null check.
	 */
	public static LuaCallManager getInstance(){
		if(luaCallManager == null){
			luaCallManager = new LuaCallManager();
		}
		return luaCallManager;
	}

	/**
	 * Entry point that needs no arguments: the method name is read from the dictionary instead of
	 * being passed in. A null or empty name ends the call before invokeMethod, so nothing is
	 * dispatched.
	 */
	public  void startLuaCall() {
		String method = Game.dict_get_string(kluaCallEvent, kluaCallEvent);
		if (method == null || method.equals(""))
			return;
		invokeMethod(method);
	}

	/**
	 * Matches methodStr exactly and case-sensitively against each known name and runs the first
	 * match. An unknown name does nothing, and the return value is "" in every case. The argument
	 * must be non-null, because equals is called on it directly.
	 */
	public String invokeMethod(String methodStr) {
		if (methodStr.equals("CloseStartScreen")) {
			CloseStartScreen();
		} else if (methodStr.equals("StartSystemTimer")) {
			StartSystemTimer();
		} else if (methodStr.equals("StopSystemTimer")) {
			StopSystemTimer();
		} else if (methodStr.equals("getMachineId")) { // 获取手机机器码
			getMachineId();
		} else if (methodStr.equals("sendSmsByRegister")) { // 申请测试SIM以及申请操作
			sendSmsByRegister();
		} else if (methodStr.equals("sendSmsByGetNewPW")) { // 获取短信码
			sendSmsByGetNewPW();
		} else if (methodStr.equals("getPhoneInfo")) { // 获取手机信息
			getPhoneInfo();
		} else if (methodStr.equals("DownloadImage")) { // 下载图片系列接口
			DownloadImage();
		} else if (methodStr.equals("DownloadHeadImage")) { // 下载好友头像接口 json {"mid":利用mid下载头像。"token":利用用token下载头像。}
			DownloadHeadImage();
		} else if (methodStr.equals("UploadImage")) { // 上传头像接口
			UploadImage();
		} else if (methodStr.equals("UploadHeadImage")) { // 上传好友头像接口 json{"url":图片的URL；"imgpath":图片的本地路径。} 将头像上传到平台并设置为自己的头像。
			UploadHeadImage();
		} else if (methodStr.equals("preloadSound")) { // 预加载声音接口
			preloadSound();
		} else if (methodStr.equals("GetNetworkAvailability")) { // 判断网络是否可用
			GetNetworkAvailability();
		} else if (methodStr.equals("GetNetworkActivity")) { // 判断网络是否连接
			GetNetworkActivity();
		} else if (methodStr.equals("ShowLoadingScene")) { // 显示loading界面
			ShowLoadingScene();
		} else if (methodStr.equals("HideLoadingScene")) { // 隐藏loading界面
			HideLoadingScene();
		} else if (methodStr.equals("DeviceShake")) {  //后台发送给客户端震动
			DeviceShake();
		} else if (methodStr.equals("downloadFile")) {  // 下载JSON文件
			downloadFile();
		} else if (methodStr.equals("showDownloadFileDialog")) {  // 下载JSON文件进度
			showDownloadFileDialog();
		} else if (methodStr.equals("closeDownloadFileDialog")) {  // 关闭文件下载
			closeDownloadFileDialog();
		} else if (methodStr.equals("openSecrecy")) {  //打开隐私权政策
			openSecrecy();
		} else if (methodStr.equals("openService")) {  //打开服务条约
			openService();
		} else if (methodStr.equals("sendFeedbackInfo")) {  //服务获取广播主动发送反馈的信息
			sendFeedbackInfo();
		} else if (methodStr.equals("openHelp")) {  //打开帮助界面
			openHelp();
		} else if (methodStr.equals("openFeedback")) {  //打开意见反馈界面
			openFeedback();
		} else if (methodStr.equals("sendFeedbackResult")) {  //服务获取广播发送反馈
			sendFeedbackResult();
		} else if (methodStr.equals("notifygetFeedback")) {  //服务获取广播主动发送反馈
			notifygetFeedback();
		} else if (methodStr.equals("closeTicketResult")) {  //关闭单据对话框
			closeTicketResult();
		} else if (methodStr.equals("changeBrightness")) {
			changeBrightness();
		} else if (methodStr.equals("umengEvent")) {
			umengEvent();
		} else if (methodStr.equals("umengError")) {
			umengError();
		} else if (methodStr.equals("substringToLua")) {
			substringToLua();
		} else if (methodStr.equals("showTermsOfService")) {
			showTermsOfService();
		}else if (methodStr.equals("startIxnoNexPay")) {
			startIxnoNexPay();
		}else if (methodStr.equals("GetBatteryLevel")) {
			GetBatteryLevel();
		}else if (methodStr.equals("getMemory")) {
			getMemory();
		}else if (methodStr.equals("uploadDumpFile")) {
			uploadDumpFile();
		}else if (methodStr.equals("getNetworkType")) {
			getNetworkType();
		}else if (methodStr.equals("autoDial")) {
			autoDial();
		}else if (methodStr.equals("NewWebView")) {
			NewWebView();
		}else if (methodStr.equals("SetWebViewUrl")) {
			SetWebViewUrl();
		}else if (methodStr.equals("GoBackWebView")) {
			GoBackWebView();
		}else if (methodStr.equals("DelView")) {
	        DelView();
		}else if (methodStr.equals("callActJSRenderMethodByLua")) {
	        callActJSRenderMethodByLua();
		}else if (methodStr.equals("getContacts")) {
	        getContacts();
		}else if (methodStr.equals("updateAPK")) {
	        updateAPK();
		}else if (methodStr.equals("installAPK")) {
	        installAPK();        
		}else if (methodStr.equals("openWebPage")) {
	        openWebPage();
		}else if (methodStr.equals("MergeNewApk")) {
			MergeNewApk();
		} else if (methodStr.equals("PatchUpdateDir")) {
	        PatchUpdateDir();
		}else if (methodStr.equals("PatchApkInstall")) {
	        PatchApkInstall();
		}else if (methodStr.equals("VerifyMD5")) {
			VerifyMD5();
		}else if(methodStr.equals("initLocalInfoForLua")){
			initLocalInfoForLua();
		}else if(methodStr.equals("getLocalMacAddressForLua")){
			getLocalMacAddressForLua();
		}else if(methodStr.equals("getNetWorkTypeForLua")){
			getNetWorkTypeForLua();
		}else if(methodStr.equals("getTotalMemoryInfosForLua")){
			getTotalMemoryInfosForLua();
		}else if(methodStr.equals("getTotalMemoryForLua")){
			getTotalMemoryForLua();
		}else if(methodStr.equals("getAvailMemoryForLua")){
			getAvailMemoryForLua();
		}else if(methodStr.equals("getIsLowMemoryForLua")){
			getIsLowMemoryForLua();
		}else if(methodStr.equals("getMemoryThresholdForLua")){
			getMemoryThresholdForLua();
		}else if(methodStr.equals("getSDCardStateForLua")){
			getSDCardStateForLua();
		}else if(methodStr.equals("getInternalUpdatePathForLua")){
			getInternalUpdatePathForLua();
		}else if(methodStr.equals("openSMSList")){
			openSMSList();
		}else if(methodStr.equals("getCurrentGetuiClientIdForLua")){
			getCurrentGetuiClientIdForLua();
		}else if(methodStr.equals("setBankruptAllowanceAlarm")){
			setBankruptAllowanceAlarm();
		}else if(methodStr.equals("shareApkByBluetooth")){
			shareApkByBluetooth();
		}else if(methodStr.equals("isAndroidBluetoothAppExistForLua")){
			isAndroidBluetoothAppExistForLua();
		}else if(methodStr.equals("syncUnBase64UngzipCheckJsonFormatForLua")){
			syncUnBase64UngzipCheckJsonFormatForLua();
		}else if(methodStr.equals("unZipFileForLua")){
			unZipFileForLua();
		}else if(methodStr.equals("init")){
			init();
		}else if(methodStr.equals("startIxnoNexDeposit")){
			startIxnoNexDeposit();
		}else if(methodStr.equals("getIxnoNexBalance")){
			getIxnoNexBalance();
		}else if(methodStr.equals("tvLog")){
			tvLog();
		}
		return "";
	}
	
	/**
	 * Reads a JSON object with "tag" and "msg" under "IGameLuaLog"/"json_data" and writes it to
	 * the Android debug log under the tag "LuaLog", for example "[net]:timeout". A null value
	 * skips logging. Malformed JSON or a missing key prints the stack trace and logs nothing.
	 */
	private void tvLog(){
		String data_s = Game.dict_get_string("IGameLuaLog", "json_data");
		if(data_s != null){
			JSONObject data_j;
			try {
				data_j = new JSONObject(data_s);
				String tag = data_j.getString("tag");
				String msg = data_j.getString("msg");
				Log.d("LuaLog", "[" + tag + "]:" + msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Delegates directory creation to PatchUpdateDir.createDir and queues no message, so any
	 * result depends on that class alone.
	 */
	protected void PatchUpdateDir() {
		PatchUpdateDir.createDir();
	}
	
	/**
	 * Creates a fresh ApkMerge for each call and runs Execute on it; no state is kept in this
	 * class between merges.
	 */
	protected void MergeNewApk() {
		ApkMerge apkMerge = new ApkMerge();
		apkMerge.Execute();
	}
	
	/**
	 * Passes the path stored under "patchUpdate"/"newApkPath" to the game handler in the
	 * "newApkPath" bundle entry. The path is forwarded as read, even if the lookup returned null.
	 */
	protected void PatchApkInstall() {
		String newApkPath = Game.dict_get_string("patchUpdate", "newApkPath");
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("newApkPath", newApkPath);
		msg.what = HandlerManager.HANDLER_INSTALL_NWE_APK;
		msg.setData(bundle);
		Game.getGameHandler().sendMessage(msg);
	}
	
	/**
	 * 关闭启动消息推送等dialog
	 */
	protected void CloseStartScreen() {
		// Sends message code 1 with no data attached.
		Message msg = new Message();
		msg.what = 1;
		Game.getGameHandler().sendMessage(msg);
	}

	/**
	 * 开启系统定时器
	 * @param {"Id":"1213","Time":"20"}
	 */
	protected void StartSystemTimer() {
		// The third argument to dict_get_int is 1000 for the id and 1 for the time, both passed as
		// fallback values. The id is what StopSystemTimer later uses to cancel the same timer.
		int id = Game.dict_get_int("SystemTimer", "Id", 1000);
		int ms = Game.dict_get_int("SystemTimer", "Time", 1);
		Game.SetTimeout(id,ms);
	}

	/**
	 * 停止系统定时器
	 * @param {"Id":"1213"}
	 */
	protected void StopSystemTimer() {
		// Cancels with the same section, key and fallback id as StartSystemTimer, so a timer
		// started without an explicit id is also stopped without one.
		int id = Game.dict_get_int("SystemTimer", "Id", 1000);
		Game.ClearTimeout(id);
	}

	/**
	 * 获取手机机器码
	 */
	protected void getMachineId() {
		// Calls HandlerManager directly with empty arguments instead of queueing a Message, so the
		// request is dispatched inside this call.
		HandlerManager.getHandlerManager().handler(HandlerManager.SYS_MACHINE_ID, "", "");
	}

	/**
	 * 申请测试SIM以及申请操作
	 */
	protected void sendSmsByRegister() {
		// One of the calls that go through sendMessage(key, what), which also sets "callLuaEvent"
		// to "sendSmsByRegister" in the bundle.
		sendMessage("sendSmsByRegister", HandlerManager.SMS_REGISTER);
	}

	/**
	 * 获取短信码
	 */
	protected void sendSmsByGetNewPW() {
		HandlerManager.getHandlerManager().handler(HandlerManager.SMS_GET_PW, "", "");
	}

	/**
	 * 获取手机信息
	 */
	protected void getPhoneInfo() {
		HandlerManager.getHandlerManager().handler(HandlerManager.SYS_PHONE_INFO, "", "");
	}

	/** 
	 * 下载图片系列接口
	 * Url:要下载的图片的URL。 Name:下载到本地后本地图片的名字与后缀例如:a.png Path：下载的图片保存到本地的路径。
	 * @param {"Path":"XXXX","Url":"http:\/\/xxxxxx","Name":"a.png"}
	 */
	protected void DownloadImage() {
		// The key order given here is the order passed to getParam(key, keys) when it builds the
		// data string.
		String[] keys =  {"Url","Name","Path"};
		sendMessage("DownloadImage", HandlerManager.HANDLER_DOWNLOAD_IMAGE, keys);
	}

	/**
	 * 下载好友头像接口
	 * @param {"mid":利用mid下载头像,"token":利用用token下载头像,}
	 */
	protected void DownloadHeadImage() {
		// Uses the single-key sendMessage overload, so the bundle also carries "callLuaEvent" set
		// to "DownloadHeadImage".
		sendMessage("DownloadHeadImage", HandlerManager.HANDLER_DOWNLOAD_HEAD);
	}

	/**
	 * 上传头像接口
	 * @param {"mid":"11111","token":"XXXXX"}
	 */
	protected void UploadImage() {
		// Only "mid" and "token" are named for getParam, unlike the single-key overload, which
		// reads the whole parameter for the key.
		String[] keys = {"mid","token"};
		sendMessage("UploadImage", HandlerManager.HANDLER_SAVE_IMAGE, keys);
	}

	/**
	 * 上传好友头像接口 json{"url":图片的URL,"imgpath":图片的本地路径,} 将头像上传到平台并设置为自己的头像。
	 */
	protected void UploadHeadImage() {
		sendMessage("UploadHeadImage", HandlerManager.HANDLER_SAVE_HEAD);
	}
	
	/**
	 * 预加载声音接口
	 */
	protected void preloadSound() {
		sendMessage("preloadSound", HandlerManager.HANDLER_PRELOAD_SOUND);
	}

	/**
	 * 判断网络是否可用
	 */
	protected void GetNetworkAvailability() {
		HandlerManager.getHandlerManager().handler(HandlerManager.GET_NETWORK_AVAILABILITY, "", "");
	}

	/**
	 * 判断网络是否连接
	 */
	protected void GetNetworkActivity() {
		HandlerManager.getHandlerManager().handler(HandlerManager.GET_NETWORK_ACTIVITY, "", "");
	}

	/**
	 * 显示loading界面
	 */
	protected void ShowLoadingScene() {
		// The parameter key is "showProgressDialog", not the dispatch name "ShowLoadingScene", so
		// the argument must be stored under that key.
		sendMessage("showProgressDialog", HandlerManager.HANDLER_SHOW_LOADING_DIALOG);
	}

	/**
	 * 隐藏loading界面
	 */
	protected void HideLoadingScene() {
		// Reads its parameter under "closeProgressDialog", not under the dispatch name
		// "HideLoadingScene".
		sendMessage("closeProgressDialog", HandlerManager.HANDLER_CLOSE_LOADING_DIALOG);
	}
	
	/**
	 * 让android手机震动
	 */
	protected void DeviceShake() {
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_DEVICE_SHAKE, "", "");
	}

	/** 
	 * 下载JSON文件
	 * url:要下载的json的URL; json:文件内容; tittle:提示性标题的内容; bool:是否提醒; key:大厅的lua里面json的key (如{"url":"http:\/\/xxxxxx","json":"ddz_role_updatemessage.json","tittle":"本次更新","bool":"true", "key":"ddzmessage"})
	 * @param {"url":"http:\/\/xxxxxx","json":"ddz_role_updatemessage.json","tittle":"本次更新","bool":"true", "key":"ddzmessage"}
	 */
	protected void downloadFile() {
		sendMessage("downloadFile", HandlerManager.HANDLER_DOWNLOAD_FILE);
	}
	
	/**
	 * 手机下载json内容显示
	 */
	protected void showDownloadFileDialog() {
		// The "tips" text is read at call time and copied into the bundle, so a later change to
		// the dictionary value does not change a message that is already queued.
		String tips = Game.dict_get_string("showDownloadFileDialog", "tips");
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("tips", tips);
		msg.what = HandlerManager.HANDLER_SHOW_LOAD_FILE_DIALOG;
		msg.setData(bundle);
		Game.getGameHandler().sendMessage(msg);
	}
	/**
	 * 关闭手机下载json内容
	 */
	protected void closeDownloadFileDialog() {
		// Queues only the message code, with no bundle, because closing the dialog needs no
		// arguments.
		Message msg = new Message();
		msg.what = HandlerManager.HANDLER_CLOSE_LOAD_FILE_DIALOG;
		Game.getGameHandler().sendMessage(msg);
	}
	
	/**
	 * 打开隐私权政策
	 */
	protected void openSecrecy() {
		sendMessage("openSecrecy", HandlerManager.HANDLER_OPEN_SECRECY);
	}
	
	/**
	 * 打开服务条约
	 */
	protected void openService() {
		sendMessage("openService", HandlerManager.HANDLER_OPEN_SERVICE);
	}
	
	/**
	 * 主动发送获取用户所有反馈
	 */
	protected void sendFeedbackInfo() {
		sendMessage("sendFeedbackInfo", HandlerManager.HANDLER_UPDATE_FEEDBACK_INFO);
	}
	
	/**
	 * 打开帮助界面
	 */
	protected void openHelp() {
		sendMessage("openHelp", HandlerManager.HANDLER_OPEN_HELP);
	}
	
	/**
	 * 打开反馈界面
	 */
	protected void openFeedback() {
		sendMessage("openFeedback", HandlerManager.HANDLER_OPEN_FEEDBACK);
	}
	
	/**
	 * 反馈封装
	 */
	protected void sendFeedbackResult() {
		sendMessage("sendFeedbackResult", HandlerManager.HANDLER_SEND_FEEDBACK_RESULT);
	}
	
	/**
	 * 反馈提醒
	 */
	protected void notifygetFeedback() {
		sendMessage("notifygetFeedback", HandlerManager.HANDLER_UPDATE_FEEDBACK);
	}
	
	/**
	 * 关闭反馈内容
	 */
	protected void closeTicketResult() {
		sendMessage("closeTicketResult", HandlerManager.HANDLER_SEND_FEEDBACK_CLOSETICKETRESULT);
	}
	
	/**
	 * 调整屏幕亮度
	 */
	protected void changeBrightness() {
		sendMessage("changeBrightness", HandlerManager.HANDLER_CHANGE_BRIGHTNESS);
	}
	
	/**
	 * 友盟统计
	 */
	protected void umengEvent() {
		sendMessage("umengEvent", HandlerManager.HANDLER_UMENG_ANALYTICS);
	}
	
	/**
	 * 友盟错误统计
	 */
	protected void umengError() {
		sendMessage("umengError", HandlerManager.HANDLER_UMENG_ERROR);
	}
	/**
	 * 获取网络状态
	 */
	protected void getNetworkType() {
		// Writes the network type at once, through AppActivity rather than Game. Concatenating
		// with "" turns whatever NetworkUtil.getNetworkType returns into text under
		// "networkType"/"type".
		AppActivity.dict_set_string("networkType", "type",
				"" + NetworkUtil.getNetworkType(Game.mActivity));
	}
	
	/**
	 * 获取dump数据
	 */
	protected void uploadDumpFile() {
		// Fetches the parameter first and passes it as the second argument to handler(), where
		// most direct handler calls in this class pass "".
		String param = HandlerManager.getHandlerManager().getParam("uploadDumpFile");
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_UPLOAD_DUMP_FILE, param, "");
	}
	
	/**
	 * 获取联系人
	 */
	protected void getContacts() {
		// Passes the literal "getContacts" as the second argument rather than a value fetched with
		// getParam.
		HandlerManager.getHandlerManager().handler(HandlerManager.HANDLER_GET_CONTACTS, "getContacts", "");
	}
	
	/**
	 * 消息截取
	 */
	protected void substringToLua() {
		// Expects JSON with "lua_str" and "lua_str_len" and writes two results: the shortened
		// string, and a flag that is 1 when no cut was needed. With "hello" and 10 the results are
		// "hello" and 1; with "hello" and 3 they are "hel" and 0.
		String json_data = HandlerManager.getHandlerManager().getParam("substringToLua");
		try {
			JSONObject json = new JSONObject(json_data);
			String lua_str = json.getString("lua_str");
			int lua_str_len = json.getInt("lua_str_len");
			String str = spiltString(lua_str, lua_str_len);
			
			// Stays 0 whenever the requested length is shorter than the string, which is the same
			// case in which spiltString shortens it.
			int len = 0;
			if (lua_str_len >= lua_str.length()) {
				len = 1;
			}
			Game.dict_set_string("substringToLua",
					"substringToLua_result",
					str);
			Game.dict_set_int("substringToLua",
					"substringToLua_result_len",
					len);

		} catch (Exception e) { 
			return;
		}
	}
	
	/**
	 * Returns the first n chars of s when n is less than its length, and s unchanged otherwise.
	 * Both branches append one char and advance once, so the char test does not change the result.
	 * For example, "abcdef" with 3 gives "abc", and any n of 0 or less gives "".
	 */
	protected static String spiltString(String s, int n) {
		int index = 0;
		int strLen = s.length();
		if (n < strLen) {
			StringBuffer sb = new StringBuffer();
			int i = 0;
			while (i < n) {
				if ((s.charAt(index) < 255 && s.charAt(index) > 0)
						|| Character.isDigit(s.charAt(index))) {
					sb.append(s.charAt(index));
					i++;
					index++;
				} else {
					sb.append(s.charAt(index));
					index++;
					i++;
				}
			}
			s = sb.toString();
		}
		return s;
	}
	
	/**
	 * 客服使用协议
	 */
	protected void showTermsOfService() {
		sendMessage("showTermsOfService", HandlerManager.HANDLER_SHOW_TERMS_OF_SERVICE);
	}
	
	/**
	 * Bundles the raw parameter for key under "data" and the key itself under "callLuaEvent", then
	 * queues the message under code what. The caller returns before the handler runs, so results
	 * arrive later.
	 */
	protected void sendMessage(String key, int what) {
		String Data = HandlerManager.getHandlerManager().getParam(key);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("callLuaEvent", key);
		bundle.putString("data", Data);
		msg.what = what;
		msg.setData(bundle);
		Game.getGameHandler().sendMessage(msg);
	}

	/**
	 * Unlike the other overload, the bundle has no "callLuaEvent" entry; the data string comes
	 * from getParam limited to the listed keys.
	 */
	protected void sendMessage(String key, int what, String[] keys) {
		String data = HandlerManager.getHandlerManager().getParam(key, keys);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.what = what;
		msg.setData(bundle);
		Game.getGameHandler().sendMessage(msg);
	}
	
	/**
	 * Copies "json_data" into "IGameInitInfo_parm" before sendMessage calls getParam with the key
	 * "IGameInitInfo", so the copy is already in place when the message data is read.
	 */
	private void init() {
		String data_s = Game.dict_get_string("IGameInitInfo", "json_data");
		Game.dict_set_string("IGameInitInfo","IGameInitInfo_parm", data_s);
		sendMessage("IGameInitInfo", HandlerManager.HANDLER_GAME_INIT);
	}
	
	/**
	 * Sends an empty message code; any deposit arguments must be read by the handler itself.
	 */
	protected void startIxnoNexDeposit() {
		Game.getGameHandler().sendEmptyMessage(HandlerManager.HANDLER_IXNONEX_DEPOSIT);
		
	}
	protected void getIxnoNexBalance() {
		Game.getGameHandler().sendEmptyMessage(HandlerManager.HANDLER_IXNONEX_GETBALANCE);
		
	}
	

	/**
	 * youjoy支付
	 */
	protected void startIxnoNexPay() {
		// Same pattern as init: the pay JSON is copied into "IAPPayInfo_parm" first, then sent
		// under the key "IAPPayInfo" with this method's message code.
		String data_s = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", data_s);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_IXNONEX_PAY);
	}

	/**
	 * 支付
	 */
	protected void StartMobilePay() {
		// Each Start…Pay method below repeats the same copy-then-send steps with key "IAPPayInfo".
		// They differ only in the HandlerManager message code, so the handler alone decides which
		// payment path runs.
		String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", alixdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_MOBILE_PAY);
	}

	/**
	 * 华建支付
	 */
	protected void StartHuaJianPay() {
		String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", alixdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_HUAJIAN_PAY);
	}

	/**
	 * 沃修支付
	 */
	protected void StartWoPay() {
		String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", alixdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_WO_PAY);
	}

	/**
	 * 电信支付
	 */
	protected void StartTelecomPay() {
		String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", alixdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_TELECOM_PAY);
	}

	/**
	 * 阿里支付
	 */
	protected void StartAlixPay() {
		String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", alixdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_ALIX_PAY);
	}

	/**
	 * 银联支付
	 */
	protected void StartUnionPay() {
		String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", alixdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_UNION_PAY);
	}
	
	/**
	 * 千池支付
	 */
	protected void StartQianChiPay() {
		String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", alixdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_QIAN_CHI_PAY);
	}
	/**
	 * 华夫宝支付
	 */
	protected void StartHuaFuBaoPay() {
		String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", alixdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_HUA_FU_BAO_PAY);
	}
	
	/**
	 * 至一支付
	 */
	protected void StartZhiYiPay() {
		String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", alixdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_SKYMOBI_PAY);
	}
	
	/**
	 * MMbilling支付
	 */
	protected void StartMMbillingPay() {
		String alixdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", alixdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_MMBILLING_PAY);
	}
	
	/**
	 * Same steps as the other pay methods, with the code HANDLER_MMBILLING_WEAKONLINE_PAY.
	 */
	protected void StartMMbillingWeakOnlinePay() {
		String mmdata = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", mmdata);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_MMBILLING_WEAKONLINE_PAY);
	}
	
	protected void StartFMMPay() {
		String fmmData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", fmmData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_FMM_PAY);
	}
	
	protected void StartHFBLuoMaPay(){  
		String hfbData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", hfbData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_HFB_LUOMA_PAY);
	}
	
	protected void StartWeiXinPay(){
		String weixinData = Game.dict_get_string("IAPPayInfo", "json_data");
		Game.dict_set_string("IAPPayInfo","IAPPayInfo_parm", weixinData);
		sendMessage("IAPPayInfo", HandlerManager.HANDLER_WEIXIN_PAY);
	}
	
	/**
	 * 获取电池电量
	 */
	protected void GetBatteryLevel() {
		// Handled directly through HandlerManager with empty arguments, like getMemory below.
		HandlerManager.getHandlerManager().handler(HandlerManager.SYS_BATTERY_INFO, "", "");
	}
	
	/**
	 * 获取手机可用内存
	 */
	protected void getMemory() {
		HandlerManager.getHandlerManager().handler(HandlerManager.SYS_MEMORY_INFO, "", "");
	}
	
	/**
	 * 自动拨号
	 */
	protected void autoDial() {
		sendMessage("autoDial", HandlerManager.HANDLER_AUTO_DIAL);
	}
	
	public void NewWebView() {
		sendMessage("NewWebView", HandlerManager.HANDLER_NEW_WEBVIEW);
	}
	public void SetWebViewUrl() {
		sendMessage("SetWebViewUrl", HandlerManager.HANDLER_SET_WEBVIEWURL);
	}
	public void GoBackWebView() {
		// Reads its parameter under "GoBackWebViewUrl", which differs from the dispatch name
		// "GoBackWebView".
		sendMessage("GoBackWebViewUrl", HandlerManager.HANDLER_GOBACK_WEBVIEW);
	}
	public void DelView() {
		// Reads its parameter under "DelWebView", while the dispatch name is "DelView".
		sendMessage("DelWebView", HandlerManager.HANDLER_DEL_WEBVIEW);
	}
	
	public void callActJSRenderMethodByLua() {
		sendMessage("callActJSRenderMethodByLua", HandlerManager.HANDLER_CALL_ACT_JS_RENDER_METHOD);
	}
	
	public void updateAPK() {
		sendMessage("updateAPK", HandlerManager.HANDLER_UPDATE_APK);
	}
	public void installAPK() {
		sendMessage("installAPK", HandlerManager.HANDLER_INSTALL_APK);
	}
	/**
	 * 打开网页
	 */
	protected void openWebPage() {
		sendMessage("openWebPage", HandlerManager.HANDLER_OPEN_WEBPAGE);
	}
	
	
	
	protected void VerifyMD5() {
		// Starts verification through MD5Util without passing any arguments from this class.
		MD5Util.startVerify();
	}
	
	public void initLocalInfoForLua(){
		// Every ...ForLua method from here through getInternalUpdatePathForLua passes the activity
		// in Game.mActivity (or nothing) to a utility class, and none of them queue a Message.
		SystemInfo.initLocalInfoForLua(Game.mActivity);
	}
	
	public void getLocalMacAddressForLua(){
		SystemInfo.getLocalMacAddressForLua(Game.mActivity);
	}
	
	public void getNetWorkTypeForLua(){
		SystemInfo.getNetWorkTypeForLua(Game.mActivity);
	}
	
	public void getTotalMemoryInfosForLua(){
		MemoryUtil.getTotalMemoryInfosForLua(Game.mActivity);
	}
	
	public void getTotalMemoryForLua(){
		MemoryUtil.getTotalMemoryForLua(Game.mActivity);
	}
	
	public void getAvailMemoryForLua(){
		MemoryUtil.getAvailMemoryForLua(Game.mActivity);
	}
	
	public void getIsLowMemoryForLua(){
		MemoryUtil.getIsLowMemoryForLua(Game.mActivity);
	}
	
	public void getMemoryThresholdForLua(){
		MemoryUtil.getMemoryThresholdForLua(Game.mActivity);
	}
	
	public void getSDCardStateForLua(){
		SystemInfo.getSDCardStateForLua();
	}
	
	public void getInternalUpdatePathForLua(){
		SystemInfo.getInternalUpdatePathForLua(Game.mActivity);
	}

	public void openSMSList(){
		// Queues only a message code with no bundle.
		Game.getGameHandler().sendEmptyMessage(HandlerManager.HANDLER_OPEN_SMS_LIST);
	}
	public void getCurrentGetuiClientIdForLua() {
    	GeTuiHelper.getCurrentGetuiClientIdForLua();
    }
	
	public void setBankruptAllowanceAlarm(){
		// Needs all four keys. getString and getLong throw on a missing key, and the empty catch
		// then skips setting the alarm, with no report back. delayMillis is read as a long, so
		// values above the int range are kept.
		String data = HandlerManager.getHandlerManager().getParam("setBankruptAllowanceAlarm");
		try {
			JSONObject  json = new JSONObject(data);
			String tips = json.getString("tips");
			String  title = json.getString("title");
			String  content = json.getString("content");
			long delayMillis =  json.getLong("delayMillis");
			AlarmHelper.setBankruptAllowanceAlarm(Game.mActivity , tips ,title , content, delayMillis);
			
		} catch (Exception e) {
		}
	}
	
	public void shareApkByBluetooth(){
		 Game.getGameHandler().sendEmptyMessage(HandlerManager.HANDLER_SHARE_APK_BY_BLUETOOTH);
	}
	
	public void isAndroidBluetoothAppExistForLua(){
		SystemInfo.isAndroidBluetoothAppExistForLua(Game.mActivity);
	}
	
	public void syncUnBase64UngzipCheckJsonFormatForLua(){
		// Decodes Base64, then gunzips, then checks whether the text is JSON. The flag is 1 only
		// when the output parses as a JSON object or array. If any step throws before then, the
		// raw parameter string is returned with flag 0.
		String data = HandlerManager.getHandlerManager().getParam("syncUnBase64UngzipCheckJsonFormatForLua");
		int result_flag = 0;
		String result_string = data;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject  json = new JSONObject(data);
			String content = json.getString("content");
			// ISO-8859-1 maps each byte 0–255 to exactly one char, so the decoded bytes pass
			// through the String unchanged into GZIPUtil when no other charset is given.
			String srcCharset = json.optString("srcCharset", "ISO-8859-1");
			String outCharset = json.optString("outCharset", "utf-8");
			String unBase64ed = new String(Base64.decode(content, Base64.DEFAULT), srcCharset);
			String unGziped = GZIPUtil.unzipString(unBase64ed, srcCharset, outCharset );
			
			try {
				// The object is built only to test parsing and is then discarded; the text kept is
				// the unzipped string.
				new JSONObject(unGziped);
				result_flag = 1;
				result_string = unGziped;
			} catch (JSONException e) {
				try {
					new JSONArray(unGziped);
					result_flag = 1;
					result_string = unGziped;
				} catch (JSONException e1) {
					result_flag = 0;
					// When unzipping yields empty text, the Base64-decoded text is returned
					// instead, still with flag 0, so the caller receives something rather than "".
					if (TextUtils.isEmpty(unGziped)) {
						result_string = unBase64ed;
					}else{
						result_string = unGziped;
					}
				}
			}
		} catch (Exception e) {
		}finally{
			// the result is always reported back to Lua, even on failure
			map.put("flag", result_flag);
			// The map is serialized through JsonUtil and delivered with the event name
			// "syncUnBase64UngzipCheckJsonFormatForLua".
			map.put("result", result_string);
			HandlerManager.getHandlerManager().luaCallEvent(
	  				"syncUnBase64UngzipCheckJsonFormatForLua", new JsonUtil(map).toString());
		}
	}
	
	public void unZipFileForLua(){
		// Arguments are read under the same key as the dispatch name and sent with the unzip
		// message code.
		sendMessage("unZipFileForLua", HandlerManager.HANDLER_UNZIP_FILE_FOR_LUA);
	}
	
    
    
    public void weixinCheckSupportSendToFriendsCirCleForLua(){
    	
    }

    
    public void weixinSendText(){
    	HandlerManager.getHandlerManager().getParam("weixinSendText");
    	Game.getGameHandler().post(new Runnable() {
			@Override
			public void run() {
			}
		});
    }
	
	
    public void weixinGetToken(){
    	
    }
}
