/*
 * Gives blocking HTTP helpers that keep no state of their own beyond constants. doPost sends a map
 * as a JSON body and doGet fetches a URL; each builds a fresh DefaultHttpClient and returns the
 * response body as a string, or null if any exception occurs. Two download overloads copy a URL's
 * bytes into a file at a given path. The Context overload also broadcasts begin, progress, finish
 * and error intents, so a receiver can follow the transfer. Failures are only printed, so callers
 * can detect them only through a null result or the error broadcast.
 */
package com.ks.sbracelet1.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络请求帮助类
 * 
 */
public class NetUtil {
	
	/**
	 * 调试用的tag
	 */
	private static final String TAG = "NetUtil";

	/** 请求超时 */
	private static final int CONN_TIMEOUT = 3000;

	/** 读取超时 */
	private static final int SOCKET_TIMEOUT = 10000;

	/**
	 * 像服务器Post请求
	 * 
	 * @param url
	 * @param param
	 * @return
	 */
	public static String doPost(String url, Map<String, Object> param) {
		String strResult = null;

		HttpClient client = new DefaultHttpClient();
		// The connect limit is 3 s and the read limit is 10 s; if either runs out, an exception is
		// thrown and caught below, and the method returns null.
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), SOCKET_TIMEOUT);

		try {
			HttpPost post = new HttpPost(url);

			// set post param
			JSONObject jsonParam = new JSONObject(param);
			// JSONObject turns each map entry into a member, so a map holding uid=5 is sent as
			// {"uid":5} in UTF-8.
			StringEntity se = new StringEntity(jsonParam.toString(), "UTF-8");
			se.setContentType(new BasicHeader("Content-Type",
					"application/json; charset=UTF-8"));
			post.setEntity(se);

			HttpResponse response = client.execute(post);
			// The body is read whatever the status code is, so an error page from the server comes
			// back as an ordinary string.
			strResult = EntityUtils.toString(response.getEntity());

			Log.v(TAG, "POST url:[" + url + "] result:[" + strResult + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strResult;
	}

	public static String doGet(String url) {
		String strResult = null;

		HttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				CONN_TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), SOCKET_TIMEOUT);

		try {
			HttpGet get = new HttpGet(url);

			// Any failure in the request or in reading the body leaves strResult null.
			HttpResponse response = client.execute(get);
			strResult = EntityUtils.toString(response.getEntity());

			Log.v(TAG, "GET url:[" + url + "] result:[" + strResult + "]");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strResult;
	}

	/**
	 * 下载数据到本地文件
	 * 
	 * @param urlStr
	 * @param path
	 */
	public static void download(String urlStr, String path) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5);
		HttpConnectionParams.setSoTimeout(httpParameters, 5);
		
		try {
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			
			InputStream is = conn.getInputStream();
			OutputStream fos = new FileOutputStream(path);
			byte[] b = new byte[128];
			int len = 0;
			// read returns -1 at end of stream and may fill less than the 128-byte buffer, so only
			// the first len bytes are written each time.
			while( (len = is.read(b)) != -1 ){
				fos.write(b, 0, len);
			}
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 下载文件
	 * @param ctx
	 * @param urlStr
	 * @param path
	 */
	public static void download(Context ctx, String urlStr, String path){
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5);
		HttpConnectionParams.setSoTimeout(httpParameters, 5);
		
		try {
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			//发送下载开始广播
			Intent intent = new Intent("com.ks.sbracelet1.ACTION_DOWNLOAD_BEGIN");
			// URLConnection reports -1 when the server gives no length, so receivers of fileSize
			// must allow for that.
			intent.putExtra("fileSize", conn.getContentLength());
			ctx.sendBroadcast(intent);
			
			//下载
			InputStream is = conn.getInputStream();
			OutputStream fos = new FileOutputStream(path);
			//当前进度
			int countLength = 0;
			byte[] b = new byte[512];
			int len = 0;
			// One intent is reused; each chunk overwrites "progress" with the running total, so
			// chunks of 512, 512 and 200 bytes send 512, 1024 and 1224.
			Intent progressIntent = new Intent("com.ks.sbracelet1.ACTION_DOWNLOAD_PROGRESS");
			while( (len = is.read(b)) != -1 ){
				fos.write(b, 0, len);
				countLength += len;
				//发送下载进度广播
				progressIntent.putExtra("progress", countLength);
				ctx.sendBroadcast(progressIntent);
			}
			fos.close();
			is.close();
			//发送下载完成广播
			ctx.sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_DOWNLOAD_FINISH"));
		} catch (Exception e) {
			e.printStackTrace();
			//发送下载出错广播
			ctx.sendBroadcast(new Intent("com.ks.sbracelet1.ACTION_DOWNLOAD_ERROR"));
		}
	}
}
