package testsupport;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Before each Robolectric test: ButterKnife's DebouncingOnClickListener blocks clicks until a
 * runnable it posts to the main looper has run; Robolectric drops queued runnables between tests,
 * so a click in one test could leave the next test's first click ignored. This re-enables clicks.
 */
public class ClickDebounceReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Class<?> listener = Class.forName("butterknife.internal.DebouncingOnClickListener", true,
                    Thread.currentThread().getContextClassLoader());
            Field enabled = listener.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
