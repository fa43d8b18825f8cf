/*
 * onCreate gets the LocationManager and registers a receiver for the service's local action. Each
 * start command or start broadcast installs a GPS test provider and pushes one fixed location into
 * it, and stop or destroy removes that provider. Start and stop results and errors go back to the
 * floating window as local broadcasts whose key extra is start, stop or error. startInfo keeps the
 * last location from a start intent for start broadcasts that carry none.
 */
package com.valtetia.locationmock.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.location.Criteria;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valtetia.locationmock.common.bean.LocationInfo;

import app.mock.location.config.AppConfig;

/**
 * 定位服务：started with a LocationInfo (extra MSG_LOCATION_INFO), it mocks the device location through
 * LocationManager's test provider and answers MockFloatingService on its broadcast action.
 */
public class MockLocationService extends Service {

    //错误码：尚未登录
    public static final int ERROR_NOT_LOGIN = 6;
    //错误码：启动失败
    public static final int ERROR_START_FAILED = 1;

    private static final String PROVIDER = LocationManager.GPS_PROVIDER;

    //启动时带来的位置
    private LocationInfo startInfo;

    private LocationManager locationManager;

    private LocalBroadcastManager localBroadcast;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        localBroadcast = LocalBroadcastManager.getInstance(this);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the service.
        localBroadcast.registerReceiver(receiver, new IntentFilter("com.valtetia.locationmock.location.received"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start intent without the extra keeps the previous startInfo, so repeating a start
        // reuses the last location.
        if (intent != null && intent.getSerializableExtra("MSG_LOCATION_INFO") != null) {
            startInfo = (LocationInfo) intent.getSerializableExtra("MSG_LOCATION_INFO");
        }
        startMock(startInfo);
        // START_NOT_STICKY means the system does not recreate the service after the process is
        // killed until another start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // exit reaches this through stopSelf, so it ends the mock without sending stop to the
        // floating window.
        stopMock();
        localBroadcast.unregisterReceiver(receiver);
    }

    //向浮动窗口发送广播
    private void sendToFloating(String key, LocationInfo info, int errorCode) {
        Intent intent = new Intent("com.valtetia.locationmock.floating.received");
        intent.putExtra("key", key);
        // With a null info the extra is left out, so the receiver gets null from
        // getSerializableExtra.
        if (info != null) {
            intent.putExtra("MSG_LOCATION_INFO", info);
        }
        // Only error broadcasts carry MSG_ERROR_CODE, so callers pass 0 for start and stop and the
        // value is ignored.
        if ("error".equals(key)) {
            intent.putExtra("MSG_ERROR_CODE", errorCode);
        }
        localBroadcast.sendBroadcast(intent);
    }

    private void startMock(LocationInfo info) {
        // Login is checked first, so a logged-out user gets ERROR_NOT_LOGIN even when the location
        // is valid.
        if (!AppConfig.isLogin()) {
            sendToFloating("error", null, ERROR_NOT_LOGIN);
            return;
        }
        if (info == null) {
            sendToFloating("error", null, ERROR_START_FAILED);
            return;
        }
        try {
            locationManager.addTestProvider(PROVIDER, false, false, false, false, true, true, true,
                    Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
            locationManager.setTestProviderEnabled(PROVIDER, true);
            Location location = new Location(PROVIDER);
            location.setLatitude(info.getLatitude());
            location.setLongitude(info.getLongitude());
            // Accuracy, time and elapsed-realtime must all be set; setTestProviderLocation rejects
            // an incomplete Location with IllegalArgumentException, which the catch reports as
            // ERROR_START_FAILED.
            location.setAccuracy(1f);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locationManager.setTestProviderLocation(PROVIDER, location);
        } catch (SecurityException | IllegalArgumentException e) {
            // Not chosen as the mock location app, or the provider cannot be replaced.
            sendToFloating("error", null, ERROR_START_FAILED);
            return;
        }
        // start carries the location actually used, which is startInfo when a start broadcast came
        // without one.
        sendToFloating("start", info, 0);
    }

    private void stopMock() {
        try {
            locationManager.removeTestProvider(PROVIDER);
        } catch (SecurityException | IllegalArgumentException ignored) {
            // No mock was running.
        }
    }

    //广播接受者
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // start, stop and exit are handled; any other key, or no key at all, is ignored.
            String key = intent.getStringExtra("key");
            if ("start".equals(key)) {
                LocationInfo info = (LocationInfo) intent.getSerializableExtra("MSG_LOCATION_INFO");
                // This does not overwrite startInfo, so a later start without info falls back to
                // the location the service was started with.
                startMock(info != null ? info : startInfo);
            } else if ("stop".equals(key)) {
                stopMock();
                // stop is reported even when no provider was installed, because stopMock swallows
                // that failure.
                sendToFloating("stop", null, 0);
            } else if ("exit".equals(key)) {
                stopSelf();
            }
        }
    };
}
