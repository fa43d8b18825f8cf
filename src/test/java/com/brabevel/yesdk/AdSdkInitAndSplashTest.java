package com.brabevel.yesdk;

import static android.os.Looper.getMainLooper;
import static com.valtetia.locationmock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import com.brabevel.yesdk.ad.SplashAd;
import com.brabevel.yesdk.listener.SplashListener;
import com.brabevel.yesdk.utils.SpUtils;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.GDTADManager;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class AdSdkInitAndSplashTest extends AdTestBase {

    /**
     * Each call builds a new SplashAd and a new event list, so one load's callbacks never mix with
     * another's.
     */
    private List<String> loadSplash(String posId) {
        List<String> events = new ArrayList<>();
        new SplashAd().setSplashConfig(activity, posId, false, 3000).loadSplashAd(container, recorder(SplashListener.class, events));
        return events;
    }

    @Test
    public void initKeepsTheAppIdAndInitsBothPlatformsWithTheServersIds() throws Exception {
        // Init keeps the app id under "ye_id". The platform app ids, 5001 and 1101, come from the
        // "yeapp" entry the server was given.
        assertEquals("yeapp", SpUtils.INSTANCE.getString(activity, "ye_id"));
        // The config sits in a private static field, so it is read by reflection.
        assertEquals("5001", field(TTAdConfig.class, "appId").get(field(TTAdSdk.class, "config").get(null)));
        assertEquals("1101", field(GDTADManager.class, "appId").get(GDTADManager.getInstance()));
    }

    @Test
    public void splashShowsOnEachPlatformAfterItsConfigAndTheNextLoadStartsFromTheCache() throws Exception {
        // Loading before setSplashConfig must fail at once with this exact message.
        assertEquals("UEAd:  Please Call Method 'SetSplashConfig' First!!", assertThrows(IllegalStateException.class,
                () -> new SplashAd().loadSplashAd(container, recorder(SplashListener.class, null))).getMessage());
        for (String posId : new String[]{"csj", "gdt"}) {
            SpUtils.INSTANCE.saveInt(activity, "splash_last_platform", 0); // nothing cached: the server's answer loads
            container.removeAllViews();
            List<String> events = loadSplash(posId);
            waitFor(() -> events.contains("onAdShow"));
            assertEquals(1, container.getChildCount());
            // Five seconds of main-looper time let the splash run out. That must end in
            // onAdCanceled and nothing more.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(List.of("onAdShow", "onAdCanceled"), events);
        }
        // The "gdt" pass shows last, so its platform, 2, is the one left cached.
        assertEquals(2, SpUtils.INSTANCE.getInt(activity, "splash_last_platform"));
        // server down: the cached platform still shows and its refresh fails silently; a first load reports the failure
        server.stop();
        // With nothing cached this load needs the server, so its failure must reach the listener.
        SpUtils.INSTANCE.saveInt(activity, "splash_last_platform", 0);
        List<String> first = loadSplash("csj");
        waitFor(() -> !first.isEmpty());
        assertEquals(List.of("onError[-1, 出现网络问题，详细见log]"), first);
        SpUtils.INSTANCE.saveInt(activity, "splash_last_platform", 2);
        List<String> cached = loadSplash("csj");
        waitFor(() -> cached.contains("onAdShow"));
        Thread.sleep(500); // the refresh's refused connection answers by then
        // Runs any callback posted by the failed refresh before the check.
        shadowOf(getMainLooper()).idle();
        // The message lists the events if an error got through.
        assertFalse(cached.toString(), cached.stream().anyMatch(event -> event.startsWith("onError")));
    }

    @Test
    public void noFillSwitchesToTheOtherPlatformOnEachLoadAndFailingLookupsReachTheListener() {
        // CSJ has no fill: the server, told last_platform 1, names GDT, which shows; the switch is not cached
        List<String> first = loadSplash("nofill");
        waitFor(() -> first.contains("onAdShow"));
        assertEquals(List.of("onAdShow"), first);
        // so the next load starts from CSJ again, with a retry of its own
        List<String> again = loadSplash("nofill");
        waitFor(() -> again.contains("onAdShow"));
        // a cached id without fill whose switch lookups fail: the lookup's error is reported
        cacheNoFill("splash");
        List<String> none = loadSplash("none");
        waitFor(() -> !none.isEmpty());
        assertEquals(List.of("onError[0, unknown ad_id]"), none);
    }
}
