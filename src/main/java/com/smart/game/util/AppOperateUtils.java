/*
 * Static helpers over the Android PackageManager and ActivityManager that read the package name,
 * version name and version code of this app, of an installed package or of an APK file on disk.
 * They also test whether a package or intent resolves to an activity, build launch intents,
 * compare dotted version strings, force-stop a package and find the current process name. Methods
 * that query the system take a Context and call its services directly, with no shared state and no
 * required call order. Many methods catch every exception and return a fixed fallback (null, "0",
 * 0, false or an empty string), so callers must test for those values. isAppInstall and the
 * launcher lookup in existAppForPackage let PackageManager exceptions reach the caller.
 */
package com.smart.game.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.smart.game.debug.DebugLogUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Store some commonly used uncategorized tool methods
 * 用于存放一些常用的，没有分类的工具方法
 * 
 */
public class AppOperateUtils {
    
    private static final String LOG_TAG = "StoryLockerAppInfo";
    /**
     * Fallbacks returned by getCurrentApkVersionName and getCurrentApkVersionCode when the package
     * lookup throws.
     */
    private static final String DEFAULT_CURRENT_VERSIONNAME = "0";
    private static final int DEFAULT_CURRENT_VERSIONCODE = 0;

    public static String getCurrentApkPackageName(Context context) {
        // Stays null if the lookup throws; that null is what gets logged and returned.
        String packageName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = pinfo.packageName;
        } catch (Exception e) {
            DebugLogUtil.log(LOG_TAG, new StringBuffer("getCurrentApkPackageName error:").append(e).toString());
        }
        DebugLogUtil.logDebug(LOG_TAG, new StringBuffer("getCurrentApkPackageName ").append(packageName).toString());
        return packageName;
    }

    public static String getCurrentApkVersionName(Context context) {
        String apkVersionName = DEFAULT_CURRENT_VERSIONNAME;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            apkVersionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return apkVersionName;
    }

    /**
     * * Get the version number of apk Package
     * 
     * @param packageName
     * @return
     */
    public static int getApkVersionCode(Context context, String packageName) {
        // 0 comes back when the package is not installed (getPackageInfo throws
        // NameNotFoundException) or on any other lookup error, so it cannot be told apart from a
        // real version code of 0.
        int versionCode = 0;
        try {
            // GET_ACTIVITIES also fills in the activity list, which is never read here; only
            // versionCode is used.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            versionCode = info.versionCode;
        } catch (Exception e) {
            DebugLogUtil.log(LOG_TAG, new StringBuffer("getApkVersionCode error:").append(e).toString());
        }
        return versionCode;
    }

    /**
     * Get local apk version number
     * 
     * @param context
     * @param pathToApk
     * @return
     */
    public static int getLocalPathApkVersionCode(Context context, String pathToApk) {
        int versionCode = 0;
        try {
            // getPackageArchiveInfo returns null when the file cannot be parsed; the dereference
            // below then throws, and the catch leaves 0.
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(pathToApk, PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            DebugLogUtil.log(LOG_TAG, new StringBuffer("getLocalApkVersionCode error:").append(e).toString());
        }
        return versionCode;
    }

    /**
     * Get the version number of the current apk version
     * 
     * @param context
     * @return
     */
    public static int getCurrentApkVersionCode(Context context) {
        int versioncode = DEFAULT_CURRENT_VERSIONCODE;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versioncode = pinfo.versionCode;
        } catch (Exception e) {
            DebugLogUtil.log(LOG_TAG, new StringBuffer("getCurrentApkVersionCodeNotCache error:").append(e).toString());
        }
        return versioncode;
    }

    /**
     * Get the parameter types of the last public method with the given name
     * 
     * @param cls
     * @param mName
     */
    private static Class<?>[] getParamTypes(Class<?> cls, String mName) {
        // Later matches overwrite earlier ones, so with overloads the last match in the array from
        // getMethods wins, and that order is not guaranteed. Null is returned when no public
        // method, inherited ones included, has that name.
        Class<?>[] cArgs = null;
        Method[] mtd = cls.getMethods();
        for (int i = 0; i < mtd.length; i++) {
            if (!mtd[i].getName().equals(mName)) {
                continue;
            }
            cArgs = mtd[i].getParameterTypes();
        }
        return cArgs;
    }

    /**
     * call the method from StrictMode class
     * 
     * @param methodName
     */
    private static void callStrictModeMethod(String methodName) {
        Class<?> strictMode = null;
        try {
            strictMode = Class.forName("android.os.StrictMode");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Method method = null;
        try {
            // Only no-argument static methods can be called: the lookup passes no parameter types
            // and invoke gets a null receiver. Failures are printed, not thrown.
            method = strictMode.getMethod(methodName);
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Determine whether the application exists
     * 
     * @param context
     * @param pkgname
     * @return
     */
    public static Boolean isAppInstall(Context context, String pkgname) {
        // Delegates with includeUninstalled false, so the query flag is 0.
        return isAppInstall(context, pkgname, false);
    }

    /**
     * Determine whether the application exists
     *
     * @param context
     * @param pkgName
     * @param includeUninstalled whether to query with disabled components included
     * @return
     */
    public static Boolean isAppInstall(Context context, String pkgName, boolean includeUninstalled) {
        PackageManager pckMan = context.getPackageManager();
        // Every installed package is loaded and scanned in order. Exceptions thrown by this query
        // are not caught and reach the caller.
        List<PackageInfo> packageInfo = pckMan.getInstalledPackages(includeUninstalled ? PackageManager.GET_DISABLED_COMPONENTS : 0);
        if (null != packageInfo && packageInfo.size() > 0) {
            for (int i = 0; i < packageInfo.size(); i++) {
                // A null pkgName never equals an installed name, so it falls through to false.
                if (packageInfo.get(i).packageName.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false; 
    }

    /**
     * Check the native APK version number
     *
     * @param context
     * @param pkgName the packagename of the corresponding apk
     * @param needVersion
     * @return
     */
    public static boolean isNativeVersionEligibility(Context context, String pkgName, String needVersion) {
        boolean result = false;
        try {
            // An uninstalled pkgName makes getPackageInfo throw, which leaves result false.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            String nativeVersion = pinfo.versionName;
            DebugLogUtil.logDebug(LOG_TAG, "isNativeVersionEligibility nativeVersion: " + nativeVersion + "  needVersion: "
                + needVersion);
            // True when the installed versionName is at least needVersion; an empty needVersion
            // always passes.
            result = compareVersionName(nativeVersion, needVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Compare the magnitude of the version number, the return value is true, which means the older version number is not smaller than the newer version number.
     * 
     * @param older
     * @param newer
     * @return
     */
    public static boolean compareVersionName(String older, String newer) {
        // An empty or null requirement is always met.
        if (TextUtils.isEmpty(newer)) {
            return true;
        }

        boolean result = false;
        try {
            // A null older throws here and the outer catch returns false. split drops trailing
            // empty parts, so "1.2." splits like "1.2".
            String[] oldVers = older.split("\\.");
            String[] newVers = newer.split("\\.");
            // Only the common prefix is compared part by part. Extra parts in older are never
            // examined, so "1.2.5" against "1.2" returns true.
            int count = Math.min(newVers.length, oldVers.length);

            for (int i = 0; i < count; i++) {
                String oldver = oldVers[i];
                String newver = newVers[i];
                try {
                    // Example "1.2.10" against "1.2.9": the first two parts tie, then 10 > 9
                    // returns true. Numeric parsing keeps 10 above 9, which a plain string compare
                    // would not.
                    int oldv = Integer.parseInt(oldver);
                    int newv = Integer.parseInt(newver);
                    if (oldv < newv) {
                        return false;
                    } else if (oldv > newv) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    // 再进一步比较字符串的长度，大则为新
                    e.printStackTrace();
                    // Non-numeric parts fall back to compareStr, where the longer part counts as
                    // larger and equal lengths compare lexicographically, so "1b" against "1a"
                    // returns true.
                    int rs = compareStr(oldver, newver);
                    if (rs < 0) {
                        return false;
                    } else if (rs > 0) {
                        return true;
                    }
                }
            }
            // equal so far: newer is still greater if it has more parts that are not zero
            for (int i = count; i < newVers.length; i++) {
                if (!newVers[i].matches("0*")) {
                    return false;
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static int compareStr(String s1, String s2) {
        // Null counts as smaller than any string, and two nulls are equal.
        if (s1 == null && s2 == null) {
            return 0;
        } else if (s1 == null) {
            return -1;
        } else if (s2 == null) {
            return 1;
        }
        int rs = 0;
        int len1 = s1.length();
        int len2 = s2.length();
        // Length decides first, so "abc" against "zz" gives 1 even though "abc" sorts first
        // lexicographically. Only the sign of the String.compareTo result is used by the caller.
        if (len1 < len2) {
            rs = -1;
        } else if (len1 > len2) {
            rs = 1;
        } else {
            rs = s1.compareTo(s2);
        }
        return rs;
    }

    /**
     * Get a list of information about all installed apps
     * 
     * @param context
     * @return
     */
    public static List<PackageInfo> getAllInstalledPackages(Context context) {
        List<PackageInfo> pinfolist = null;
        try {
            PackageManager pm = context.getPackageManager();
            // On any exception null is returned rather than an empty list.
            pinfolist = pm.getInstalledPackages(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pinfolist;
    }

    /**
     * 获取启动app的intent
     * @param context
     * @param pkgname
     * @return
     */
    public static Intent getLaunchIntentByPackageName(Context context, String pkgname) {
        // A null result covers an empty name, a package with no launcher activity and a lookup
        // failure alike.
        if (TextUtils.isEmpty(pkgname)) {
            return null;
        }
        Intent launcherIntent = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            launcherIntent = packageManager.getLaunchIntentForPackage(pkgname);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return launcherIntent;
    }

    /**
     * 给定的intent是否存在相应的程序组件，如果存在，则返回true
     * 
     * @param context
     * @param intent
     * @return
     */
    public static boolean existAppForIntent(Context context, Intent intent) {
        if (intent == null) {
            return false;
        }
        boolean flag = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // A null ResolveInfo means no activity handles the intent; exceptions are swallowed
            // and also count as false.
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
            if (resolveInfo != null) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 给定的pkg是否存在相应的程序组件，如果存在，则返回true
     * 
     * @param context
     * @param packageName
     * @return
     */
    public static boolean existAppForPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        // This lookup sits outside the try, so its exceptions propagate. A package without a
        // launcher activity returns false here before anything is resolved.
        Intent launcherIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launcherIntent == null) {
            return false;
        }

        boolean flag = false;
        try {
            // Resolving the launch intent confirms that an activity actually handles it.
            ResolveInfo resolveInfo = packageManager.resolveActivity(launcherIntent, 0);
            if (resolveInfo != null) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 从apk文件中获取应用的包名
     * 
     * @param context
     * @param apkPath
     * @return
     */
    public static String getPackageNameFromApkFile(Context context, String apkPath) {
        DebugLogUtil.logDebug(LOG_TAG, "getPackageFromAPK = " + apkPath);
        String pkgname = "";
        try {

            PackageManager packageManager = context.getPackageManager();
            // Flag sets are tried in turn: activities, then services, then none. The first
            // non-null PackageInfo is used, and if all three are null the empty string is
            // returned.
            PackageInfo aPInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (aPInfo == null) {
                aPInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SERVICES);
            }
            if (aPInfo == null) {
                aPInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
            }
            if (aPInfo == null) {
                return "";
            }
            // Any exception from here on leaves pkgname as the empty string, so callers test for
            // "" rather than null.
            String packageName = aPInfo.applicationInfo.packageName;
            DebugLogUtil.logDebug(LOG_TAG, "packageName = " + packageName);
            if (packageName != null && packageName.length() > 0) {
                pkgname = packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pkgname;
    }

    /**
     * kill app by packageName
     * 
     * @param context
     * @param pkgName
     * @return
     */
    public static boolean forceStopAppByPackageName(Context context, String pkgName) {
        boolean isOk = false;
        ActivityManager myActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        try {

            // forceStopPackage is found by reflection on ActivityManager and invoked on the system
            // service. True only means invoke returned without throwing. A missing method, a
            // refused call or a null service all end in the catch and return false.
            Class<?> amc = Class.forName("android.app.ActivityManager");
            Method forceStopPackage = amc.getMethod("forceStopPackage", String.class);
            forceStopPackage.invoke(myActivityManager, pkgName);
            isOk = true;
            DebugLogUtil.logDebug(LOG_TAG, "kill: --------->" + pkgName);
        } catch (Exception e) {
            isOk = false;
            DebugLogUtil.log(LOG_TAG, "forceStopPackage exception:" + e.toString());
        }
        return isOk;
    }

    /**
     * get current Process name
     * 
     * @param context
     * @return
     */
    public static String getCurrentProcessName(Context context) {
        String currentProcName = "";
        try {
            // The running-process list is matched against this process's pid. The first match
            // gives the name; no match or any exception leaves the empty string.
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    currentProcName = appProcess.processName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentProcName;
    }

}
