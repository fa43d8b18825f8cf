package com.brabevel.yesdk;

import static com.valtetia.locationmock.TestSupport.waitFor;

import android.app.Activity;
import android.widget.FrameLayout;

import com.brabevel.yesdk.business.YOUEAdConfig;
import com.brabevel.yesdk.comm.holder.GDTAdManagerHolder;
import com.brabevel.yesdk.comm.holder.TTAdManagerHolder;
import com.brabevel.yesdk.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.AdServer;

/** Ad server stand-in on 8087 with placements "csj", "gdt", "nofill" and "gdtnofill"; a shown Activity holding container; SDK inited. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    /**
     * Holds the placements file for one test and is removed after it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected AdServer server;
    protected Activity activity;
    protected FrameLayout container;

    @Before
    public void startServerAndInit() throws Exception {
        // Robolectric keeps Kotlin objects from test to test: reset what a new process starts without
        field(TTAdManagerHolder.class, "_sInit").setBoolean(null, false);
        field(GDTAdManagerHolder.class, "_sInit").setBoolean(null, false);
        File placements = tmp.newFile();
        // Single quotes keep the literal readable and become double quotes before writing. Each
        // placement lists its platforms in the order they are tried. Code ids starting with
        // "nofill" are the ones the tests treat as having no fill.
        Files.writeString(placements.toPath(), ("{'yeapp':{'csj_app_id':'5001','gdt_app_id':'1101','placements':{"
                + "'csj':[{'platform':1,'code_id':'c1'},{'platform':2,'code_id':'g1'}],"
                + "'gdt':[{'platform':2,'code_id':'g2'},{'platform':1,'code_id':'c2'}],"
                + "'nofill':[{'platform':1,'code_id':'nofill_c3'},{'platform':2,'code_id':'g3'}],"
                + "'gdtnofill':[{'platform':2,'code_id':'nofill_g4'},{'platform':1,'code_id':'c4'}]}}}").replace('\'', '"'));
        // Each test starts its own server on the fixed port and stops it afterwards.
        server = new AdServer(8087, placements);
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        // Init runs only once the server is up, because the platform app ids come from it.
        YOUEAdSdk.INSTANCE.init(activity, new YOUEAdConfig("yeapp", "demo", 1, true, false));
        // Init completes asynchronously, so no test may start before both holders report it.
        waitFor(() -> TTAdManagerHolder.INSTANCE.isInit() && GDTAdManagerHolder.INSTANCE.isInit());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Caches a CSJ code id without fill as the ad type's last platform, so a load starts from it. */
    void cacheNoFill(String adType) {
        // 1 is the platform number the placements give CSJ.
        SpUtils.INSTANCE.saveInt(activity, adType + "_last_platform", 1);
        SpUtils.INSTANCE.saveString(activity, "csj_" + adType + "_id", "nofill_c9");
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** A listener that writes each call into events as "name" or "name[args]". */
    static <T> T recorder(Class<T> type, List<String> events) {
        // Every method returns null, so a listener method with a primitive return type would
        // throw. Events must be non-null once any call arrives.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            events.add(m.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }
}
