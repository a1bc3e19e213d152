package cn.lanroren.anyhealthee.util;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The list divider of the support library (the theme's android:listDivider); orientation 1 is
 * VERTICAL.
 */
public class DividerListItemDecoration extends DividerItemDecoration {
    public DividerListItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
