package cn.lanroren.control.cardgallery;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the cards of a horizontal card gallery. Each card is as wide as the gallery less
 * pagePadding + showLeftCardWidth (dp) on both sides, so the neighbouring cards show
 * showLeftCardWidth at the edges; pagePadding is the gap inside each card. The first and last
 * cards get a margin so that they, too, can rest in the middle. Use the same two values on the
 * gallery's {@link CardScaleHelper}.
 */
public class CardAdapterHelper {

    private int pagePadding = 15;
    private int showLeftCardWidth = 15;

    public void setPagePadding(int pagePadding) {
        this.pagePadding = pagePadding;
    }

    public void setShowLeftCardWidth(int showLeftCardWidth) {
        this.showLeftCardWidth = showLeftCardWidth;
    }

    /** Sets the card's size: gallery width less the sides, height = image width × heightToWidthRatio. */
    public void onCreateViewHolder(ViewGroup parent, View itemView, double heightToWidthRatio) {
        if (parent.getWidth() == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        int padding = dp(itemView, pagePadding);
        lp.width = parent.getWidth() - 2 * (padding + dp(itemView, showLeftCardWidth));
        lp.height = (int) ((lp.width - 2 * padding) * heightToWidthRatio);
        itemView.setLayoutParams(lp);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        int padding = dp(itemView, pagePadding);
        itemView.setPadding(padding, 0, padding, 0);
        int side = padding + dp(itemView, showLeftCardWidth);
        int leftMargin = position == 0 ? side : 0;
        int rightMargin = position == itemCount - 1 ? side : 0;
        if (itemView.getLayoutParams() instanceof RecyclerView.LayoutParams) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (lp.leftMargin != leftMargin || lp.rightMargin != rightMargin) {
                lp.setMargins(leftMargin, 0, rightMargin, 0);
                itemView.setLayoutParams(lp);
            }
        }
    }

    static int dp(View view, int dp) {
        return (int) (dp * view.getResources().getDisplayMetrics().density + 0.5f);
    }
}
