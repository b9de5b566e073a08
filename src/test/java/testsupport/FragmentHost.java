/*
 * Puts a fragment into a blank Robolectric activity and returns its container layout, with the
 * fragment's view already created and the main looper's queued work already run.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;

/** 测试用：把一个页面 Fragment 放进空白 Activity，返回它的根布局（其 Context 即该 Activity） */
public final class FragmentHost {

    private FragmentHost() {
    }

    public static FrameLayout host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(View.generateViewId());
        activity.setContentView(root);
        // commitNow attaches the fragment at once rather than on a later pass of the looper. The
        // container needs the generated id because the fragment manager looks it up by that id in
        // the content view.
        activity.getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }
}
