/*
 * Application entry that keeps a static reference to itself, starts the ad manager, feeds it the
 * config table bundled as a raw resource, and then notifies the channel helper.
 */
package com.smart.game.cocos2dx;

import android.app.Application;

import com.smart.game.hulumanor.R;
import com.smart.game.util.ChannelsHelper;
import com.smart.game.util.FileUtils;
import com.smart.system.jjcommon.JJAdManager;

import java.nio.charset.StandardCharsets;

/**
 * 游戏的Application: 初始化广告SDK（带上游戏自带的配置表）和渠道SDK
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        JJAdManager.getInstance().init(this, false);
        // 游戏自带的配置表，只在还没有服务器配置时生效
        byte[] config = FileUtils.toByteArray(getResources().openRawResource(R.raw.ad_config), true);
        // The raw resource bytes are decoded as UTF-8 into the string passed to initConfigData.
        JJAdManager.getInstance().initConfigData(this, new String(config, StandardCharsets.UTF_8));
        ChannelsHelper.onAppCreate();
    }
}
