package cn.lanroren.control;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Focusable popup around a menu view. A touch released above contentTop (the top of the menu's
 * visible panel inside the content view) dismisses the popup, so a transparent area above a
 * bottom menu closes it.
 */
public class SFPopupWindow extends PopupWindow {

    private final int contentTop;

    public SFPopupWindow(Context context, View contentView, int width, int height, int contentTop) {
        super(contentView, width, height, true);
        this.contentTop = contentTop;
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < SFPopupWindow.this.contentTop) {
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < SFPopupWindow.this.contentTop) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }
}
