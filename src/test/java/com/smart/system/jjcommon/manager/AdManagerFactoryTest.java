/*
 * Checks that AdManagerFactory turns each partner name into a manager of the expected class, that
 * obtainManager returns the same instance getManager made, and that a disabled entry or an unknown
 * partner gives null from both. It then shows a reward group through JJAdManager, recording each
 * listener call by name, and checks that the app hears one onError and nothing else.
 */
package com.smart.system.jjcommon.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.smart.TestSupport;
import com.smart.system.jjcommon.JJAdManager;
import com.smart.system.jjcommon.config.AdConfigData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Every partner name maps to its manager; disabled and unknown entries get none. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerFactoryTest {

    @Test
    public void mapsEveryPartnerNameAndTheNewManagersFailEachLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdManagerFactory factory = AdManagerFactory.getInstance();
        // Each pair is "partner=expected simple class name"; the whole pair is the assertion
        // message, so a failure names its partner.
        String[] pairs = {"TT=TouTiaoAdManager", "TTGM=TouTiaoGameAdManager", "XIAOMI=XiaomiAdManager",
                "JJ=TtAdManager", "BD=BdAdManager", "JD=JdAdManager", "UM=UmengAdManager", "TC=TencentAdManager",
                "VIVO=VivoAdManager", "BMOB=NullAdManager", "OPPO=FallbackAdManager", "PLB=GenericAdManager",
                "SM=SmAdManager"};
        for (String pair : pairs) {
            AdConfigData entry = entry(pair.split("=")[0], false);
            BaseAdManager manager = factory.getManager(app, entry);
            assertEquals(pair, pair.split("=")[1], manager.getClass().getSimpleName());
            // assertSame, not assertEquals: obtainManager must return the very instance getManager
            // gave for this entry.
            assertSame(manager, factory.obtainManager(entry));
        }
        // XIAOMI, which maps above, gives null once the entry carries disabled=true.
        assertNull(factory.getManager(app, entry("XIAOMI", true)));
        assertNull(factory.obtainManager(entry("XIAOMI", true)));
        assertNull(factory.getManager(app, entry("NOPE", false)));
        assertNull(factory.obtainManager(entry("NOPE", false)));

        // Group r holds three partners mapped above plus the unknown NOPE.
        JJAdManager.getInstance().initConfigData(app, "{\"ads\":{\"r\":[" + json("TC") + "," + json("UM") + ","
                + json("VIVO") + "," + json("NOPE") + "]}}");
        List<String> calls = new ArrayList<>();
        // Object methods such as toString and hashCode are passed on to the calls list, so they
        // are not recorded. Each listener method adds its name and returns null.
        JJAdManager.getInstance().showRewardAd(Robolectric.buildActivity(Activity.class).setup().get(), "s", "r",
                (JJAdManager.LoadRewardListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                        new Class<?>[]{JJAdManager.LoadRewardListener.class}, (proxy, method, args) ->
                                method.getDeclaringClass() == Object.class ? method.invoke(calls, args)
                                        : calls.add(method.getName()) ? null : null));
        TestSupport.idle();
        assertEquals(List.of("onError"), calls);
    }

    /**
     * The adId is the partner name plus 1, so the four entries in group r get distinct ids.
     */
    private static String json(String partner) {
        return "{\"adId\":\"" + partner + "1\",\"partner\":\"" + partner + "\",\"partnerAdId\":\"p\",\"adsType\":2,\"adType\":10}";
    }

    private static AdConfigData entry(String partner, boolean disabled) throws Exception {
        return AdConfigData.fromJson(new JSONObject(json(partner)).put("disabled", disabled));
    }
}
