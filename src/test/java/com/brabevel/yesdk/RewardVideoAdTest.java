/*
 * Runs RewardVideoAd through load, show, play and close on both platforms, the retry from CSJ to
 * GDT, lookup errors, and the cached platform that depends on orientation. Each call to load
 * replaces events with a fresh list, so an assertion sees only the latest load's events. load
 * waits for either onVideoCached or an error, so failed loads return as well. watch builds on
 * load, adds the show, the play and the close, and masks GDT's random transId.
 */
package com.brabevel.yesdk;

import static android.os.Looper.getMainLooper;
import static com.bytedance.sdk.openadsdk.TTAdConstant.HORIZONTAL;
import static com.bytedance.sdk.openadsdk.TTAdConstant.VERTICAL;
import static com.valtetia.locationmock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.brabevel.yesdk.ad.RewardVideoAd;
import com.brabevel.yesdk.business.AdPlacement;
import com.brabevel.yesdk.listener.RewardListener;
import com.brabevel.yesdk.utils.SpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class RewardVideoAdTest extends AdTestBase {
    /**
     * The expected GDT run with its transId masked; the nofill test shares it because CSJ's load
     * error there ends on GDT.
     */
    private static final String GDT_WATCHED = "[onADLoaded, onVideoCached, onADShow,"
            + " onReward[true, null, null, null, null, {transId=*}], onADComplete, onClosed]";
    private List<String> events;

    private RewardVideoAd load(String posId, int orientation) {
        // Both are assigned: the lambda below needs the effectively final local e, while watch and
        // the tests read the field.
        List<String> e = events = new ArrayList<>();
        RewardVideoAd ad = new RewardVideoAd().setRewardConfig(activity, new AdPlacement.Builder().setOrientation(orientation).build());
        ad.loadRewardVideo(posId, recorder(RewardListener.class, e));
        waitFor(() -> e.contains("onVideoCached") || e.toString().contains("onError"));
        return ad;
    }

    // loads and shows the video, plays it to the end and closes it; the events, GDT's random transId as *
    private String watch(String posId) {
        load(posId, VERTICAL).show();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(getMainLooper()).idle();
        // Any transId made of hex digits and dashes becomes *, so the string can be compared with
        // GDT_WATCHED.
        return events.toString().replaceAll("transId=[-0-9a-f]+", "transId=*");
    }

    @Test
    public void videoPlaysToItsRewardOnCsjAndOnGdt() {
        // CSJ reports onADComplete before onReward; GDT_WATCHED shows GDT in the reverse order.
        assertEquals("[onADLoaded, onVideoCached, onADShow, onADComplete, onReward[true, 0, null, 0, null, null], onClosed]", watch("csj"));
        SpUtils.INSTANCE.saveInt(activity, "rewardVideo_last_platform", 0); // nothing cached: the server's answer loads
        assertEquals(GDT_WATCHED, watch("gdt"));
    }

    @Test
    public void csjLoadErrorRetriesOnGdt() {
        assertEquals(GDT_WATCHED, watch("nofill"));
    }

    @Test
    public void aFailingCachedVideoWhoseLookupsFailReportsTheError() {
        cacheNoFill("rewardVideo");
        new RewardVideoAd().setRewardConfig(activity, new AdPlacement.Builder().build())
                .loadRewardVideo("none", recorder(RewardListener.class, events = new ArrayList<>()));
        waitFor(() -> !events.isEmpty());
        assertEquals(List.of("onError[0, unknown ad_id]"), events);
    }

    @Test
    public void turningTheScreenDropsTheCachedPlatform() {
        load("csj", VERTICAL); // the server names CSJ, which is cached
        server.stop();
        // With the server stopped, this load can only succeed from the CSJ id that the first load
        // cached.
        load("csj", VERTICAL); // loads the cached id without the server
        assertEquals(List.of("onADLoaded", "onVideoCached"), events);
        load("csj", HORIZONTAL); // turned: nothing cached, and the server is down
        // A HORIZONTAL load drops the vertical cache, and because the server is stopped the load
        // fails with the network error, code -1.
        assertEquals(List.of("onError[-1, 出现网络问题，详细见Log]"), events);
    }
}
