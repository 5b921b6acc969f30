/*
 * Routes integer request codes, mostly from the Lua side, to native actions, and sends results
 * back to Lua through the shared dictionary in AppActivity. handler() runs a fixed action for each
 * known code, and any code it does not match goes to handleEvent, which runs the listeners
 * registered for that number. A second registry keyed by event name is served by handle(). Replies
 * go out through luaCallEvent, which writes the call id, a status flag and an optional result into
 * the dictionary before calling the Lua entry point, so Lua reads them on that call. One shared
 * instance comes from getHandlerManager.
 */
package com.lanveria.app.core;

import android.util.Log;

import com.lanveria.app.file.FileDownload;
import com.lanveria.app.image.DownLoadHeadImage;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.engineddz.Game;
import com.lanveria.entity.pay.ixnonex.IxnoNexPayProxy;
import com.lanveria.entity.statistics.UploadDumpFile;
import com.lanveria.extension.Contacts;
import com.lanveria.made.AppActivity;
import com.lanveria.util.BatteryUtil;
import com.lanveria.util.JsonUtil;
import com.lanveria.util.MemoryUtil;
import com.lanveria.util.SmsUtil;
import com.lanveria.util.ThreadUtil;
import com.lanveria.util.ToolKit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HandlerManager {
	
	public static final String IAPResponseInfo = "IAPResponseInfo";
	public static final String IAPResponseRecord = "IAPResponseRecord";			//订单号
	public static final int HANDMACHINE = 100;
	public static final int VERSION = 510;		//乐商店升级
	public static final int UPDATEVERSION = 511;		//Android正常升级

	public static final int GET_NETWORK_AVAILABILITY = 512;			//网络可用性检查
	public static final int GET_NETWORK_ACTIVITY = 513;			//获取可用的网络
	public static final int HANDLER_SET_NEWWORK = 514;
	public static final int HANDLER_SHOW_LOADING_DIALOG = 515;
	public static final int HANDLER_CLOSE_LOADING_DIALOG = 516;
	public static final int HANDLER_CLOSE_BACKGROUNDDIALOG = 517;
	
	//获取设备信息
	public static final int SYS_DEVICE_ID = 518;		//显示DeviceId
	public static final int SYS_MACHINE_ID = 519;
	public static final int SMS_REGISTER = 520;
	public static final int SMS_GET_PW = 521;
	public static final int SYS_PHONE_INFO = 522;			//显示设备信息
	public static final int SYS_BATTERY_INFO = 523;			//电量
	public static final int SYS_MEMORY_INFO = 524;			//可用内存

	//加载启动页面
	public static final int HANDLER_SHOW_START_DIALOG = 910;
	//预加载音效
	public static final int  HANDLER_PRELOAD_SOUND=1010; 
	
	//设置音量
	public static final int SETMUSIC = 610;		//是否打开音效
	public static final int SETSOUND = 611;		//音乐开关
	
	//下载、保存图片
	public static final int HANDLER_SAVE_IMAGE = 810;
	public static final int HANDLER_DOWNLOAD_IMAGE = 811;
	public static final int HANDLER_DOWNLOAD_HEAD = 812;
	public static final int HANDLER_SAVE_HEAD = 813;


	//充值相关
	public static final int HANDLER_MOBILE_PAY = 710;		//支付模式M-Mark
	public static final int HANDLER_HUAJIAN_PAY = 711;		//华建通支付模式
	public static final int  HANDLER_WO_PAY= 712;		//联通计费支付模式
	public static final int  HANDLER_TELECOM_PAY= 713;		//电信支付模式
	public static final int  HANDLER_ALIX_PAY= 714;		//支付宝支付模式
	public static final int  HANDLER_UNION_PAY= 715;		//银联支付模式
	public static final int  HANDLER_QIAN_CHI_PAY= 717;		//神州付（乾驰通道）
	public static final int  HANDLER_HUA_FU_BAO_PAY= 718;		//华付宝
	public static final int  HANDLER_MMBILLING_PAY= 719;		//MM支付
	public static final int  HANDLER_SKYMOBI_PAY= 720;		//飞流
	public static final int  HANDLER_FMM_PAY= 721;		//联通弱联网计费
	public static final int  HANDLER_MMBILLING_WEAKONLINE_PAY= 722;		//MM弱联网计费
	public static final int  HANDLER_WEIXIN_PAY= 723;		//微信支付
	public static final int  HANDLER_HFB_LUOMA_PAY= 724;		//豪付宝（骆马支付）
	
	
	//调用程序封装的振动
	public static final int HANDLER_DEVICE_SHAKE = 1112;	//手机振动
	public static final int HANDLER_VIBRATE_CANCLE = 1113;	//手机振动取消
	
	public static final int HANDLER_OPEN_SECRECY = 1115;	//保密原则
	public static final int HANDLER_OPEN_SERVICE = 1116;	//提供服务
	public static final int HANDLER_OPEN_HELP = 1117;		//帮助
	public static final int HANDLER_SEND_FEEDBACK = 1118;	//	发送反馈
	public static final int HANDLER_RESEND_FEEDBACK = 1119;//重新发送反馈
	
	public static final int HANDLER_OPEN_FEEDBACK=1200; 
	public static final int HANDLER_UPDATE_FEEDBACK=1201; 
	//调用改变屏幕亮度
	public static final int HANDLER_CHANGE_BRIGHTNESS=1202; 
	//新的webview标签
	public static final int HANDLER_NEW_WEBVIEW=1203; 	
	//设置webview标签url
	public static final int HANDLER_SET_WEBVIEWURL=1204; 	
	//设置返回webview栈中的上一个网页
	public static final int HANDLER_GOBACK_WEBVIEW=1205; 	
	//删除webview标签
	public static final int HANDLER_DEL_WEBVIEW=1206; 	
	//更新安装APK
	public static final int HANDLER_UPDATE_APK=1207; 
	//安装APK
	public static final int HANDLER_INSTALL_APK=1208; 
	public static final int  HANDLER_CALL_ACT_JS_RENDER_METHOD= 1209;
	//添加友盟统计事件
	public static final int HANDLER_UMENG_ANALYTICS=1211;
	//显示条款
	public static final int HANDLER_SHOW_TERMS_OF_SERVICE=1212;
	
	//点击发送获取到的反馈结果
    public static final int HANDLER_SEND_FEEDBACK_RESULT=1213;
    public static final int HANDLER_GET_FEEDBACK_RESULT=1214;
    public static final int HANDLER_SEND_FEEDBACK_CLOSETICKET=1215;
    public static final int HANDLER_SEND_FEEDBACK_CLOSETICKETRESULT=1216;
    //友盟统计程序异常的切入点
    public static final int HANDLER_UMENG_ERROR=1217;
    //下载文件
    public static final int HANDLER_DOWNLOAD_FILE=1218;
    //下载资源替换xml文件
    public static final int HANDLER_DOWNLOAD_XML=1219;
  //下载zip文件
    public static final int HANDLER_DOWNLOAD_ZIP=1220;
   //显示下载文件进度条
    public static final int HANDLER_SHOW_LOAD_FILE_DIALOG=1221;
    public static final int HANDLER_CLOSE_LOAD_FILE_DIALOG=1222;
    
    public static final int HANDLER_UPDATE_FEEDBACK_INFO=1223;
    
    //上传dump文件
    public static final int HANDLER_UPLOAD_DUMP_FILE=1224;
    
    public static final int HANDLER_APP_ACTIVITYRESULT=1225;
    
    public static final int HANDLER_AUTO_DIAL=1226;
    public static final int HANDLER_GET_CONTACTS=1227;
    public static final int HANDLER_OPEN_WEBPAGE=1228;
    
    public static final int HANDLER_INSTALL_NWE_APK=1240;
    
  	//Game初始化
  	public static final int HANDLER_GAME_INIT = 1303;
  	public static final int HANDLER_IXNONEX_PAY= 1304;
    public static final int HANDLER_IXNONEX_DEPOSIT = 1305;
    public static final int HANDLER_IXNONEX_GETBALANCE = 1306;
    
    
    public static final int HANDLER_OPEN_SMS_LIST=1300;
    public static final int HANDLER_SHARE_APK_BY_BLUETOOTH=1301;
  //解压资源文件（服务端的）
    public static final int HANDLER_UNZIP_FILE_FOR_LUA=1302;
    
	/**
	 * Dictionary and key names shared with Lua: the id of the latest call is stored in the
	 * dictionary named kcallEvent under the key kcallEvent, a result is stored under the call id
	 * plus "_result", and parameters are read from the event name plus "_parm".
	 */
	public static final String kcallEvent="LuaEventCall";
	public static final String kResultPostfix="_result";
	public static final String kparmPostfix="_parm";
	public static final String kGetApkInfo="getUninstallApkInfo";//(String)eventName.."_result"
	public static final String kGetAppInfo="getInstalledAppInfo";
	public static final String kupdateVersion="updateVersion";//{"versionName":"1.2.30","versionCode":123}
	public static final String kversionName="versionName";
	public static final String kversionCode="versionCode";
	public static final String kGetMemory="getMemory";
	public static final String kGetNetworkAvailability="GetNetworkAvailability";
	public static final String kGetNetworkActivity="GetNetworkActivity";
	public static final String kshowProgressDialog="showProgressDialog";
	public static final String kcloseProgressDialog="closeProgressDialog";
	public static final String kGetBatteryLevel="GetBatteryLevel";
	public static final String kDownloadImage="DownloadImage";
	public static final String kDownloadHead="DownloadHeadImage";
	public static final String kImageUrl="ImageUrl";
	public static final String kImageName="ImageName";
	public static final String kUploadImage="UploadImage";
	public static final String kUploadHeadImage="UploadHeadImage";
	public static final String kNewWebView="NewWebView";
	public static final String kSetWebViewUrl="SetWebViewUrl";
	public static final String kGoBackWebViewUrl="GoBackWebViewUrl";
	public static final String kDelWebView="DelWebView";
	public static final String kUpdateAPK="updateAPK";
	public static final String kCallResult="CallResult";
	public static final String kSetNetwork="setNetwork";
	public static final String kShowVibrate="showVibrate";
	public static final String kSaveHeadImageName="SaveHeadImageName";
	public static final String kSaveImageName="SaveImageName";
	public static final String kVersion_sync="Version_sync";
	public static final String kSendFeedback="sendFeedback";
	
	public static final String kReSendFeedback="reSendFeedback";
	public static final String kLuacallEvent="event_call";
	public static final String kPreloadSound="preloadSound";

	public static final String kAutoDial="autoDial";
	
	public static final String kIapPayInfo="IAPPayInfo";
	public static final String kOpenWebPage="openWebPage";
	
	public static final String kGameInitInfo="IGameInitInfo";

	
	/**
	 * Listener callback; it receives the same data object passed to handleEvent or handle.
	 */
	public interface EventFunc {
		void run(Object data);
	}
	
	/**
	 * Created on the first call to getHandlerManager and returned on every later call.
	 */
	private static HandlerManager handlerMachine= null;
	
	public static HandlerManager getHandlerManager() {
		if(handlerMachine ==null) {
			handlerMachine=new HandlerManager();
		}
		return handlerMachine;
	}
	
	private Game context;
	public void setContext(Game game) {
		context = game;
	}
	
	/**
	 * The type selects the action. Most cases cast obj to String, so any other type there throws
	 * ClassCastException. luaEventName is read only by the file-download case. A code matched here
	 * never reaches the listeners in mEventMap; only codes with no case fall through to
	 * handleEvent.
	 */
	public void handler(int type,Object obj,String luaEventName) {
		switch (type) {
			
		case SYS_DEVICE_ID://设备的IMEI,唯一标识用户
			// The result goes to Lua under the call id "getDeviceId" via luaCallEvent; a null
			// result is reported with status 1.
			this.luaCallEvent("getDeviceId",SystemInfo.onGetDeviceId(Game.mActivity, true));
			break;
		case SYS_MACHINE_ID://设备唯一标识Mac Address
			this.luaCallEvent("getMachineId",SystemInfo.onGetMachineId(Game.mActivity, true));
			break;
		case SMS_REGISTER:
			SmsUtil.sendSms(Game.mActivity, obj);
			break;
		// Replies to Lua under "sendSmsByGetNewPW" with the machine id; obj is not used.
		case SMS_GET_PW:
			this.luaCallEvent("sendSmsByGetNewPW", SystemInfo.onGetMachineId(Game.mActivity, true));
			break;
		case GET_NETWORK_AVAILABILITY://网络可用性检查
			ToolKit.GetNetworkAvailability();
			break;
		case GET_NETWORK_ACTIVITY://获取可用的网络
			ToolKit.GetNetworkActivity();
			break;

		case HANDLER_SET_NEWWORK://设置网络
			ToolKit.setNetworkMethod();
			break;
		case SYS_PHONE_INFO://各种具体的设备信息
			this.luaCallEvent("getPhoneInfo", SystemInfo.LocalInfo(Game.mActivity));
			break;
		case SYS_BATTERY_INFO://电池信息
			// The literal matches kGetBatteryLevel, as "getMemory" below matches kGetMemory.
			BatteryUtil.getBatteryLevel("GetBatteryLevel");
			break;
		case SYS_MEMORY_INFO://内存信息
			MemoryUtil.getMemory("getMemory");
			break;
		case  HANDLER_PRELOAD_SOUND:
			// A new ThreadUtil is made on each request; obj is the sound to preload.
			ThreadUtil tu=new  ThreadUtil();
			tu.doPreloadSound((String) obj);
			break;
		case HANDLER_DOWNLOAD_IMAGE:
			// Both image cases run the same download and differ only in the event name given to
			// DownLoadHeadImage.
			DownLoadHeadImage download = new DownLoadHeadImage(kDownloadImage);
			download.doDownLoadPic((String) obj);
			break;
		case HANDLER_DOWNLOAD_HEAD:
			DownLoadHeadImage downloadHead = new DownLoadHeadImage(kDownloadHead);
			downloadHead.doDownLoadPic((String) obj);
			break;
			
			//充值：
		case  HANDLER_MOBILE_PAY:
			break;
		case  HANDLER_HUAJIAN_PAY:
			break;
		case HANDLER_WO_PAY:
			break;
		case HANDLER_TELECOM_PAY:
			break;
		case HANDLER_ALIX_PAY:
			break;
		case  HANDLER_UNION_PAY:
			break;
		case HANDLER_QIAN_CHI_PAY:
			break;
		case HANDLER_HUA_FU_BAO_PAY:
			break;
		case HANDLER_SKYMOBI_PAY:
			break;
		case HANDLER_FMM_PAY:
			break;
		case HANDLER_MMBILLING_WEAKONLINE_PAY:
			break;
		case HANDLER_WEIXIN_PAY:
			break;
		case HANDLER_HFB_LUOMA_PAY:
			break;
		case HANDLER_DEVICE_SHAKE:
			// A two-element pattern with -1 goes to Game.vibrate; in Android's vibrate(pattern,
			// repeat) form, that is no wait, 500 ms on, and no repeat.
			long[] ptn = new long[]{0, 500};
			Game.vibrate(ptn,-1);
			break;
		case HANDLER_DOWNLOAD_FILE:
			FileDownload download_file = new FileDownload();
			// luaEventName is passed on, so the download can report under the caller's event name.
			download_file.doDownload((String)obj, luaEventName);
			break;
		case HANDLER_UPLOAD_DUMP_FILE:
			UploadDumpFile upload_dump =new UploadDumpFile();
			upload_dump.execute((String)obj);
			break;
		case  HANDLER_GET_CONTACTS:
			Contacts contacts=new Contacts();
			contacts.execute((String)obj);
			break;
		case HANDLER_IXNONEX_PAY:
			Log.d("HandlerManager","HANDLER_IXNONEX_PAY");
			// obj must be a JSON string with an int "pamount" and string "orderid" and "payload".
			// For example, {"pamount":100,"orderid":"A1","payload":"x"} leads to pay(100, "A1",
			// "x"). A missing key or bad JSON throws JSONException, which is printed, and then no
			// payment starts and nothing is sent back to Lua.
			String payPara =(String)obj;
			try {
				JSONObject tempObj=new JSONObject(payPara);
				int amount=tempObj.getInt("pamount");
				String orderid=tempObj.getString("orderid");
				String payload=tempObj.getString("payload");
				IxnoNexPayProxy.getInstance().pay(amount, orderid, payload);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HANDLER_GAME_INIT:
			// game 初始化
			Log.d("HandlerManager","HANDLER_GAME_INIT");
			// Expects JSON with string "appName" and "channel" and an int "appEnv". These go to
			// init together with the fixed first argument 1004. A JSON error is printed, and init
			// is then skipped.
			String initPara =(String)obj;
			
			try {
				JSONObject dataObj=new JSONObject(initPara);
				String appName=dataObj.getString("appName");
				String channel=dataObj.getString("channel");
				int appEnv=dataObj.getInt("appEnv");
				IxnoNexPayProxy.getInstance().init(1004,appName,appEnv,channel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case HANDLER_IXNONEX_DEPOSIT:
			Log.d("HandlerManager","HANDLER_IXNONEX_DEPOSIT");
			// This case and the balance case ignore obj.
			IxnoNexPayProxy.getInstance().deposit();
			break;
		case  HANDLER_IXNONEX_GETBALANCE:
			Log.d("HandlerManager","HANDLER_IXNONEX_GETBALANCE");
			IxnoNexPayProxy.getInstance().syncAccountBalance();
			break;
			
		default:
			// Lets other code take over any code with no case above, by registering with
			// addEventListener(Integer, ...).
			this.handleEvent(type, obj);
			break;
		};
	};
	
	/**
	 * Runs every listener for the name in the order they were added; an unknown name does nothing.
	 * A listener must not add or remove listeners for the same name while it runs, because the
	 * for-each over the ArrayList would then throw ConcurrentModificationException.
	 */
	public void handle(String eventName,Object data) {
		ArrayList<EventFunc> array = mStringEventMap.get(eventName);
		if(array != null) {
			for(EventFunc func:array) {
				func.run(data);
			}
		}
	}

	/**
	 * Same as handle, but keyed by the integer code; handler() reaches it through its default
	 * case.
	 */
	public void handleEvent(int eventId,Object data) {
		ArrayList<EventFunc> array = mEventMap.get(eventId);
		if(array != null) {
			for(EventFunc func:array) {
				func.run(data);
			}
		}
	}

	/**
	 * Example: callId "getDeviceId" with result "abc" records "getDeviceId" as the current call,
	 * sets CallResult to 0 in the "getDeviceId" dictionary, and stores "abc" under
	 * "getDeviceId_result" there. A null result only sets CallResult to 1. All values are written
	 * before call_lua("event_call") so Lua can read them.
	 */
	public void luaCallEvent(String callId,String result) {
		AppActivity.dict_set_string(kcallEvent, kcallEvent,callId);
		if(result != null){
			AppActivity.dict_set_int(callId, kCallResult, 0);
			AppActivity.dict_set_string(callId, callId+kResultPostfix, result);
		} else {
			AppActivity.dict_set_int(callId, kCallResult, 1);
		}
		AppActivity.call_lua(kLuacallEvent);
	}

	/**
	 * Records the call id with CallResult 1 and then calls Lua, in the same order as luaCallEvent.
	 */
	public void luaCallEventFail(String callId,String result) {
		AppActivity.dict_set_string(kcallEvent, kcallEvent,callId);
		AppActivity.dict_set_int(callId, kCallResult, 1);
		AppActivity.call_lua(kLuacallEvent);
	}
	
	/**
	 * Reads the string Lua stored in the dictionary named by the event under the event name plus
	 * "_parm", so "DownloadImage" reads "DownloadImage_parm".
	 */
	public String getParam(String eventName) {
		return AppActivity.dict_get_string(eventName, eventName+kparmPostfix);
	}
	
	public String getParam(String eventName, String[] keys) {
		// A TreeMap orders the keys, so the JSON lists them sorted whatever order the keys array
		// has. A key given twice is simply read again into the same entry.
		TreeMap<String,Object> params = new TreeMap<String, Object>();
		for(int i=0; i<keys.length; i++) {
			params.put(keys[i], AppActivity.dict_get_string(eventName, keys[i]));
		}
		return new JsonUtil(params).toString();
	}

	/**
	 * Listeners by integer code, used by handleEvent.
	 */
	private HashMap<Integer,ArrayList<EventFunc> > mEventMap = new HashMap<Integer,ArrayList<EventFunc> >();
	/**
	 * Listeners by event name, used by handle.
	 */
	private HashMap<String,ArrayList<EventFunc> > mStringEventMap = new HashMap<String,ArrayList<EventFunc> >();
	
	/**
	 * The list is created on the first registration. Adding the same func twice stores it twice,
	 * and it then runs twice on each event.
	 */
	public void addEventListener(Integer eventId,EventFunc func) {
		ArrayList<EventFunc> array = mEventMap.get(eventId);
		if(array == null) {
			array = new ArrayList<EventFunc>();
			mEventMap.put(eventId, array);
		}
		array.add(func);
	}

	public void removeEventListener(Integer eventId,EventFunc func) {
		ArrayList<EventFunc> array = mEventMap.get(eventId);
		if(array != null) {
			// ArrayList.remove(Object) removes only the first equal entry. The list stays in the
			// map even when it becomes empty.
			array.remove(func);
		}
	}

	/**
	 * Drops the code's whole list; an unregistered code is left as it is.
	 */
	public void removeEventListeners(Integer eventId) {
		ArrayList<EventFunc> array = mEventMap.get(eventId);
		if(array != null) {
			mEventMap.remove(eventId);
		}
	}

	/**
	 * Same as the integer version, but for mStringEventMap.
	 */
	public void addEventListener(String eventName,EventFunc func) {
		ArrayList<EventFunc> array = mStringEventMap.get(eventName);
		if(array == null) {
			array = new ArrayList<EventFunc>();
			mStringEventMap.put(eventName, array);
		}
		array.add(func);
	}

	/**
	 * Removes one registration of func for this name.
	 */
	public void removeEventListener(String eventName,EventFunc func) {
		ArrayList<EventFunc> array = mStringEventMap.get(eventName);
		if(array != null) {
			array.remove(func);
		}
	}

	/**
	 * Drops every listener for the name at once.
	 */
	public void removeEventListeners(String eventName) {
		ArrayList<EventFunc> array = mStringEventMap.get(eventName);
		if(array != null) {
			mStringEventMap.remove(eventName);
		}
	}

}
