/*
 * Checks FullVideoAd through whole load, show and close cycles on both platforms, a failing cached
 * id, and GDT video errors that make the ad reload until its retries run out. Because events keeps
 * growing across loads, the load helper counts the onAdCached entries before it starts. It then
 * waits for exactly one more, so events left over from an earlier load can't end the wait early.
 */
package com.brabevel.yesdk;

import static android.os.Looper.getMainLooper;
import static com.valtetia.locationmock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.brabevel.yesdk.ad.FullVideoAd;
import com.brabevel.yesdk.business.AdPlacement;
import com.brabevel.yesdk.listener.FullVideoListener;
import com.brabevel.yesdk.utils.SpUtils;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FullVideoAdTest extends AdTestBase {
    private final List<String> events = new ArrayList<>();

    private FullVideoAd load(String posId) {
        // For example, if two loads have already cached, loads is 2 and the wait ends only at the
        // third onAdCached.
        int loads = Collections.frequency(events, "onAdCached");
        FullVideoAd ad = new FullVideoAd().setVideoConfig(activity, new AdPlacement.Builder().build());
        ad.loadFullVideo(posId, recorder(FullVideoListener.class, events));
        waitFor(() -> Collections.frequency(events, "onAdCached") > loads);
        return ad;
    }

    @Test
    public void videoCompletesOrIsSkippedAndClosesOnCsjAndOnGdt() {
        for (String posId : new String[]{"csj", "gdt"}) {
            events.clear();
            SpUtils.INSTANCE.saveInt(activity, "fullScreen_video_last_platform", 0); // nothing cached: the server's answer loads
            // Fifteen seconds of looper time plays the video to its end, giving onAdComplete; five
            // seconds is short of that, so the dismiss that follows counts as onAdSkipped.
            for (int seconds : new int[]{15, 5}) { // watched to the end, then closed after 5 s
                load(posId).show();
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
                // The player shows as a dialog; dismissing it and idling the looper delivers
                // onAdClosed before the next round.
                ShadowDialog.getLatestDialog().dismiss();
                shadowOf(getMainLooper()).idle();
            }
            assertEquals(posId, List.of("onAdLoaded", "onAdCached", "onAdShow", "onAdComplete", "onAdClosed",
                    "onAdLoaded", "onAdCached", "onAdShow", "onAdSkipped", "onAdClosed"), events);
        }
    }

    @Test
    public void aFailingCachedVideoWhoseLookupsFailReportsTheError() {
        cacheNoFill("fullScreen_video");
        new FullVideoAd().setVideoConfig(activity, new AdPlacement.Builder().build()).loadFullVideo("none", recorder(FullVideoListener.class, events));
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("onError[0, unknown ad_id]"), events);
    }

    @Test
    public void gdtVideoErrorRetriesOnCsjUntilTheRetriesRunOut() {
        FullVideoAd ad = load("gdt");
        ad.show();
        UnifiedInterstitialMediaListener media = ad.bindMediaListener$locationmock(); // what GDT plays the video to
        // Each video error makes the ad load again; the loop waits for the second and then the
        // third onAdCached, one for each error.
        for (int loads = 2; loads <= 3; loads++) {
            media.onVideoError(new AdError(5003, "video broke"));
            int n = loads;
            waitFor(() -> Collections.frequency(events, "onAdCached") == n);
        }
        assertNotNull(ad.getMTTad$locationmock()); // told GDT failed, the server named CSJ
        // After the retries are spent, a further error is not reloaded and reaches the listener
        // with GDT's code and message unchanged.
        media.onVideoError(new AdError(5003, "video broke"));
        assertEquals("onError[5003, video broke]", events.get(events.size() - 1));
    }
}
