/*
 * Ties app lifecycle events to the MiCommplatform game-center SDK. initChannelSdks runs the SDK
 * Init once per process, and onAppCreate triggers it at application start. onUserAuthorized
 * reports user consent and starts login. exitChannelSdks runs the SDK exit flow and kills the
 * process when the user confirms, and goFiveStarHighPraise opens the app's store page. The static
 * hasInitMiSdk flag turns repeat init calls into no-ops.
 */
package com.smart.game.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.smart.game.cocos2dx.MyApplication;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;

/**
 * 该类主要为了处理SDK接入
 */
public class ChannelsHelper {

    private static final String PKG_MK_XIAOMI = "com.xiaomi.market";

    /**
     * 支持应用商店的版本
     */
    private static final int SUPPORT_MK_VERSION = 1;

    public static void onAppCreate() {
        initChannelSdks(MyApplication.getInstance());
    }

    public static void onUserAuthorized(Activity activity) {
        MiCommplatform.getInstance().onUserAgreed(activity);
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Any code other than success or in-progress restarts login with the same
                // listener, so failures retry with no limit.
                if(code == 0 || -18006 == code) {
                    //code=0表示登录成功，-18006表示正在登录中
                } else {
                    MiCommplatform.getInstance().miLogin(activity, this);
                }
            }
        });
    }

    private static boolean hasInitMiSdk = false;
    public static void initChannelSdks(Context context) {
        if (hasInitMiSdk) {
            return;
        }
        // The flag is set before Init, so a repeat call returns early even if the first init has
        // not finished.
        hasInitMiSdk = true;
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId("YOUR_MI_APP_ID");
        appInfo.setAppKey("YOUR_MI_APP_KEY");
        MiCommplatform.Init(MyApplication.getInstance(), appInfo, new OnInitProcessListener() {

            @Override
            public void finishInitProcess(List<String> list, int code) {
                //初始化完成回调，无需处理
                Log.d("MiCommplatform", "finishInitProcess: ");
            }

            @Override
            public void onMiSplashEnd() {
                //闪屏结束，用户可以在这里显示自己的应用内容
                Log.d("MiCommplatform", "onMiSplashEnd: ");
            }
        });
    }

    public static void exitChannelSdks(Activity activity) {
        MiCommplatform.getInstance().miAppExit(activity, code -> {
            // 10001: user confirmed exiting the game
            if (code == 10001) {
                // Any other code leaves the process running.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    public static void jumpLeisureSubject() {
    }

    public static void goFiveStarHighPraise(Activity activity) {
        Log.d("channel_dev", "goFiveStarHighPraise: " + activity.getPackageName());
        //xiaomi
        Uri uri = Uri.parse("market://details?id=com.example.app");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the intent to the store package skips the chooser. If that package is not
        // installed, startActivity throws ActivityNotFoundException.
        intent.setPackage(PKG_MK_XIAOMI);
        activity.startActivity(intent);
    }

}
