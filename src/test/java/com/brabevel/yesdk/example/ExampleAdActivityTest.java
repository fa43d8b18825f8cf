/*
 * Starts an AdServer on port 8087 with stubs/placements.json, runs ExampleAdActivity through its
 * whole lifecycle, and checks that the activity's log shows the splash, its close and then the
 * banner, in that order. log collects only the messages under the activity's TAG.
 */
package com.brabevel.yesdk.example;

import static android.os.Looper.getMainLooper;
import static com.valtetia.locationmock.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.AdServer;

/** Runs ExampleAdActivity against the ad server stand-in with stubs/placements.json; prints its and the SDK's log. */
@RunWith(RobolectricTestRunner.class)
public class ExampleAdActivityTest {

    private static List<String> log() {
        return ShadowLog.getLogsForTag(ExampleAdActivity.TAG).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void showsTheSplashThenTheBanner() throws Exception {
        AdServer server = new AdServer(8087, new File("stubs/placements.json"));
        server.start();
        try {
            var controller = Robolectric.buildActivity(ExampleAdActivity.class).setup();
            waitFor(() -> log().contains("splash shown"));
            // Five seconds of main-looper time lets the splash count down and close, which calls
            // showBanner.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5)); // the splash counts down
            waitFor(() -> log().contains("banner shown"));
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
        // Prints the example's and the SDK's log for reading; only the assertion below decides the
        // result.
        ShadowLog.getLogs().stream().filter(l -> l.tag.matches("ExampleAd|UEAd: ")).forEach(l -> System.out.println(l.tag + " " + l.msg));
        assertEquals(List.of("splash shown", "splash closed", "banner shown"), log());
    }
}
