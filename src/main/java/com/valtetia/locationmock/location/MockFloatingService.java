/*
 * Shows a draggable overlay control bar over other apps and keeps it in step with a mock location
 * service through in-process local broadcasts. Button taps on the bar are sent out on one action,
 * and replies come back on another, which drive its display state. The display has four states:
 * loading, ready to start, running with the location name, and error. The last location reported
 * as started is kept and sent back with the next start request. The overlay is removed and the
 * receiver unregistered when the service is destroyed.
 */
package com.valtetia.locationmock.location;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valtetia.locationmock.R;
import com.valtetia.locationmock.common.bean.LocationInfo;

public class MockFloatingService extends Service implements View.OnClickListener {

    private static final String TAG = "MockFloatingService";

    //当前Location信息
    private LocationInfo locationInfo = null;

    private LocalBroadcastManager localBroadcast;

    /**
     * Both are set in showFloatingBar and read in onDestroy to remove the overlay.
     */
    private View floatingView;
    private WindowManager windowManager;

    //控件
    private ImageView logoBtn;
    private TextView titleText;
    private ImageView startBtn;
    private ProgressBar progressBar;
    private ImageView stopBtn;
    private ImageView closeButton;

    public MockFloatingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The receiver is registered with the local broadcast manager, so it only hears broadcasts
        // sent from inside this app's process.
        localBroadcast = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valtetia.locationmock.floating.received");
        localBroadcast.registerReceiver(receiver, intentFilter);

        // This must run before showProgress, because the button and text fields are looked up
        // inside showFloatingBar and are null until then.
        showFloatingBar();

        showProgress();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /**
         * 取消浮动窗口
         */
        if (floatingView != null) {
            // Without this removal the overlay window would stay on screen after the service
            // stops.
            windowManager.removeView(floatingView);
        }

        localBroadcast.unregisterReceiver(receiver);
    }

    //向定位服务发送广播
    private void sendToLocationIntent(String key, LocationInfo info) {
        // The request uses a different action from the one this service registers for, so its own
        // broadcasts never reach its own receiver.
        Intent intent = new Intent("com.valtetia.locationmock.location.received");
        intent.putExtra("key", key);
        // Stop, exit and a start with no known location send only the key.
        if (info != null) {
            intent.putExtra("MSG_LOCATION_INFO", info);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showFloatingBar(){
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(this);
        floatingView = inflater.inflate(R.layout.floating_window_layout,null);

        int LAYOUT_FLAG;
        // From Android O on, apps must use TYPE_APPLICATION_OVERLAY for windows drawn over other
        // apps; older releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // With FLAG_NOT_FOCUSABLE, key input keeps going to the app behind the bar while touches
        // on the bar itself still arrive.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        /**
         * initial position of floating window
         */
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // With LEFT gravity, x is an offset from the left edge. With CENTER_VERTICAL, y is an
        // offset from the vertical centre, so the default y of 0 starts the bar centred.
        layoutParams.x = 12;

        /**
         * add floatingView to windowManager
         */
        windowManager.addView(floatingView,layoutParams);

        /**
         * touch event listen on floating button: move to change position
         */
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            // One set of drag fields serves both the whole bar and the logo, since the same
            // listener instance is attached to each.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {

                    case MotionEvent.ACTION_DOWN:
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Moves are measured from the DOWN point, not from the last event, so
                        // rounding does not build up. For example, if params.x was 12 at a DOWN at
                        // rawX 100, a MOVE to rawX 150 sets x to 62.
                        float moveX = event.getRawX() - initialTouchX;
                        float moveY = event.getRawY() - initialTouchY;
                        layoutParams.x = initialX + (int) moveX;
                        layoutParams.y = initialY + (int) moveY;
                        windowManager.updateViewLayout(floatingView, layoutParams);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // DOWN was consumed above, so a tap (no drag) is turned into the click here.
                        if (Math.abs(event.getRawX() - initialTouchX) + Math.abs(event.getRawY() - initialTouchY)
                                < ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                            // For example, a lift 3 px right and 4 px down sums to 7, which counts
                            // as a tap if the slop is 8.
                            v.performClick();
                        }

                }
                // UP and other actions return false; a tap is turned into the click on UP above.
                return false;
            }
        };

        // Because layoutParams is captured by the listener, dragging changes the same object that
        // addView used, and updateViewLayout applies it.
        floatingView.setOnTouchListener(onTouchListener);

        logoBtn = floatingView.findViewById(R.id.floating_logo);
        titleText = floatingView.findViewById(R.id.floating_title);
        startBtn = floatingView.findViewById(R.id.floating_start);
        progressBar = floatingView.findViewById(R.id.floating_progress);
        stopBtn = floatingView.findViewById(R.id.floating_stop);
        closeButton = floatingView.findViewById(R.id.floating_close_button);

        //添加点击事件的监听
        logoBtn.setOnTouchListener(onTouchListener);
        // The logo gets the touch listener so it can be dragged, and the click listener so that a
        // tap on it reaches onClick through performClick.
        logoBtn.setOnClickListener(this);
        startBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    //显示错误
    public void showError(String msg) {
        // Start is shown again so the user can retry after a failure.
        startBtn.setClickable(true);
        startBtn.setVisibility(View.VISIBLE);
        stopBtn.setClickable(false);
        stopBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        titleText.setText(msg);
        titleText.setTextColor(Color.RED);
    }

    //显示进度
    public void showProgress() {
        // Both buttons are hidden and unclickable, so no second request can be sent while one is
        // pending.
        startBtn.setClickable(false);
        startBtn.setVisibility(View.GONE);
        stopBtn.setClickable(false);
        stopBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        titleText.setText("LOADING");
        titleText.setTextColor(Color.WHITE);
    }

    //显示启动
    public void showStart() {
        startBtn.setClickable(true);
        startBtn.setVisibility(View.VISIBLE);
        stopBtn.setClickable(false);
        stopBtn.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        titleText.setText("模拟定位");
        titleText.setTextColor(Color.WHITE);
    }

    //显示停止
    public void showStop(String title) {
        // Only stop is usable here, and the title shows the name of the running location.
        startBtn.setClickable(false);
        startBtn.setVisibility(View.GONE);
        stopBtn.setClickable(true);
        stopBtn.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        titleText.setText(title);
        titleText.setTextColor(Color.WHITE);
    }

    /**
     * 按钮点击事件处理
     */
    @Override
    public void onClick(View view) {
        // Start is the only case that fills these; stop sends no location.
        LocationInfo info = null;
        String key = "";
        switch (view.getId()) {
            case R.id.floating_logo:
                //点击Logo,启动应用
                Intent intent = getPackageManager()
                        .getLaunchIntentForPackage(getPackageName());
                if (null != intent) {
                    startActivity(intent);
                }
                return;
            case R.id.floating_close_button:
                //点击关闭按钮退出模拟
                closeButton.setClickable(false);

                // Exit is sent before stopSelf, so the location service is told to stop while this
                // service can still broadcast.
                sendToLocationIntent("exit", null);

                // stopSelf leads to onDestroy, which removes the overlay and the receiver.
                stopSelf();
                return;
            case R.id.floating_start:
                showProgress();
                key = "start";
                // This is the location from the last "start" reply. It stays null until one
                // arrives, in which case the request carries no location.
                info = locationInfo;
                break;
            case R.id.floating_stop:
                showProgress();
                key = "stop";
                break;
            default:
                return;
        }

        // Each start or stop request is followed by a reply broadcast from the other side, which
        // moves the bar out of the loading state.
        sendToLocationIntent(key, info);
    }

    //广播接受者
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valtetia.locationmock.floating.received")) {
                String key = intent.getStringExtra("key");
                switch (key) {
                    case "start":
                        //启动了
                        locationInfo = (LocationInfo) intent.getSerializableExtra("MSG_LOCATION_INFO");
                        showStop(locationInfo.getName());
                        break;
                    case "stop":
                        //停止了
                        showStart();
                        break;
                    case "progress":
                        //进度
                        showProgress();
                        break;
                    case "error":
                        //错误
                        int code = intent.getIntExtra("MSG_ERROR_CODE", -1);
                        String title = "启动失败";
                        if (code == MockLocationService.ERROR_NOT_LOGIN) {
                            title = "尚未登录";
                        } else if (code == 7) {
                            title = "会员到期";
                        }
                        showError(title);
                        break;
                    case "delete":
                        //删除
                        stopSelf();
                        break;
                }
            }
        }
    };
}
