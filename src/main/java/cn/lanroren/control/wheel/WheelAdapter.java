package cn.lanroren.control.wheel;

/**
 * Items shown by a {@link WheelView}.
 */
public interface WheelAdapter {

    /** Number of items. */
    int getItemsCount();

    /** Text of the item at index, or null outside the range. */
    String getItem(int index);

    /** Longest item length in characters, used for the wheel's width; -1 to measure the items. */
    int getMaximumLength();
}
