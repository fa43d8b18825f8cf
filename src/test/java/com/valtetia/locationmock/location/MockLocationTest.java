/*
 * Runs MockFloatingService and MockLocationService under Robolectric and checks the floating bar's
 * title, buttons and colors against the location the GPS provider reports. The TestProviders
 * shadow sits between the services and LocationManager: a pushed location becomes the GPS last
 * known location, removal clears it, and enabling fails unless mockApp is set. Each test builds
 * the bar in setUp and takes its window view. It then starts the location service with the place
 * or with null, or sends broadcasts, and idles the main looper after clicks.
 */
package com.valtetia.locationmock.location;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valtetia.locationmock.R;
import com.valtetia.locationmock.common.bean.LocationInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.mock.location.config.AppConfig;

/** The floating bar started as the app does, then the location service with a place (天安门). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MockLocationTest.TestProviders.class)
public class MockLocationTest {
    /** Robolectric drops test-provider calls (null location service, no mock-app check); this keeps them. */
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        /**
         * Static because Robolectric creates the shadow itself. setUp resets it to true, and a
         * test clears it to act as an app not chosen for mock locations.
         */
        static boolean mockApp;

        @Implementation
        protected void setTestProviderEnabled(String provider, boolean enabled) {
            // Only the permission check is kept; the provider and enabled arguments are ignored.
            if (!mockApp) throw new SecurityException("not allowed to perform MOCK_LOCATION");
        }

        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            // Like the platform, this refuses a Location missing the fields isComplete demands,
            // such as accuracy, time and elapsed realtime, so the service must fill them.
            if (!location.isComplete()) throw new IllegalArgumentException("incomplete location");
            // Stored as the last known location, which mocked() reads back.
            setLastKnownLocation(provider, location);
        }

        @Implementation
        protected void removeTestProvider(String provider) {
            // Clearing it makes mocked() return null once the service removes its provider.
            setLastKnownLocation(provider, null);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The place the tests mock, in degrees; assertMocked compares against the same numbers.
     */
    private final LocationInfo place = new LocationInfo();
    private ServiceController<MockFloatingService> bar;
    private ServiceController<MockLocationService> service;
    private View view;

    @Before
    public void setUp() {
        // Reset for every test because the field is static and failuresShowTheirTitles clears it.
        TestProviders.mockApp = true;
        // Logged in by default; the not-logged-in test turns this off before starting the service.
        AppConfig.setLogin(true);
        place.setName("天安门");
        place.setLatitude(39.9087);
        place.setLongitude(116.3975);
        // The bar is only created, never started; creating it adds its view to the window manager,
        // read here at index 0.
        bar = Robolectric.buildService(MockFloatingService.class).create();
        view = views().get(0);
    }

    private List<View> views() {
        // The shadow window manager lists the views added to it; this is how the bar's view is
        // reached and, after destroy, found gone.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private void startService(LocationInfo info) {
        // The place goes in the MSG_LOCATION_INFO extra; create, then startCommand with flags 0
        // and start id 1, mimics a startService call.
        service = Robolectric.buildService(MockLocationService.class, new Intent().putExtra("MSG_LOCATION_INFO", info))
                .create().startCommand(0, 1);
    }

    private TextView title() {
        return view.findViewById(R.id.floating_title);
    }

    private boolean shown(int id) {
        return view.findViewById(id).isShown();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and coordinates matter
        // to these checks.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private Location mocked() {
        // The location the shadow stored for GPS, or null when no mock is in place.
        return ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(GPS_PROVIDER);
    }

    private void assertMocked() {
        // Compared within 1e-9 degrees, so the service must pass the place's coordinates through
        // unchanged.
        assertEquals(39.9087, mocked().getLatitude(), 1e-9);
        assertEquals(116.3975, mocked().getLongitude(), 1e-9);
    }

    @Test
    public void barLoadsThenShowsTheMockedPlace() {
        // Before the location service answers, the bar shows a loading title and progress.
        assertEquals("LOADING", title().getText().toString());
        assertTrue(shown(R.id.floating_progress));
        startService(place);
        assertEquals("天安门", title().getText().toString());
        assertTrue(shown(R.id.floating_stop) && !shown(R.id.floating_progress));
        assertMocked();
    }

    @Test
    public void stopRemovesTheMockAndStartMocksTheSamePlace() {
        startService(place);
        // Stopping removes the test provider, so no location is left, and the start button takes
        // the stop button's place.
        click(R.id.floating_stop);
        assertTrue(shown(R.id.floating_start));
        assertNull(mocked());
        // Start mocks the same place the bar already showed.
        click(R.id.floating_start);
        assertEquals("天安门", title().getText().toString());
        assertMocked();
    }

    @Test
    public void notLoggedInShowsRedTitleThenStartMocksTheServicePlace() {
        AppConfig.setLogin(false);
        startService(place);
        assertEquals("尚未登录", title().getText().toString());
        // The not-logged-in title is drawn red, and no mock is started.
        assertEquals(Color.RED, title().getCurrentTextColor());
        assertTrue(shown(R.id.floating_start));
        assertNull(mocked());
        AppConfig.setLogin(true);
        click(R.id.floating_start); // the bar has no place yet: the service uses the one it was started with
        assertMocked();
        // A successful start turns the title back to white.
        assertEquals(Color.WHITE, title().getCurrentTextColor());
    }

    @Test
    public void closeEndsBothServicesAndRemovesTheBar() {
        startService(place);
        click(R.id.floating_close_button);
        // Closing makes both services call stopSelf. Robolectric only records that, so the test
        // destroys them itself to run onDestroy, which removes the bar's view and the mock.
        assertTrue(shadowOf(bar.get()).isStoppedBySelf() && shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        bar.destroy();
        assertTrue(views().isEmpty());
        assertNull(mocked());
    }

    @Test
    public void logoTapOpensTheAppAndDraggingMovesTheBar() {
        View logo = view.findViewById(R.id.floating_logo);
        // A one-pixel move between down and up still counts as a tap, which starts the app's
        // launcher activity.
        touch(logo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(logo, MotionEvent.ACTION_UP, 11, 10);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(launch.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        // Dragging the bar by (40, 30) moves its window by the same amount: x goes from 12 to 52
        // and y ends at 30. Both are read from the layout params that ViewRootImpl holds.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 140, 130);
        WindowManager.LayoutParams window = ReflectionHelpers.getField(view.getViewRootImpl(), "mWindowAttributes");
        assertEquals(12 + 40, window.x);
        assertEquals(30, window.y);
    }

    @Test
    public void failuresShowTheirTitles() {
        // With no place the service fails to start, and the bar shows that failure.
        startService(null);
        assertEquals("启动失败", title().getText().toString());
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // An error broadcast to the bar with code 7 sets the matching failure title.
        broadcasts.sendBroadcast(new Intent("com.valtetia.locationmock.floating.received")
                .putExtra("key", "error").putExtra("MSG_ERROR_CODE", 7));
        shadowOf(getMainLooper()).idle();
        assertEquals("会员到期", title().getText().toString());
        TestProviders.mockApp = false; // not chosen as the mock location app
        // A start broadcast to the service now fails at setTestProviderEnabled, which the bar
        // shows as a start failure.
        broadcasts.sendBroadcast(new Intent("com.valtetia.locationmock.location.received")
                .putExtra("key", "start").putExtra("MSG_LOCATION_INFO", place));
        shadowOf(getMainLooper()).idle();
        assertEquals("启动失败", title().getText().toString());
        TestProviders.mockApp = true;
        startService(place); // started again with its place: the start reply, no progress first
        assertEquals("天安门", title().getText().toString());
        assertEquals(Color.WHITE, title().getCurrentTextColor());
    }
}
