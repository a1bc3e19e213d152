package cn.lanroren.control.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.lanroren.control.R;

/**
 * The app's dialogs, each hosted by a support DialogFragment of the FragmentActivity behind the
 * given Context or View:
 * <ul>
 * <li>showProgressDialog: a spinning image (the given animation) with a message;</li>
 * <li>showDialog: the given view in the middle of the screen (input and prompt dialogs);</li>
 * <li>showFragment: the given view as a sheet at the bottom of the screen, closed by back or a
 * touch outside; showFragmentNotRemove: the same sheet, which only the app can close;</li>
 * <li>showAlertDialog: an {@link AlertDialogFragment} message box.</li>
 * </ul>
 * Dialogs stack up. removeDialog(Context) closes the newest dialog of that activity,
 * removeDialog(View) the dialog whose content holds the view.
 *
 * A context that is no Activity (a view inflated from an activity's base context) is taken to
 * the activity through its LayoutInflater; one that belongs to no activity at all (the
 * Application) falls back to the activity resumed last, which DialogUtil follows through
 * lifecycle callbacks from its first use on.
 */
public class DialogUtil {

    private static final int STYLE_CENTER = 0, STYLE_BOTTOM = 1, STYLE_PROGRESS = 2;

    private static final class Entry {
        final DialogFragment fragment;
        final WeakReference<Activity> activity;
        final View content;

        Entry(DialogFragment fragment, Activity activity, View content) {
            this.fragment = fragment;
            this.activity = new WeakReference<Activity>(activity);
            this.content = content;
        }
    }

    /** Shown dialogs, oldest first. */
    private static final List<Entry> dialogs = new ArrayList<Entry>();
    private static WeakReference<Activity> resumedActivity = new WeakReference<Activity>(null);
    private static WeakReference<Application> followedApplication = new WeakReference<Application>(null);

    private static final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (resumedActivity.get() == activity) {
                resumedActivity = new WeakReference<Activity>(null);
            }
            for (Iterator<Entry> it = dialogs.iterator(); it.hasNext(); ) {
                Activity a = it.next().activity.get();
                if (a == null || a == activity) {
                    it.remove();
                }
            }
        }
    };

    public static void followActivities(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof Application && followedApplication.get() != app) {
            ((Application) app).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            followedApplication = new WeakReference<Application>((Application) app);
        }
    }

    private static Activity findActivity(Context context) {
        for (Context c = context; c instanceof ContextWrapper; c = ((ContextWrapper) c).getBaseContext()) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
        }
        return null;
    }

    private static FragmentActivity getActivity(Context context) {
        followActivities(context);
        Activity activity = findActivity(context);
        if (activity == null) {
            activity = findActivity(LayoutInflater.from(context).getContext());
        }
        if (activity == null) {
            activity = resumedActivity.get();
        } else if (resumedActivity.get() == null) {
            // Callbacks registered just now have not seen a resume yet.
            resumedActivity = new WeakReference<Activity>(activity);
        }
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    private static void show(FragmentActivity activity, DialogFragment fragment, View content) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialogs.add(new Entry(fragment, activity, content));
        activity.getSupportFragmentManager().beginTransaction()
                .add(fragment, "SFDialog" + System.identityHashCode(fragment))
                .commitAllowingStateLoss();
    }

    private static void showView(View view, int style, boolean cancelable) {
        ViewDialogFragment fragment = new ViewDialogFragment();
        fragment.content = view;
        fragment.style = style;
        fragment.setCancelable(cancelable);
        show(getActivity(view.getContext()), fragment, view);
    }

    public static void showProgressDialog(Context context, int animRes, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.control_dialog_progress, null);
        ImageView image = (ImageView) view.findViewById(R.id.control_progress_image);
        image.startAnimation(AnimationUtils.loadAnimation(context, animRes));
        ((TextView) view.findViewById(R.id.control_progress_text)).setText(message);
        ViewDialogFragment fragment = new ViewDialogFragment();
        fragment.content = view;
        fragment.style = STYLE_PROGRESS;
        show(getActivity(context), fragment, view);
    }

    public static void showDialog(View view) {
        showView(view, STYLE_CENTER, true);
    }

    public static void showFragment(View view) {
        showView(view, STYLE_BOTTOM, true);
    }

    public static void showFragmentNotRemove(View view) {
        showView(view, STYLE_BOTTOM, false);
    }

    public static void showAlertDialog(Context context, int iconRes, String title, String message,
                                       AlertDialogFragment.DialogOnClickListener listener) {
        showAlertDialog(context, iconRes, title, message, true, true, true, null, null, listener);
    }

    public static void showAlertDialog(Context context, int iconRes, String title, String message,
                                       boolean cancelable, boolean showPositive, boolean showNegative,
                                       AlertDialogFragment.DialogOnClickListener listener) {
        showAlertDialog(context, iconRes, title, message, cancelable, showPositive, showNegative, null, null, listener);
    }

    public static void showAlertDialog(Context context, int iconRes, String title, String message,
                                       boolean cancelable, boolean showPositive, boolean showNegative,
                                       String positiveText, String negativeText,
                                       AlertDialogFragment.DialogOnClickListener listener) {
        show(getActivity(context), AlertDialogFragment.newInstance(iconRes, title, message, cancelable,
                showPositive, showNegative, positiveText, negativeText, listener), null);
    }

    /** Closes the newest dialog of the activity behind context. */
    public static void removeDialog(Context context) {
        FragmentActivity activity = getActivity(context);
        if (activity == null) {
            return;
        }
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).activity.get() == activity) {
                dismiss(dialogs.remove(i));
                return;
            }
        }
    }

    /** Closes the dialog whose content is view or holds it. */
    public static void removeDialog(View view) {
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View content = dialogs.get(i).content;
            if (content == null) {
                continue;
            }
            for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
                if (v == content) {
                    dismiss(dialogs.remove(i));
                    return;
                }
            }
        }
    }

    private static void dismiss(Entry entry) {
        Activity activity = entry.activity.get();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            entry.fragment.dismissAllowingStateLoss();
        }
    }

    /** Called when a dialog went away by itself (back key, touch outside, its own button). */
    static void forget(DialogFragment fragment) {
        for (Iterator<Entry> it = dialogs.iterator(); it.hasNext(); ) {
            if (it.next().fragment == fragment) {
                it.remove();
            }
        }
    }

    /** Hosts a view built by the app. */
    public static class ViewDialogFragment extends DialogFragment {
        View content;
        int style = STYLE_CENTER;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), R.style.ControlDialog);
            if (content == null) {
                return dialog;
            }
            // A view shown before still hangs in its old window.
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            dialog.setContentView(content);
            dialog.setCanceledOnTouchOutside(style != STYLE_PROGRESS);
            Window window = dialog.getWindow();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (style == STYLE_BOTTOM) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setWindowAnimations(R.style.ControlBottomSheetAnimation);
            } else if (style == STYLE_CENTER) {
                window.setLayout((int) (dm.widthPixels * 0.85f), WindowManager.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Recreated by the system: the app's view is gone with the old instance.
            if (content == null) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (content != null && content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            forget(this);
        }
    }
}
