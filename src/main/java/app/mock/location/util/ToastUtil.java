/*
 * Shows a short toast through the application context; call it from the main thread.
 */
package app.mock.location.util;

import android.widget.Toast;

import com.valtetia.locationmock.common.parent.LocationMockApplication;

public class ToastUtil {

    public static void show(String msg) {
        Toast.makeText(LocationMockApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
