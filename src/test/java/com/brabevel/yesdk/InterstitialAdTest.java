/*
 * Checks that InterstitialAd loads and shows on both platforms and that the cached last platform
 * depends on orientation. It also checks that every load does its own no-fill retry through the
 * server and that lookup errors reach the listener. Two recording lists are kept: events for the
 * ad listener and media for the playback listener, which load attaches only after the load has
 * started.
 */
package com.brabevel.yesdk;

import static android.os.Looper.getMainLooper;
import static com.valtetia.locationmock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;

import com.brabevel.yesdk.ad.InterstitialAd;
import com.brabevel.yesdk.business.AdPlacement;
import com.brabevel.yesdk.listener.InterstitialAdListener;
import com.brabevel.yesdk.listener.InterstitialMediaListener;
import com.brabevel.yesdk.utils.SpUtils;
import com.qq.e.ads.cfg.VideoOption;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class InterstitialAdTest extends AdTestBase {
    private final List<String> events = new ArrayList<>();
    private final List<String> media = new ArrayList<>();

    private InterstitialAd load(String posId, boolean vertical) {
        InterstitialAd ad = new InterstitialAd().setInterstitialAdConfig(activity, new AdPlacement.Builder().setAdId(posId).isVertical(vertical).build());
        ad.loadInterstitialAd(new VideoOption.Builder().build(), recorder(InterstitialAdListener.class, events));
        // The media listener is set after loadInterstitialAd, yet it still receives the GDT
        // video's playback callbacks, as the assertions on media check.
        ad.setMediaListener(recorder(InterstitialMediaListener.class, media));
        waitFor(() -> events.contains("onAdLoaded"));
        return ad;
    }

    /**
     * Clicks the first view in the latest dialog's content and then dismisses the dialog; idling
     * the main looper delivers onAdClosed before the caller asserts.
     */
    private static void clickAndClose() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        dialog.dismiss();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void loadsAndShowsOnEachPlatformAndAnOrientationChangeClearsTheCachedPlatform() {
        load("csj", true).show();
        clickAndClose();
        assertEquals(List.of("onAdLoaded", "onAdShow", "onAdClicked", "onAdClosed"), events);
        // After the CSJ show, platform 1 is stored as the interstitial's last platform.
        assertEquals(1, SpUtils.INSTANCE.getInt(activity, "interstitial_last_platform"));

        // horizontal now: cached CSJ is dropped, so the server's GDT video ad loads, and its playback reaches the media listener
        events.clear();
        load("gdt", false).show();
        // Fifteen seconds of looper time lets the GDT video reach onVideoComplete before the click
        // and close.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        clickAndClose();
        assertEquals(List.of("onAdLoaded", "onAdShow", "onAdClicked", "onAdClosed"), events);
        assertEquals(List.of("onVideoStart", "onVideoComplete"), media);
        // The GDT load replaces the stored 1 with platform 2.
        assertEquals(2, SpUtils.INSTANCE.getInt(activity, "interstitial_last_platform"));
    }

    @Test
    public void eachLoadGetsItsOwnRetryAfterGdtNoFill() {
        for (int i = 0; i < 3; i++) { // GDT has no fill each time: the server, told last_platform 2, names CSJ
            events.clear();
            load("gdtnofill", true);
            // Only onAdLoaded, with no onError, on every round: a retry used up by one load does
            // not affect the next.
            assertEquals(List.of("onAdLoaded"), events);
        }
    }

    @Test
    public void aFailingCachedAdWhoseLookupsFailReportsTheError() {
        cacheNoFill("interstitial");
        new InterstitialAd().setInterstitialAdConfig(activity, new AdPlacement.Builder().setAdId("none").build())
                .loadInterstitialAd(new VideoOption.Builder().build(), recorder(InterstitialAdListener.class, events));
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("onError[0, unknown ad_id]"), events);
    }

    @Test
    public void noFillSwitchesToTheOtherPlatformThroughTheServer() {
        // CSJ has no fill: the server, told last_platform 1, names GDT, whose video ad loads and shows
        load("nofill", true).show();
        // show starts the GDT video at once, so onVideoStart is recorded without advancing the
        // looper.
        assertEquals(List.of("onAdLoaded", "onAdShow"), events);
        assertEquals(List.of("onVideoStart"), media);
    }
}
