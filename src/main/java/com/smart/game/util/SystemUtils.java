/*
 * Two static Android helpers: one closes the notification shade by calling the status bar
 * service's collapse method through reflection, the other tells whether the device locale is
 * Chinese for mainland China.
 */
package com.smart.game.util;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;
import java.util.Locale;

public class SystemUtils {
	private static final String TAG = "SystemUtils";
	private volatile static Boolean sSupport = null;
	private static int sExceptionCount = 0;

	private static boolean isCurrentSdkIntLessThan(int sdkInt) {
		return Build.VERSION.SDK_INT < sdkInt;
	}

	public static void collapseStatusBar(Context context) {
		try {
			Object statusBarManager = context.getSystemService("statusbar");

			Method collapse;
			// Jelly Bean and older expose collapse(); later releases name it collapsePanels(). A
			// missing method or service only prints a stack trace.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				collapse = statusBarManager.getClass().getMethod("collapse");
			} else {
				collapse = statusBarManager.getClass().getMethod("collapsePanels");
			}
			collapse.invoke(statusBarManager);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static boolean isLanguageCN(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Android 7+ adds the script (zh_CN_#Hans), which the constants below do not have
		locale = new Locale(locale.getLanguage(), locale.getCountry());
		// Locale.CHINA is zh_CN and Locale.CHINESE is plain zh, so zh_CN and zh give true while
		// zh_TW gives false.
		return Locale.CHINA.equals(locale) || Locale.CHINESE.equals(locale);
	}
}
