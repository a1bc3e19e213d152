package cn.lanroren.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The app's ViewFlipper (month pages of the punch card calendar); it adds nothing to the
 * platform's flipper.
 */
public class SFViewFlipper extends ViewFlipper {

    public SFViewFlipper(Context context) {
        super(context);
    }

    public SFViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
