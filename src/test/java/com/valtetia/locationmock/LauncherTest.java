/*
 * Starts whatever activity the manifest names as launcher and checks that it opens with only the
 * login form visible. It then draws the window into a bitmap and writes it out as a PNG. The
 * launcher class comes from the package manager's launch intent, not from a class name, so the
 * test follows the manifest.
 */
package com.valtetia.locationmock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone's launcher does: the manifest's launcher activity opens, and its screen is
 * saved as target/screenshots/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherActivityOpensOnTheLoginForm() throws Exception {
        // getLaunchIntentForPackage returns the intent for the manifest's MAIN/LAUNCHER activity;
        // with none declared it gives null and the next line throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, postCreate, resume and visible, so the views are laid out
        // and have a size before they are drawn below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals("登陆", ((TextView) activity.findViewById(R.id.login_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.register_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.forget_layout).getVisibility());
        assertTrue(activity.findViewById(R.id.login_button).isShown());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode on the class
        // is what makes drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/launcher.png");
        // mkdirs creates target/screenshots relative to the working directory; its result is not
        // checked, so a failure shows up as the stream failing to open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
