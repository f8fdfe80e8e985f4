/*
 * Builds query strings for two HTTP endpoints from device and app details. buildMap turns a map
 * into URL-encoded key=value pairs joined by &. The two URL methods fill a map, append its encoded
 * form to a fixed base address and return the result. getNovaUrl starts from the shared parameter
 * set that createGeneralMap produces.
 */
package com.ixdetro.adsdk.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MapUtils {
	
	/**
	 * 拼接键值对成固定格式
	 * sign=1234&question=alsdjas
	 */
	public static String buildMap(Map<String, String> map) {
		// Pair order follows the map's iteration order, which is unspecified for the HashMaps
		// built here.
		StringBuilder buidler = new StringBuilder();
		if (map.size() > 0) {
			for (String key : map.keySet()) {
				buidler.append(key).append("=");
				// Null or empty values yield just key= and skip encoding.
				if (TextUtils.isEmpty(map.get(key))) {
					buidler.append("&");
				} else {
					String value = map.get(key);
					try {
						// Encodes as form data, so the value a b&c becomes a+b%26c.
						value = URLEncoder.encode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					buidler.append(value).append("&");
				}
			}
			// Drops the separator after the last pair; an empty map skips this and returns an
			// empty string.
			if (buidler.toString().endsWith("&")) {
				buidler.deleteCharAt(buidler.length() - 1);
			}
		}
		return buidler.toString();
	}
	
	/**
	 * 获取服务器端请求地址
	 */
	public static String getServerUrl(Context mContext){
		Map<String, String> map = new HashMap<String, String>();
		// The millisecond timestamp makes URLs from different calls differ.
		String currenttime = String.valueOf(System.currentTimeMillis());
		map.put("currenttime", currenttime);
		String appid = JMd5Utils.getMD5(mContext.getPackageName());
		map.put("appid", appid);
		map.put("sys", "android");
		String appver = AppUtils.getVersionName(mContext) + "";
		map.put("appver", appver);
		// This endpoint names the language parameter lan, while createGeneralMap uses language.
		map.put("lan",AppUtils.getLanguage(mContext));
		StringBuffer buffer = new StringBuffer("http://remote-config.example/remote?");
		buffer.append(buildMap(map));
		return buffer.toString();
	}
	
	/**
	 * 获取Nova请求地址
	 */
	public static String getNovaUrl(Context mContext){
		Map<String, String> map = createGeneralMap(mContext);
		map.put("currenttime", String.valueOf(System.currentTimeMillis()));
		map.put("code", "interrecommend");
		// Paging is fixed to the first 999 entries.
		map.put("limit", "999");
		map.put("skip", "0");
		StringBuffer buffer = new StringBuffer("http://ad-list.example/v1/ad/list?");
		buffer.append(buildMap(map));
		return buffer.toString();
	}
	
	/**
	 *  创建一个基础参数的 Map
	 * @return  包含 【 渠道号，APPID ，各种应用信息等】 基础的参数
	 */
	public static HashMap<String, String> createGeneralMap(Context mContext){
		// Each call returns a fresh mutable map, so callers can add their own keys.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sys", "android");
		String bundleId = AppUtils.getPackageName(mContext);
		map.put("bundleid", bundleId);
		String appid = JMd5Utils.getMD5(mContext.getPackageName());
		map.put("appid", appid);
		String channel = AppUtils.getChannel(mContext);
		map.put("channel", channel);
		String language = AppUtils.getLanguage(mContext);
		map.put("language", language);
		String appvercode = AppUtils.getVersionCode(mContext) + "";
		map.put("appvercode", appvercode);
		String sysname = Build.VERSION.RELEASE;//系统版本号,如4.3
		map.put("sysname", sysname);
		String sysver = Build.VERSION.SDK_INT + "";//系统版本号数字,如18
		map.put("sysver", sysver);
		String sysmodel = AppUtils.getModel();//获取系统model,Samsung Galaxy
		map.put("sysmodel", sysmodel);
		return map;
	}
	


}
