/*
 * Builds a browser-style User-Agent from device brand and model, locale, OS version, an encoded
 * device identifier and the app's version. getUserAgent builds it once under the class lock and
 * caches it for the process; buildUserAgent is public and recomputes on every call.
 */
package com.smart.game.network.useragent;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.smart.game.debug.DebugLogUtil;
import com.smart.game.util.AppOperateUtils;
import com.smart.system.jjcommon.core.util.ImeiEncoder;
import com.smart.system.jjcommon.util.ImeiUtils;

import java.util.Locale;

/**
 * 缓存获取UserAgent的对象
 *
 */
public class UserAgentCacheUtil {

	private static String TAG = "UserAgentCacheUtil";
	
	/**
	 * Once set it is never refreshed, so later locale or app-version changes don't show up in the
	 * cached string.
	 */
	private static String userAgent;

	public static synchronized String getUserAgent(Context context) {
		if (userAgent == null) {
			userAgent = buildUserAgent(context);
		}
		return userAgent;
	}

	public static String buildUserAgent(Context context) {
		String id = ImeiUtils.getImei(context);
		// The identifier from ImeiUtils is passed through ImeiEncoder before going into the "Id/"
		// token.
		id =  ImeiEncoder.encode(id);
		String ua = null;
		String brand = Build.BRAND;
		if (TextUtils.isEmpty(brand)) {
			brand = "unknown";
		}
		// 获取android设备型号
		String model = Build.MODEL;
		if (TextUtils.isEmpty(model) || model.equals("unknown")) {
			model = "phone";
		}
		// For example, brand "Acme" and model "X 1" become "Acme-X_1"; a missing or "unknown"
		// model becomes "phone".
		model = brand + "-" + model;
		// 空格替换为下划线
		if (!TextUtils.isEmpty(model)) {
			model = model.replaceAll(" ", "_");
		}
		// The raw model gets the same space-to-underscore treatment, so "X 1" becomes "X_1" after
		// the slash.
		String bareModel = Build.MODEL;
		if (!TextUtils.isEmpty(bareModel) && !bareModel.equals(model)) {
			// 空格替换为下划线
			bareModel = bareModel.replaceAll(" ", "_");
		}
		// 获取设备语言
		Locale locale = Locale.getDefault();
		// For example, language "en" and country "US" give "en-us"; an empty country leaves "en-".
		String language = locale.getLanguage() + "-" + locale.getCountry().toLowerCase();
		if (TextUtils.isEmpty(language)) {
			language = "zh-cn";
		}
		// 获取android系统版本号
		String androidVersion = Build.VERSION.RELEASE;
		if (TextUtils.isEmpty(androidVersion)) {
			androidVersion = "x.x";
		}
		// Only the OS version, language and both model strings vary; the build and engine tokens
		// are fixed text.
		ua = "Mozilla/5.0 (Linux; U; Android " + androidVersion + "; " + language
		+ ";" + model + "/" + bareModel + " Build/IMM76D)"
		+ " AppleWebKit/534.30(KHTML,like Gecko)Version/4.0"
		+ " Mobile Safari/534.30";
		// As built above, ua ends with "534.30", so the id goes after a space as " Id/<encoded
		// id>".
		if (ua != null && !ua.isEmpty()) {
			// 客户端添加一个Id
			if (ua.endsWith(" ")) {
				ua += "Id/" + id;
			} else {
				ua += " Id/" + id;
			}
		}
		// Suffixes follow in this order: RV/ with Build.DISPLAY, AV/ with the version name, AVC/
		// with the version code.
		ua += " RV/" + Build.DISPLAY;
		ua += " AV/" + AppOperateUtils.getCurrentApkVersionName(context);
		// UA中增加版本号标识
		ua += " AVC/" + AppOperateUtils.getCurrentApkVersionCode(context);
		DebugLogUtil.logDebug(TAG, "getUaString uacontent:" + ua);
		return ua;
	}
	
}
