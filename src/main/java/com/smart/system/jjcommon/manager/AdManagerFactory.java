/*
 * Maps an AdConfigData's partner string to a per-partner BaseAdManager singleton, in two modes.
 * getManager fetches the manager through getInstance and runs init with a Context. obtainManager
 * only looks it up through peekInstance and never calls init. Both return null for a null config,
 * a disabled config or a partner string with no matching case. release walks the configuration
 * map, asks obtainManager for each config's manager, and has that manager destroy the ads of the
 * entry's key.
 */
package com.smart.system.jjcommon.manager;

import android.content.Context;

import com.smart.system.jjcommon.bd.BdAdManager;
import com.smart.system.jjcommon.empty.NullAdManager;
import com.smart.system.jjcommon.config.AdConfigData;
import com.smart.system.jjcommon.config.AdConfigManager;
import com.smart.system.jjcommon.jd.JdAdManager;
import com.smart.system.jjcommon.tt2.TtAdManager;
import com.smart.system.jjcommon.log.AdLog;
import com.smart.system.jjcommon.fallback.FallbackAdManager;
import com.smart.system.jjcommon.generic.GenericAdManager;
import com.smart.system.jjcommon.sigmob.SmAdManager;
import com.smart.system.jjcommon.tc.TencentAdManager;
import com.smart.system.jjcommon.tt.TouTiaoAdManager;
import com.smart.system.jjcommon.ttgromore.TouTiaoGameAdManager;
import com.smart.system.jjcommon.um.UmengAdManager;
import com.smart.system.jjcommon.vivo.VivoAdManager;
import com.smart.system.jjcommon.mediation.XiaomiAdManager;

import java.util.List;
import java.util.Map;

/**
 * 广告sdk管理类
 */
public final class AdManagerFactory {
    /**
     * Declared volatile so that a thread seeing it non-null in the unlocked first check of
     * getInstance also sees a fully constructed object.
     */
    private volatile static AdManagerFactory instance;

    private AdManagerFactory() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building one.
     */
    public static AdManagerFactory getInstance() {
        if (instance == null) {
            synchronized (AdManagerFactory.class) {
                if (instance == null) {
                    instance = new AdManagerFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Checks run in order: null config, then disabled, then partner lookup. Only a manager that
     * was found gets init(context), and it gets it on every call, so init must tolerate repeats;
     * BaseAdManager.init only looks up channelId while it is empty.
     */
    public BaseAdManager getManager(final Context context, AdConfigData config) {
        if (config == null) {
            AdLog.log("AdMagerFactory", "getManager config null.");
            return null;
        }
        AdLog.log("AdMagerFactory", String.format("getManager partner = %s, p-type = %d, p-accessType = %d", config.getPartner(), config.getPartnerType(), config.getAccessType()));

        BaseAdManager adManager = null;
        final String partner = config.getPartner();

        // The log line above runs before this check, so disabled configs are still logged with
        // their partner values.
        if (config.isDisabled()) {
            return adManager;
        }

        adManager = createSdkManager(partner);
        if (adManager != null) {
            adManager.init(context);
        }
        return adManager;
    }

    /**
     * The partner string is matched exactly and case-sensitively, for example "TT" gives the
     * TouTiaoAdManager instance while "tt" falls to default and gives null. It must be non-null,
     * since a switch on a null String throws NullPointerException. Its cases must stay in step
     * with findSdkManager so that a manager created here can later be found by obtainManager and
     * release.
     */
    private BaseAdManager createSdkManager(String partner) {
        BaseAdManager manager = null;
        switch (partner) {
            case "TT":
                manager = TouTiaoAdManager.getInstance();
                break;
            case "TTGM":
                manager = TouTiaoGameAdManager.getInstance();
                break;
            case "XIAOMI":
                manager = XiaomiAdManager.getInstance();
                break;
            case "JJ":
                manager = TtAdManager.getInstance();
                break;
            case "BD":
                manager = BdAdManager.getInstance();
                break;
            case "JD":
                manager = JdAdManager.getInstance();
                break;
            case "UM":
                manager = UmengAdManager.getInstance();
                break;
            case "TC":
                manager = TencentAdManager.getInstance();
                break;
            case "VIVO":
                manager = VivoAdManager.getInstance();
                break;
            case "BMOB":
                manager = NullAdManager.getInstance();
                break;
            case "OPPO":
                manager = FallbackAdManager.getInstance();
                break;
            case "PLB":
                manager = GenericAdManager.getInstance();
                break;
            case "SM":
                manager = SmAdManager.getInstance();
                break;
            default:
                break;
        }
        // Logged whether or not a case matched, so this line alone does not show that a manager
        // was found.
        AdLog.log("AdMagerFactory", "getSDKRealAdManager");
        return manager;
    }

    /**
     * Unlike getManager, this takes no Context and never calls init. release depends on it to
     * reach the manager for each configured partner.
     */
    public BaseAdManager obtainManager(AdConfigData config) {
        BaseAdManager adManager = null;

        if (config == null) {
            AdLog.log("AdMagerFactory", "obtainManager config null.");
            return adManager;
        }

        if (config.isDisabled()) {
            return adManager;
        }

        final String partner = config.getPartner();
        adManager = findSdkManager(partner);
        return adManager;
    }

    /**
     * Mirrors the case list of createSdkManager but calls peekInstance on each class. A partner
     * added to only one of the two switches would be created but never released, or looked up but
     * never created.
     */
    private BaseAdManager findSdkManager(String partner) {
        BaseAdManager manager = null;
        switch (partner) {
            case "TT":
                manager = TouTiaoAdManager.peekInstance();
                break;
            case "TTGM":
                manager = TouTiaoGameAdManager.peekInstance();
                break;
            case "XIAOMI":
                manager = XiaomiAdManager.peekInstance();
                break;
            case "JJ":
                manager = TtAdManager.peekInstance();
                break;
            case "BD":
                manager = BdAdManager.peekInstance();
                break;
            case "JD":
                manager = JdAdManager.peekInstance();
                break;
            case "UM":
                manager = UmengAdManager.peekInstance();
                break;
            case "TC":
                manager = TencentAdManager.peekInstance();
                break;
            case "VIVO":
                manager = VivoAdManager.peekInstance();
                break;
            case "BMOB":
                manager = NullAdManager.peekInstance();
                break;
            case "OPPO":
                manager = FallbackAdManager.peekInstance();
                break;
            case "PLB":
                manager = GenericAdManager.peekInstance();
                break;
            case "SM":
                manager = SmAdManager.peekInstance();
                break;
            default:
                break;
        }
        return manager;
    }

    /**
     * 回收广告：每个配置的广告位，其每个条目已创建的管理器都销毁该广告位的广告
     */
    public void release() {
        // Each map key is passed to destroyAd as the posId. If several configs under one key
        // resolve to the same manager, destroyAd runs once per config for that key.
        for (Map.Entry<String, List<AdConfigData>> entry : AdConfigManager.getConfigMap().entrySet()) {
            for (AdConfigData config : entry.getValue()) {
                BaseAdManager manager = obtainManager(config);
                if (manager != null) {
                    manager.destroyAd(entry.getKey());
                }
            }
        }
    }

}
