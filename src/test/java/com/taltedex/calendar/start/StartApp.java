/*
 * Launches the app the way Android would and records what the screen shows, rather than asserting
 * outcomes. start builds the first intent from system properties, launch instantiates the named
 * activity, and a loop follows up to five further activities that each one starts. It then clicks
 * views by id name, prints visible texts through printTexts and renders the decor view at
 * 1080x1920 into a PNG file. The main looper is idled between steps so that posted work and
 * started activities exist before they are read.
 */
package com.taltedex.calendar.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric, as the host, launches the app as Android would (the
 * manifest's launcher, or the activity named by -Dstart.activity, with -Dstart.extras
 * "key=value,key:int=1,key:long=2,key:boolean=true"), follows the activities it starts, taps the
 * views named by -Dstart.click (resource id names, in order, e.g. goto_four_layout), prints the
 * visible texts of the screen and writes a PNG of it (-Dstart.png, default target/screen.png).
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            intent = new Intent().setComponent(new ComponentName(context.getPackageName(), name));
        }
        putExtras(intent, System.getProperty("start.extras", ""));
        Activity activity = launch(intent);
        // At most five hops, so screens that start each other cannot loop forever. The chain stops
        // at the first screen that starts nothing, or that starts an intent without an explicit
        // component, such as an implicit action.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            activity = launch(next);
        }
        ShadowLooper.idleMainLooper();
        // An unset property splits into one empty string, which the blank check skips. Each name
        // is looked up as an id resource of this package, and getIdentifier gives 0 for an unknown
        // name.
        for (String click : System.getProperty("start.click", "").split(",")) {
            if (click.trim().isEmpty()) continue;
            activity.findViewById(context.getResources().getIdentifier(click.trim(), "id", context.getPackageName())).performClick();
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        // The decor view is measured and laid out by hand with exact specs because drawing needs
        // sizes; the bitmap uses the same width and height, so the PNG matches the layout.
        int w = 1080, h = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png);
    }

    /**
     * Loads the activity class from the intent's explicit component and runs it through create,
     * start, resume and visible via setup(). This is why the follow loop skips intents that have
     * no component.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /**
     * Parses comma-separated key=value pairs; a key:type suffix picks int, long or boolean, and
     * anything else is stored as a string. Pairs without '=' or starting with it are skipped, and
     * only the first '=' splits, so "day:int=3,title=a=b" stores int 3 under day and "a=b" under
     * title. A bad number throws, and boolean is true only for "true", ignoring case.
     */
    private static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq).trim(), value = pair.substring(eq + 1).trim();
            String type = "";
            int colon = key.indexOf(':');
            if (colon > 0) {
                type = key.substring(colon + 1);
                key = key.substring(0, colon);
            }
            switch (type) {
                case "int": intent.putExtra(key, Integer.parseInt(value)); break;
                case "long": intent.putExtra(key, Long.parseLong(value)); break;
                case "boolean": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                default: intent.putExtra(key, value);
            }
        }
    }

    /**
     * Depth-first walk that prints each visible TextView's non-blank text. A hidden group hides
     * its whole subtree, and subclasses such as buttons print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) System.out.println(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
