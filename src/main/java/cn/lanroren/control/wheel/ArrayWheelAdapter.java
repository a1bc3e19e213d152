/*
 * Wraps an array for WheelAdapter and holds a fixed maximum length for the wheel.
 */
package cn.lanroren.control.wheel;

/**
 * Wheel adapter over an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    /**
     * Used when no length is given, leaving the wheel to measure the items.
     */
    private static final int DEFAULT_LENGTH = -1;

    private final T[] items;
    private final int length;

    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    public ArrayWheelAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            // toString() is called on each request, so an item that is null fails here.
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        return length;
    }
}
