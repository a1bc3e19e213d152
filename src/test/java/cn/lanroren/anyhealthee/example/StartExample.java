/*
 * Runs as a JUnit test only so that Robolectric supplies the Android runtime and native graphics.
 * Its output goes to standard out and to a PNG file rather than into assertions.
 */
package cn.lanroren.anyhealthee.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.lanroren.anyhealthee.sys.LoadingAty;
import cn.lanroren.anyhealthee.testing.StandIn;

/**
 * The README's start command: starts the stand-in server, then does the phone's part under Robolectric: launches the
 * launcher activity, lets its delays run, follows the activities it starts to where it rests, and prints that screen's
 * name and texts and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandIn.restart();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LoadingAty.class);
        Activity screen = Robolectric.buildActivity(LoadingAty.class, launch).setup().get();
        // Follows at most 10 screens. Each hop advances the main looper by 20 × 500 ms = 10 s,
        // with 20 ms real sleeps so replies from other threads can arrive. It stops at the first
        // screen that starts nothing.
        for (int step = 0; step < 10; step++) {
            for (int i = 0; i < 20; i++) {           // delays and server replies
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(20);
            }
            // Only the next started intent is followed. Any others the screen queued are ignored.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) break;
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(c, next).setup().get();
        }
        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The decor view is measured and laid out at exactly 1080 × 1920, matching the bitmap it
        // is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        // The path is relative to the working directory. The stream fails to open if target/ does
        // not exist.
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView text, including buttons
     * and edit boxes, which are TextViews. A view that is not VISIBLE is skipped together with all
     * of its children.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
