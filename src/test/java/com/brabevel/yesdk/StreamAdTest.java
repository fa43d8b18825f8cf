/*
 * The shared listener only stores the latest loaded list in ads and records errors, while
 * listeners attached to items later record their interactions. rendered waits for a load, puts a
 * recorder on the first item, renders it and idles the looper. The tests cover shown, clicked and
 * dislike events, a later load replacing the list, items of one load keeping separate listeners,
 * lookup errors for both ad kinds, and draw-feed's config precondition and video events.
 */
package com.brabevel.yesdk;

import static android.os.Looper.getMainLooper;
import static com.valtetia.locationmock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.brabevel.yesdk.ad.DrawStreamAd;
import com.brabevel.yesdk.ad.StreamAd;
import com.brabevel.yesdk.business.AdPlacement;
import com.brabevel.yesdk.listener.DislikeListener;
import com.brabevel.yesdk.listener.StreamAdExpress;
import com.brabevel.yesdk.listener.StreamAdInteractionListener;
import com.brabevel.yesdk.listener.StreamAdListener;
import com.brabevel.yesdk.listener.UEVideoListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Feed (StreamAd) and draw-feed (DrawStreamAd) ads. */
public class StreamAdTest extends AdTestBase {
    private final List<String> events = new ArrayList<>();
    /**
     * Stays null until onAdLoaded; tests set it back to null so that waitFor can notice the next
     * load.
     */
    private List<? extends StreamAdExpress> ads;
    /**
     * Errors are written in the same "name[args]" form as the recorder, so one events list holds
     * both kinds and compares whole.
     */
    private final StreamAdListener listener = new StreamAdListener() {
        @Override
        public void onAdLoaded(List<? extends StreamAdExpress> loaded) {
            ads = loaded;
        }

        @Override
        public void onError(Integer code, String msg) {
            events.add("onError[" + code + ", " + msg + "]");
        }
    };

    // the first loaded item, its interaction events recorded, rendered
    private StreamAdExpress rendered() {
        waitFor(() -> ads != null);
        StreamAdExpress item = ads.get(0);
        // The recorder goes on before render so that onRenderSuccess is captured.
        item.setStreamAdInteractionListener(recorder(StreamAdInteractionListener.class, events));
        item.render();
        // Idling runs the render callbacks queued on the main looper, so they are recorded before
        // the caller asserts.
        shadowOf(getMainLooper()).idle();
        return item;
    }

    private String eventsWithViews() {
        // A View's toString carries a hash and bounds that change from run to run; each occurrence
        // becomes "view", so the expected strings stay fixed.
        return events.toString().replaceAll("android\\.view\\.View\\{[^}]*}", "view");
    }

    @Test
    public void feedItemsShowTheAdsViewsAndPassOnTheirEventsAndALaterLoadReplacesThem() {
        StreamAd feed = new StreamAd().setStreamConfig(activity, new AdPlacement.Builder().build());
        feed.loadStreamAd("csj", listener);
        StreamAdExpress item = rendered();
        item.setStreamAdDislikeCallback(recorder(DislikeListener.class, events));
        View view = item.getStreamView();
        // Only once the view is in the container does the item report onAdShow.
        container.addView(view); // on screen
        view.performClick();
        view.performLongClick(); // the ad's dislike dialog
        ShadowAlertDialog dislike = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Picks the dialog's second entry; the expected onSelected text is read from the dialog's
        // items rather than written out.
        dislike.clickOnItem(1);
        assertEquals("[onRenderSuccess[view, 500.0, 500.0], onAdShow[view, 2], onAdClicked[view, 2], onShow, onSelected[1, "
                + dislike.getItems()[1] + "]]", eventsWithViews());

        feed.loadStreamAd("csj", listener); // the listener gets only this load's ad
        // The second load is done once the list is empty or its first item is no longer the old
        // one; exactly one item must then be there.
        waitFor(() -> ads.isEmpty() || ads.get(0) != item);
        assertEquals(1, ads.size());
    }

    @Test
    public void eachItemOfALoadPassesItsEventsToItsOwnListeners() {
        // Two items per load, so that the second item's listeners can show they receive nothing
        // from the first.
        AdPlacement two = new AdPlacement.Builder().setAdCount(2).build();
        new StreamAd().setStreamConfig(activity, two).loadStreamAd("csj", listener);
        waitFor(() -> ads != null);
        List<? extends StreamAdExpress> feed = ads;
        // Cleared so that the wait below catches the draw-feed load and not the feed load.
        ads = null;
        new DrawStreamAd().setDrawStreamConfig(activity, two).loadDrawStreamAd("csj", listener);
        waitFor(() -> ads != null);
        for (List<? extends StreamAdExpress> items : List.of(feed, ads)) {
            List<String> first = new ArrayList<>();
            List<String> second = new ArrayList<>();
            items.get(0).setStreamAdInteractionListener(recorder(StreamAdInteractionListener.class, first));
            items.get(0).setStreamAdDislikeCallback(recorder(DislikeListener.class, first));
            items.get(1).setStreamAdInteractionListener(recorder(StreamAdInteractionListener.class, second));
            items.get(1).setStreamAdDislikeCallback(recorder(DislikeListener.class, second));
            items.get(0).getStreamView().performClick();
            if (items == feed) items.get(0).getStreamView().performLongClick(); // its dislike dialog; draw items have none
            assertEquals(items == feed ? List.of("onAdClicked", "onShow") : List.of("onAdClicked"),
                    first.stream().map(e -> e.replaceAll("\\[.*", "")).toList());
            // Clicks on the first item never reach the listeners of the second.
            assertEquals(List.of(), second);
        }
    }

    @Test
    public void aFailingCachedItemWhoseLookupsFailReportsTheError() {
        cacheNoFill("stream");
        new StreamAd().setStreamConfig(activity, new AdPlacement.Builder().build()).loadStreamAd("none", listener);
        waitFor(() -> !events.isEmpty());
        cacheNoFill("draw_stream");
        new DrawStreamAd().setDrawStreamConfig(activity, new AdPlacement.Builder().build()).loadDrawStreamAd("none", listener);
        // Each load reports one error, so two entries mean both loads have answered.
        waitFor(() -> events.size() == 2);
        assertEquals(List.of("onError[0, unknown ad_id]", "onError[0, unknown ad_id]"), events);
    }

    @Test
    public void drawFeedNeedsItsConfigAndItsItemsPassOnVideoEvents() {
        DrawStreamAd draw = new DrawStreamAd();
        // The message must match exactly, including its trailing space.
        assertEquals("UEAd:  Please Call the Method 'setDrawStreamConfig' First!! ",
                assertThrows(IllegalStateException.class, () -> draw.loadDrawStreamAd("csj", listener)).getMessage());
        draw.setDrawStreamConfig(activity, new AdPlacement.Builder().build()).loadDrawStreamAd("csj", listener);
        waitFor(() -> ads != null);
        // The video recorder is set before rendered, which is why onVideoAdLoad comes first in the
        // expected events.
        ads.get(0).setStreamVideoAdListener(recorder(UEVideoListener.class, events));
        View view = rendered().getStreamView();
        // Adding, removing and adding again produces start, pause and continue play in that order.
        container.addView(view); // scrolled in: shown, the video starts
        container.removeView(view); // scrolled away
        container.addView(view);
        // Fifteen seconds of looper time plays the video through to onVideoAdComplete.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("[onVideoAdLoad, onRenderSuccess[view, 500.0, 500.0], onAdShow[view, 2], onVideoAdStartPlay,"
                + " onVideoAdPaused, onVideoAdContinuePlay, onVideoAdComplete]", eventsWithViews());
    }
}
