package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Queue;

/**
 * Stand-in for the Xiaomi game-center SDK (a sign-in service). Init and login report success
 * (code 0) on the main looper; a test can queue other login codes with setLoginCodes. The exit
 * dialog reports the code set with setExitCode: 0 (the default) keeps the game running, 10001 is
 * "the user confirmed exiting". Init and login calls are counted for a caller to read.
 */
public class MiCommplatform {
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private static final Queue<Integer> loginCodes = new ArrayDeque<>();
    private static int exitCode = 0;
    private static int initCount = 0;
    private static int loginCount = 0;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public static void Init(Context context, MiAppInfo appInfo, final OnInitProcessListener listener) {
        synchronized (MiCommplatform.class) {
            initCount++;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishInitProcess(Collections.<String>emptyList(), 0);
                listener.onMiSplashEnd();
            }
        });
    }

    /**
     * The codes the next logins report, one each, before they report 0 again.
     */
    public static synchronized void setLoginCodes(int... codes) {
        loginCodes.clear();
        for (int code : codes) {
            loginCodes.add(code);
        }
    }

    public static synchronized int getInitCount() {
        return initCount;
    }

    public static synchronized int getLoginCount() {
        return loginCount;
    }

    public static void setExitCode(int code) {
        exitCode = code;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code;
        synchronized (MiCommplatform.class) {
            loginCount++;
            Integer next = loginCodes.poll();
            code = next == null ? 0 : next;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, code == 0 ? new MiAccountInfo() : null);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListener listener) {
        final int code = exitCode;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(code);
            }
        });
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
