package best.entphoto.jewelleryphotoditor;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppOpenManagerTest {
    /**
     * Host's part: a new process has a fresh start-up initializer and process lifecycle. Both are
     * static singletons that earlier tests in this sandbox may have started; runs before the
     * test's MyApplication is created.
     */
    @BeforeClass
    public static void freshProcess() throws Exception {
        set(AppInitializer.class, null, "sInstance", null);
        Object owner = ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry(ProcessLifecycleOwner.get()));
        set(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "mStopSent", true);
    }

    private static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void adLoadedAtFirstStartShowsOnReturnAndTheNextLoads() {
        Robolectric.setupContentProvider(InitializationProvider.class, "best.entphoto.jewelleryphotoditor.androidx-startup");
        ActivityController<Best_Photo_AppMy_WorkActivity> c = Robolectric.buildActivity(Best_Photo_AppMy_WorkActivity.class).setup();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 2; i++) {
            // Leave the app (the process stop follows after its delay), then come back.
            c.pause().stop();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            c.restart().resume();
            ShadowLooper.idleMainLooper();
        }
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppOpenManager")) {
            log.add(item.msg);
        }
        // The second return shows again only if the dismissal of the first loaded a new ad.
        assertEquals(List.of("Can not show ad.", "onStart", "Will show ad.", "onStart", "Will show ad.", "onStart"), log);
    }
}
