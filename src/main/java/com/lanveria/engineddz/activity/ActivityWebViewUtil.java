/*
 * Caches web page resources on external storage and serves them back to a WebView. Requested URLs
 * are filtered by file suffix and mapped to a local path under ACTIVITY_PATH, either by the part
 * after a CDN prefix or by activity id and version. Resources are downloaded with Apache
 * HttpClient into a temporary file, renamed into place, and later wrapped as a
 * WebResourceResponse. File names that embed a version as name.vN.ext let older copies be found
 * and deleted. ACTIVITY_PATH is built on first use and shared by both path builders.
 */
package com.lanveria.engineddz.activity;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.lanveria.made.APNUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.util.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ActivityWebViewUtil {
	
	public static final String UTF8 = "utf-8";
	
	/**
	 * Root of the cache, ending in a separator. It stays null until getDestPathBySubPath or
	 * getDestPathByIdAndVersion fills it, and it is public, so other code can read it or set it
	 * first.
	 */
	public static String ACTIVITY_PATH = null;
	
	public static final String VERSION_PARAM_KEY = "FRONTVER";
	
	private static final String[] POSTFIX_WHITELIST = {".png",".jpg",".jpeg",".gif",".js",".css"};
	
	/**
	 * The three patterns share the name.vN.ext layout: for "banner.v12.png" they yield the name
	 * "banner", the postfix ".png" and the version 12. Because matches() needs the whole input to
	 * be non-whitespace, any name or path containing a space fails to match.
	 */
	private static final String REGEX_NAME = "(\\S+)\\.v\\d+\\.\\S+$";
	
	private static final String REGEX_POSTFIX = "\\S+\\.v\\d+(\\.\\S+)$";
	
	private static final String REGEX_VERSION = "\\S+\\.v(\\d+)\\.\\S+$";
	
	public static void printUrlParts(String urlStr) {
		try {
			URL url = new URL(urlStr);
			url.getAuthority();
			url.getFile();
			url.getHost();
			url.getPath();
			url.getPort();
			url.getProtocol();
			url.getQuery();
			url.getRef();
			url.getUserInfo();
		} catch (MalformedURLException e) {
		}
	}
	
	/**
	 * Compares case-insensitively against the end of the whole string, so "a.PNG" qualifies but
	 * "a.png?v=1" does not, because the query comes last.
	 */
	public static boolean isResourceShouldBeDownload(String url) {
		boolean flag = false;
		String tmp = url.toLowerCase();
		for (String element : POSTFIX_WHITELIST) {
			if(tmp.endsWith(element)){
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Returns the text between the end of cdnUrl and the first '?', or up to the end when there is
	 * no '?'. For wholeUrl "h/res/a.png?v=1" and cdnUrl "h/" that is "res/a.png". Returns null
	 * when cdnUrl does not occur.
	 */
	public static String getSubPath(String wholeUrl, String cdnUrl) {
		String subPath = null;
		int startIndex = wholeUrl.indexOf(cdnUrl);
		int endIndex = wholeUrl.indexOf("?");
		if(startIndex == -1){
			subPath = null;
		}else{
			if(endIndex == -1){
				subPath = wholeUrl.substring(startIndex+cdnUrl.length());
			}else{
				subPath = wholeUrl.substring(startIndex+cdnUrl.length(),endIndex);
			}
		}
		return subPath;
	}

	/**
	 * Joins subPath onto ACTIVITY_PATH and returns null if the canonical result lands outside that
	 * root, for example through "../" segments. Otherwise it creates missing parent directories
	 * and returns the absolute path.
	 */
	public static String getDestPathBySubPath(String subPath){
		if(ACTIVITY_PATH == null){
			ACTIVITY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"."+AppActivity.mActivity.getPackageName()+
					File.separator+"user"+File.separator+"activity"+File.separator;
		}
		File tmp = new File(ACTIVITY_PATH + subPath);
		if(!isInsideDir(new File(ACTIVITY_PATH), tmp)){
			return null;
		}
		File parent = tmp.getParentFile();
		if(!parent.exists()){
			parent.mkdirs();
		}
		return tmp.getAbsolutePath();
	}
	
	/**
	 * Spaces are stripped, then the first pair containing "FRONTVER=" wins: "id=7&FRONTVER=3"
	 * gives 3. A missing key or a non-numeric value leaves -1.
	 */
	public static int getVersionFromQuery(String query) {
		int result = -1;
		String[] nameValuePairs = query.replace(" ", "").split("&");
		String tofind = VERSION_PARAM_KEY+"=";
		try {
			for (String nameValueStr : nameValuePairs) {
				int index = nameValueStr.lastIndexOf(tofind);
				if(index != -1){
					result = Integer.valueOf(nameValueStr.substring(index+tofind.length()));
					break;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Deletes every sibling whose name part equals this file's and whose version is lower. The
	 * postfix is not compared, so when "banner.v3.png" is current, "banner.v1.jpg" is deleted too.
	 * Nothing happens when the current file has no parsable name or version.
	 */
	public static void deleteLowerVersionFiles(String path) {
		try {
			File curFile = new File(path);
			String curName = getName(curFile);
			int curVersion = getVersion(path);
			if(!TextUtils.isEmpty(curName) && curVersion!=-1){
				File parentDir = curFile.getParentFile();
				File[] list = parentDir.listFiles();
				for(File file : list){
					String fileName = getName(file);
					if(!TextUtils.isEmpty(fileName) && fileName.equals(curName)){
						int version = getVersion(file.getAbsolutePath());
						if(version != -1 && version < curVersion){
							file.delete();
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	public static void deleteOneLowerVersionFile(String path) {
		try {
			File curFile = new File(path);
			String curName = getName(curFile);
			String curPostFix = getPostFix(curFile.getName());
			int curVersion = getVersion(path);
			// For version 5 this removes only name.v4.ext in the same directory. A version of 1,
			// or an unparsable one (-1), gives preVersion 0 or less, so nothing is deleted.
			int preVersion = curVersion-1;
			if(preVersion > 0){
				String preName = curName+".v"+preVersion+curPostFix;
				File preFile = new File(curFile.getParentFile(), preName);
				if(preFile.exists()){
					preFile.delete();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Expects a file name such as "banner.v12.png" and returns ".png", or null when the name does
	 * not fit the versioned layout.
	 */
	public static String getPostFix(String query) {
		String postFix = null;
		try {
			Pattern pattern = Pattern.compile(REGEX_POSTFIX);
			Matcher matcher = pattern.matcher(query);
			boolean result = matcher.matches();
			if(result){
				postFix = matcher.group(1);
			}
		} catch (Exception e) {
		}
		return postFix;
	}
	
	public static String getName(File file) {
		String result = null;
		try {
			String fileName = file.getName();
			Pattern pattern = Pattern.compile(REGEX_NAME);
			Matcher matcher = pattern.matcher(fileName);
			boolean values = matcher.matches();
			if(values){
				result = matcher.group(1);
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Unlike getName(File), this ignores versions and returns the file name up to its first dot,
	 * so "banner.v12.png" gives "banner". A name without a dot makes substring throw, and the
	 * result is null.
	 */
	public static String getName(String path) {
		String result = null;
		try {
			File file = new File(path);
			String fileName = file.getName();
			result = fileName.substring(0,fileName.indexOf('.'));
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Matches against the full path, not just the file name, so "/d/banner.v12.png" gives 12; -1
	 * means no version was found.
	 */
	public static int getVersion(String path) {
		int result = -1;
		try {
			Pattern pattern = Pattern.compile(REGEX_VERSION);
			Matcher matcher = pattern.matcher(path);
			boolean values = matcher.matches();
			if(values){
				String group = matcher.group(1);
				result = Integer.valueOf(group);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Strips the query so the extension decides the type through the JDK file-name map; the result
	 * is null when the extension is unknown.
	 */
	public static String getMimeType(String url) {
		String mimeType = null;
		int questionMarkIndex = url.lastIndexOf('?');
		String filePath = questionMarkIndex != -1?url.substring(0,questionMarkIndex):url;
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		mimeType = fileNameMap.getContentTypeFor(filePath);
		return mimeType;
	}
	
	public static String getFileName(String url) {
		try {
			// With no '/', lastIndexOf gives -1 and the whole url is returned.
			int startIndex = url.lastIndexOf('/');
			return url.substring(startIndex + 1);
		} catch (Exception e) {
		}
		return MD5Util.getStringMD5String(url);
	}
	
	/**
	 * Builds ACTIVITY_PATH/id/version/name, creating the id/version directories first. Returns
	 * null if they cannot be created or if name would resolve outside them. For id 7, version 3
	 * and "a.png" the result ends in "7/3/a.png".
	 */
	public static String getDestPathByIdAndVersion(int id, int version, String name) {
		boolean mkdirs = false;
		if(ACTIVITY_PATH == null){
			ACTIVITY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"."+AppActivity.mActivity.getPackageName()+
					File.separator+"user"+File.separator+"activity"+File.separator;
		}
		File tmp = new File(ACTIVITY_PATH + id + File.separator + version);
		if(!tmp.exists()){
			mkdirs = tmp.mkdirs();
		}else{
			mkdirs = true;
		}
		if(!mkdirs){
			return null;
		}
		File dest = new File(tmp, name);
		return isInsideDir(tmp, dest)?dest.getAbsolutePath():null;
	}
	
	/**
	 * Compares canonical paths so that ".." and symbolic links are resolved first. The separator
	 * is appended to the prefix so that a sibling such as "activity2" does not pass as inside
	 * "activity".
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			return filePath.equals(dirPath) || filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Scans the URL's query for the first pair containing "v=" and parses what follows. A URL with
	 * no query makes getQuery return null, and that failure, like a bad number, leaves -1.
	 */
	public static int getUrlVersion(String url) {
		int result = -1;
		try {
			URL tpUrl = new URL(url);
			String[] nameValuePairs = tpUrl.getQuery().replace(" ", "").split("&");
			for (String nameValueStr : nameValuePairs) {
				int index = nameValueStr.lastIndexOf("v=");
				if(index != -1){
					result = Integer.valueOf(nameValueStr.substring(index+"v=".length()));
					break;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Same scan as getUrlVersion, using the key "id=".
	 */
	public static int getUrlActivityId(String url) {
		int result = -1;
		try {
			URL tpUrl = new URL(url);
			String[] nameValuePairs = tpUrl.getQuery().replace(" ", "").split("&");
			for (String nameValueStr : nameValuePairs) {
				int index = nameValueStr.lastIndexOf("id=");
				if(index != -1){
					result = Integer.valueOf(nameValueStr.substring(index+"id=".length()));
					break;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Returns true only after a 200 response body has been fully copied. Redirects are disabled,
	 * so a 3xx status also returns false, as does any network or file error. On those paths the
	 * rename is never reached and the file at path is left untouched.
	 */
	public static boolean requestResourceAndSaveInLocal(String url, String path,int connectTimeOutMilliseconds,int readTimeOutMilliseconds) {
		HttpGet httpGet = new HttpGet(url);
		HttpParams httpParameters;
		InputStream is = null;
		FileOutputStream fos = null;
		HttpResponse httpResp = null;
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeOutMilliseconds);
		HttpConnectionParams.setSoTimeout(httpParameters, readTimeOutMilliseconds);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		HttpConnectionParams.setTcpNoDelay(httpParameters, false);
		HttpConnectionParams.setStaleCheckingEnabled(httpParameters, false);
		HttpClientParams.setRedirecting(httpParameters, false); 
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		// Runs before execute so the proxy route parameter is in place for this request.
		setProxy(httpClient);
		try {
			httpResp = httpClient.execute(httpGet);

			if (httpResp.getStatusLine().getStatusCode() != 200) {
				return false;
			} else {
				HttpEntity entity = httpResp.getEntity();
				is = entity.getContent();
				
				// download into a temp file, then rename it to the final path
				File tmpFile = new File(path+".tmp");
				fos = new FileOutputStream(tmpFile);

				byte[] buffer = new byte[4096];
				int temp = 0;
				while ((temp = is.read(buffer)) != -1) {
					fos.write(buffer, 0, temp);
				}
				
				tmpFile.renameTo(new File(path));
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			// releases the connection, also when the response was not read
			httpClient.getConnectionManager().shutdown();
		}
		return true;
	}
	
	/**
	 * Returns null when the file is missing or is a directory. The opened stream is handed to the
	 * response for the WebView to read, so it is not closed here.
	 */
	public static WebResourceResponse getWebResourceResponse(String filePath) {
		WebResourceResponse response = null;
		File file = new File(filePath);
		
		if(file.exists() && file.isFile()){
			try {
				InputStream is = new FileInputStream(file);
				String mimeType = getMimeType(filePath);
				response = new WebResourceResponse(mimeType, UTF8, is);
			} catch (Exception e) {
			}
		}
		
		return response;
	}
	
	/**
	 * Routes through the carrier APN proxy when APNUtil reports one. Otherwise, or on any error,
	 * it sets the default-proxy parameter to null so requests go direct.
	 */
	private static void setProxy(HttpClient httpClient) {
		try {
			Context context = AppActivity.mActivity.getApplication().getApplicationContext();
			boolean hasProxy = APNUtil.hasProxy(context);
			if (hasProxy) {
				String ip = APNUtil.getApnProxy(context);
				int port = APNUtil.getApnPortInt(context);
				HttpHost proxy = new HttpHost(ip, port);
				httpClient.getParams().setParameter("http.route.default-proxy", proxy);
			}else{
				httpClient.getParams().setParameter("http.route.default-proxy", null);
			}
		} catch (Exception e) {
			httpClient.getParams().setParameter("http.route.default-proxy", null);
		}
	}
}
