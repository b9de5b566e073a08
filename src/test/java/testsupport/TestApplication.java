package testsupport;

import com.taltedex.calendar.BaseApplication;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The app as the tests run it (robolectric.properties names it). After each test, while its
 * screens are still there, it waits until no other thread runs the app's code, an AsyncTask or a
 * Glide load, and runs what they posted to the main looper: the loads a screen starts end in the
 * test that started them, instead of landing on the main looper during the next test. A thread of
 * the app that sleeps before its work is woken, so that it does its work now.
 */
public class TestApplication extends BaseApplication implements TestLifecycleApplication {

    private static final long TIMEOUT = 60000;
    private static final Map<String, Boolean> appClasses = new HashMap<>();

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void afterTest(Method method) {
        long end = System.currentTimeMillis() + TIMEOUT;
        // a few quiet looks in a row: a task handed from one thread to the next is missed by one look
        for (int quiet = 0; quiet < 3; ) {
            ShadowLooper.idleMainLooper();
            String busy = busyThread();
            if (busy != null && System.currentTimeMillis() > end) {
                throw new AssertionError(method.getName() + " left a load running: " + busy);
            }
            quiet = busy == null ? quiet + 1 : 0;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    private String busyThread() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            StackTraceElement[] frames = thread.getValue();
            if (frames.length > 1 && frames[0].getClassName().equals("java.lang.Thread")
                    && frames[0].getMethodName().equals("sleep") && isAppClass(frames[1].getClassName())) {
                // a thread that waits (up to hours here) before its load is stopped: woken, it ends now
                thread.getKey().interrupt();
            }
            for (StackTraceElement frame : frames) {
                String name = frame.getClassName();
                if (name.startsWith("android.os.AsyncTask") || name.startsWith("com.bumptech.glide.load.engine.DecodeJob")
                        || isAppClass(name)) {
                    return thread.getKey().getName() + " at " + frame;
                }
            }
        }
        return null;
    }

    /** A class of the app's own sources (src/main/java, or stubs/java for the outside SDKs). */
    private boolean isAppClass(String name) {
        String source = name.replaceAll("\\$.*", "").replace('.', '/') + ".java";
        Boolean app = appClasses.get(source);
        if (app == null) {
            String base = System.getProperty("basedir", ".");
            app = new File(base, "src/main/java/" + source).exists() || new File(base, "stubs/java/" + source).exists();
            appClasses.put(source, app);
        }
        return app;
    }
}
