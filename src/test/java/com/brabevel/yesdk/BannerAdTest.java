/*
 * Drives BannerAd against the AdServer that AdTestBase starts, using both config forms: the
 * (posId, width, height, carousel) call and an AdPlacement. It checks the events each platform's
 * banner passes to a recording listener, that a download-confirm listener reaches the GDT view,
 * and how no-fill and unknown placements end in onError after their retries. Every test shares one
 * events list, which the proxy listener fills in call order, so each assertion compares a whole
 * sequence.
 */
package com.brabevel.yesdk;

import static android.os.Looper.getMainLooper;
import static com.valtetia.locationmock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.brabevel.yesdk.ad.BannerAd;
import com.brabevel.yesdk.business.AdPlacement;
import com.brabevel.yesdk.listener.BannerAdListener;
import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class BannerAdTest extends AdTestBase {
    private final List<String> events = new ArrayList<>();
    private final BannerAdListener listener = recorder(BannerAdListener.class, events);

    @Test
    public void bannerShowsOnEachPlatformReportsClicksAndClosesAndDestroyReleasesIt() {
        // GDT, (posId, width, height, carousel) form: the banner view holds the ad and its close button
        new BannerAd().setBannerConfig(activity, "gdt", 320, 50, false).loadAdBanner(container, listener);
        // The ad arrives only after the placement lookup answers, so the test blocks until onShow
        // has been recorded.
        waitFor(() -> events.contains("onShow"));
        // The container's only child is the GDT banner view; its first child is clicked as the ad
        // and its second as the close button, giving onClicked then onClosed.
        ViewGroup banner = (ViewGroup) container.getChildAt(0);
        banner.getChildAt(0).performClick();
        banner.getChildAt(1).performClick();
        assertEquals(List.of("onShow", "onClicked", "onClosed"), events);
        assertEquals(0, container.getChildCount());

        // CSJ, AdPlacement form: the rendered express view goes into the container
        events.clear();
        // The ad id and the express size come from the builder here, not from positional
        // arguments.
        BannerAd csj = new BannerAd().setBannerConfig(activity, new AdPlacement.Builder().setAdId("csj").setExpressViewAcceptedSize(320, 50).build());
        csj.loadAdBanner(container, listener);
        waitFor(() -> events.contains("onShow"));
        container.getChildAt(0).performClick();
        // destroy is what ends the CSJ banner: it reports onClosed and empties the container, as
        // the two assertions below check.
        csj.destroy();
        assertEquals(List.of("onShow", "onClicked", "onClosed"), events);
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void aDownloadConfirmListenerSetBeforeTheLoadReachesTheGdtBanner() throws Exception {
        BannerAd banner = new BannerAd().setBannerConfig(activity, "gdt", 320, 50, false);
        banner.setDownloadConfirmListener((context, callBack) -> { });
        banner.loadAdBanner(container, listener);
        waitFor(() -> events.contains("onShow"));
        // The private field is read by reflection on the view created during the load, which shows
        // that a listener set before the load is passed on to it.
        assertNotNull(field(UnifiedBannerView.class, "downloadConfirmListener").get(container.getChildAt(0)));
    }

    @Test
    public void aPlatformWithoutFillEndsInOnErrorAfterItsTwoRetries() throws Exception {
        new BannerAd().setBannerConfig(activity, "nofill", 320, 50, false).loadAdBanner(container, listener);
        waitFor(() -> !events.isEmpty());
        // The sleep leaves time for any extra lookup reply, and idle then runs its queued
        // callbacks, so a late extra event would still show up in the list.
        Thread.sleep(500); // no further lookup answers by then
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("onError[20001, no ad fill for nofill_c3]"), events);
        // Three successful lookups (the first and two retries) each name the CSJ code nofill_c3,
        // so the listener gets that platform's no-fill error.
        assertEquals(3, ShadowLog.getLogsForTag("UEAd: ").stream().filter(l -> l.msg.startsWith("Banner Update AdInfo succeed")).count());
    }

    @Test
    public void unknownPlacementEndsInOnErrorAfterTwoRetries() {
        new BannerAd().setBannerConfig(activity, "none", 320, 50, false).loadAdBanner(container, listener);
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("onError[0, unknown ad_id]"), events);
        // Here all three lookups fail, and the lookup's own error code 0 is the one reported.
        assertEquals(3, ShadowLog.getLogsForTag("UEAd: ").stream().filter(l -> l.msg.startsWith("Banner Update AdInfo failed")).count());
    }
}
