package cn.lanroren.control.cardgallery;

/**
 * Told which card came to rest in the middle of a {@link CardScaleHelper} gallery.
 */
public interface ICurrentItemChanged {
    void onCurrentItemChange(int position);
}
