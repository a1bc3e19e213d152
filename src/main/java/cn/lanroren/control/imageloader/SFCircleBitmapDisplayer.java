package cn.lanroren.control.imageloader;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows images loaded by Universal Image Loader as circles; the library's own circle displayer.
 */
public class SFCircleBitmapDisplayer extends CircleBitmapDisplayer {
}
