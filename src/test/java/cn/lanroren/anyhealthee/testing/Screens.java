package cn.lanroren.anyhealthee.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helper: laying a screen out as a phone's first frame does, and views inside the dialogs it shows. */
public final class Screens {

    /**
     * Starts the screen with its first frame laid out before onResume's server calls can answer, as on a phone
     * (there the first layout always comes before a reply; under Robolectric a fast reply could come first).
     */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).create().start().postCreate(null).visible();
        layout(c.get());
        return c.resume().get();
    }

    /** Measures and lays the window out at 1080 x 1920 now (view pagers attach their fragments then). */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /**
     * Scrolls a popup's amount ruler (an SFHorizontalScrollView) to dp and lifts the finger, as a user does; the
     * screen's scroll-stop listener then sets the amount.
     */
    public static void scrollRuler(View ruler, int dp) {
        View root = ruler.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        ruler.scrollTo(Math.round(dp * ruler.getResources().getDisplayMetrics().density), 0);
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The view with this id in the newest showing dialog (DialogUtil's DialogFragments) that has one, else null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T inDialog(FragmentActivity activity, int id) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (!(fragments.get(i) instanceof DialogFragment)) continue;
            Dialog dialog = ((DialogFragment) fragments.get(i)).getDialog();
            if (dialog == null || !dialog.isShowing()) continue;
            View v = dialog.getWindow().getDecorView().findViewById(id);
            if (v != null) return (T) v;
        }
        return null;
    }

    private Screens() {
    }
}
