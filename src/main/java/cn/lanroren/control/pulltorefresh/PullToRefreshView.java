/*
 * Implements both pulls by changing one value, the header's top margin. At rest the margin is
 * minus the header's height, so the header sits just above the top. Pulling down raises the margin
 * toward 0, and pulling up lowers it below its rest value, which lifts the content and the footer.
 * onInterceptTouchEvent takes the gesture from the child once the child can scroll no further in
 * the pull's direction. onTouchEvent then moves the margin and steps the state from PULLING to
 * RELEASE_TO_REFRESH; on release it calls the listener with REFRESHING held until a completion
 * method restores the margin.
 */
package cn.lanroren.control.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.control.R;

/**
 * Vertical layout around one scrolling child (a list or a scroll view). Pulling the child down
 * past its top reveals a header; released once fully shown, it calls
 * {@link OnHeaderRefreshListener#onHeaderRefresh}. Pulling up past the child's bottom does the
 * same with a footer and {@link OnFooterRefreshListener#onFooterRefresh}. The owner hides the
 * header or footer again with onHeaderRefreshComplete / onFooterRefreshComplete. A direction
 * without a listener does not pull.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * While either side is REFRESHING, all touch handling is passed through until the matching
     * completion call.
     */
    private static final int IDLE = 0, PULLING = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
    /**
     * pullDirection is 0 when no pull is in progress.
     */
    private static final int PULL_UP = -1, PULL_DOWN = 1;
    /** Finger travel is divided by this, so the header follows at a third of the speed. */
    private static final float FRICTION = 3f;

    private View headerView, footerView;
    private TextView headerText, footerText;
    private ImageView headerArrow, footerArrow;
    private ProgressBar headerProgress, footerProgress;
    private int headerHeight, footerHeight;
    private int headerState = IDLE, footerState = IDLE;
    private int pullDirection;
    /**
     * downY is the raw Y at touch-down and is used for the slop and the direction; lastY is the
     * last raw Y consumed, used for per-move deltas.
     */
    private float lastY, downY;
    private int touchSlop;
    private OnHeaderRefreshListener onHeaderRefreshListener;
    private OnFooterRefreshListener onFooterRefreshListener;

    public PullToRefreshView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Movements shorter than this reach the child, so taps and small jitter are not taken as
        // pulls.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        headerView = inflater.inflate(R.layout.control_refresh_header, this, false);
        headerText = (TextView) headerView.findViewById(R.id.control_refresh_text);
        headerArrow = (ImageView) headerView.findViewById(R.id.control_refresh_arrow);
        headerProgress = (ProgressBar) headerView.findViewById(R.id.control_refresh_progress);
        footerView = inflater.inflate(R.layout.control_refresh_footer, this, false);
        footerText = (TextView) footerView.findViewById(R.id.control_refresh_text);
        footerArrow = (ImageView) footerView.findViewById(R.id.control_refresh_arrow);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.control_refresh_progress);

        // An UNSPECIFIED measure gives the natural height before any layout, which is how far the
        // header must be hidden.
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A negative margin equal to the header's height places it fully above the top edge.
        lp.topMargin = -headerHeight;
        addView(headerView, 0, lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Appended after the inflated children so it follows the content.
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight));
    }

    private static void measureView(View view) {
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
    }

    /** The scrolling child: the first child that is neither the header nor the footer. */
    private View getContentView() {
        // The header is at index 0, so this is normally the first child declared in XML.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.onHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.onFooterRefreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Not intercepting here lets the child scroll normally during a refresh.
        if (headerState == REFRESHING || footerState == REFRESHING) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so the slop is compared with the total travel.
                float dy = e.getRawY() - downY;
                View content = getContentView();
                if (content == null || Math.abs(dy) < touchSlop) {
                    break;
                }
                // canScrollVertically(-1) is false when the child is at its top; with a slop of
                // 24, a 30 px drag down there starts a pull.
                if (dy > 0 && onHeaderRefreshListener != null && !content.canScrollVertically(-1)) {
                    pullDirection = PULL_DOWN;
                    // Re-based to now so the slop distance is not added to the header's movement.
                    lastY = e.getRawY();
                    return true;
                }
                if (dy < 0 && onFooterRefreshListener != null && !content.canScrollVertically(1)) {
                    pullDirection = PULL_UP;
                    lastY = e.getRawY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // pullDirection 0 means this layout got the events without intercepting them.
        if (headerState == REFRESHING || footerState == REFRESHING || pullDirection == 0) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A finger travel of 90 px moves the margin by 30 px.
                float dy = (e.getRawY() - lastY) / FRICTION;
                lastY = e.getRawY();
                int margin = (int) (getHeaderTopMargin() + dy);
                if (pullDirection == PULL_DOWN) {
                    // With a header 150 px tall, the margin starts at -150 and reaches 0, which
                    // means release to refresh, after 450 px of finger travel.
                    setHeaderTopMargin(Math.max(margin, -headerHeight));
                    setHeaderState(margin >= 0 ? RELEASE_TO_REFRESH : PULLING);
                } else {
                    setHeaderTopMargin(Math.min(margin, -headerHeight));
                    // With a header of 150 and a footer of 120, release-to-load begins at a margin
                    // of -270, when the footer has been lifted fully into view.
                    setFooterState(margin <= -headerHeight - footerHeight ? RELEASE_TO_REFRESH : PULLING);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDirection == PULL_DOWN) {
                    if (headerState == RELEASE_TO_REFRESH) {
                        setHeaderTopMargin(0);
                        setHeaderState(REFRESHING);
                        // The state is set before the callback, so a listener that completes at
                        // once still resets correctly.
                        onHeaderRefreshListener.onHeaderRefresh(this);
                    } else {
                        // Released before the header was fully shown: it is hidden again as on
                        // completion.
                        onHeaderRefreshComplete();
                    }
                } else {
                    if (footerState == RELEASE_TO_REFRESH) {
                        // Holds the content lifted by exactly the footer's height while loading.
                        setHeaderTopMargin(-headerHeight - footerHeight);
                        setFooterState(REFRESHING);
                        onFooterRefreshListener.onFooterRefresh(this);
                    } else {
                        onFooterRefreshComplete();
                    }
                }
                // Cleared so that events not taken by intercept fall through to super.
                pullDirection = 0;
                return true;
            default:
                return true;
        }
    }

    private int getHeaderTopMargin() {
        // The cast holds because init adds the header with LinearLayout params.
        return ((LayoutParams) headerView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
        lp.topMargin = topMargin;
        // setLayoutParams requests a layout, so the new margin takes effect.
        headerView.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        // Skips the view updates on moves that leave the state unchanged.
        if (headerState == state) {
            return;
        }
        headerState = state;
        applyState(state, headerText, headerArrow, headerProgress,
                R.string.control_pull_to_refresh, R.string.control_release_to_refresh, R.string.control_refreshing, 0f);
    }

    private void setFooterState(int state) {
        if (footerState == state) {
            return;
        }
        footerState = state;
        applyState(state, footerText, footerArrow, footerProgress,
                R.string.control_pull_to_load, R.string.control_release_to_load, R.string.control_loading, 180f);
    }

    /** The arrow points along the pull and turns round once a release will refresh. */
    private static void applyState(int state, TextView text, ImageView arrow, ProgressBar progress,
                                   int pullRes, int releaseRes, int busyRes, float baseRotation) {
        progress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        arrow.setVisibility(state == REFRESHING ? GONE : VISIBLE);
        // The footer arrow turns from 180 to 360 degrees; the header arrow from 0 to 180.
        arrow.setRotation(state == RELEASE_TO_REFRESH ? baseRotation + 180f : baseRotation);
        text.setText(state == REFRESHING ? busyRes : state == RELEASE_TO_REFRESH ? releaseRes : pullRes);
    }

    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-headerHeight);
        setHeaderState(IDLE);
    }

    public void onFooterRefreshComplete() {
        // Resets the header margin because the pull-up was made through that margin.
        setHeaderTopMargin(-headerHeight);
        setFooterState(IDLE);
    }
}
