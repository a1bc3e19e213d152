package cn.lanroren.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Bitmap helpers: loading with a size limit, JPEG compression to a size limit, view snapshots
 * and stacking snapshots into one picture for sharing.
 */
public class SFBitMapUtil {

    private static final List<String> IMAGE_EXT = Arrays.asList(".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp");
    /** Longest side of a thumbnail written by SaveThumbnail. */
    private static final int THUMB_SIDE = 200;

    /** A picture from the app's assets; null when it cannot be read. */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        } finally {
            close(is);
        }
    }

    /** A snapshot of the view; for a ScrollView the whole content, not just the visible part. */
    public static Bitmap createViewBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (view instanceof ScrollView) {
            height = 0;
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                height += ((ViewGroup) view).getChildAt(i).getHeight();
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (view instanceof ScrollView) {
            if (view.getBackground() != null) {
                view.getBackground().setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                view.getBackground().draw(canvas);
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ((ViewGroup) view).getChildAt(i).draw(canvas);
            }
        } else {
            view.draw(canvas);
        }
        return bitmap;
    }

    /** The bitmaps stacked top to bottom, left-aligned, on the background colour. */
    public static Bitmap combineBitmap(List<Bitmap> bitmaps, Context context, int bgColor) {
        return combineBitmap(bitmaps, context, bgColor, false);
    }

    /** The bitmaps stacked top to bottom on the background colour; centred when center is true. */
    public static Bitmap combineBitmap(List<Bitmap> bitmaps, Context context, int bgColor, boolean center) {
        Bitmap result = createStack(bitmaps);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(bgColor);
        drawStack(canvas, bitmaps, result.getWidth(), center);
        return result;
    }

    /** The bitmaps stacked top to bottom, left-aligned, over the background stretched to fit. */
    public static Bitmap combineBitmap(List<Bitmap> bitmaps, Context context, Bitmap background) {
        Bitmap result = createStack(bitmaps);
        Canvas canvas = new Canvas(result);
        if (background != null) {
            canvas.drawBitmap(background, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        }
        drawStack(canvas, bitmaps, result.getWidth(), false);
        return result;
    }

    /**
     * Loads a picture scaled so its longest side is at most maxLength pixels, then reduces its
     * JPEG quality until it fits in maxKB kilobytes. Null when the file cannot be read.
     */
    public static Bitmap getMaxImage(String path, int maxLength, int maxKB) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= maxLength) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxLength) {
            float scale = maxLength / (float) side;
            bitmap = zoomBitmap(bitmap, scale, scale);
        }
        byte[] jpeg = compressPic(bitmap, maxKB);
        Bitmap compressed = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        return compressed != null ? compressed : bitmap;
    }

    /** The bitmap scaled by the two factors. */
    public static Bitmap zoomBitmap(Bitmap bitmap, float scaleWidth, float scaleHeight) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * JPEG bytes of the bitmap, starting at quality 100 and lowering it in steps of 10 (down to
     * 10) while the result is larger than maxKB kilobytes.
     */
    public static byte[] compressPic(Bitmap bitmap, int maxKB) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > maxKB && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }

    /** Whether the path has a picture extension (jpg, jpeg, png, bmp, gif, webp). */
    public static boolean IsImage(String path) {
        return IMAGE_EXT.contains(SFFileUtil.GetExt(path));
    }

    /** The file name without folder and extension, e.g. "/a/b/12.jpg" -> "12". */
    public static String GetFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The picture dir + fileName; null when it is missing or cannot be decoded. */
    public static Bitmap GetLocalPic(String dir, String fileName) {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * Loads a picture subsampled so it has at most maxPixels pixels; null when it is missing or
     * cannot be decoded.
     */
    public static Bitmap GetSafeBitmap(String path, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Sets the view's height to ratio times its current width. */
    public static void SetImageHeight(View view, double ratio) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = (int) (view.getWidth() * ratio);
        view.setLayoutParams(lp);
    }

    /** Copies a file to a new path, deleting the source unless keepSource is true. */
    public static boolean MovePIC(String from, String to, boolean keepSource) {
        File src = new File(from);
        if (!src.exists()) {
            return false;
        }
        File dst = new File(to);
        if (dst.getParentFile() != null) {
            dst.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }
        if (!keepSource) {
            src.delete();
        }
        return true;
    }

    /**
     * Writes a JPEG thumbnail (longest side at most 200 pixels) of srcDir + name + ".image" to
     * dstDir + name + ".thumb2".
     */
    public static void SaveThumbnail(String srcDir, String dstDir, String name) {
        Bitmap source = BitmapFactory.decodeFile(new File(srcDir, name + ".image").getPath());
        if (source == null) {
            return;
        }
        int side = Math.max(source.getWidth(), source.getHeight());
        Bitmap thumb = side > THUMB_SIDE
                ? zoomBitmap(source, THUMB_SIDE / (float) side, THUMB_SIDE / (float) side) : source;
        new File(dstDir).mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dstDir, name + ".thumb2"));
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private static Bitmap createStack(List<Bitmap> bitmaps) {
        int width = 1;
        int height = 0;
        for (Bitmap b : bitmaps) {
            if (b != null) {
                width = Math.max(width, b.getWidth());
                height += b.getHeight();
            }
        }
        return Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
    }

    private static void drawStack(Canvas canvas, List<Bitmap> bitmaps, int width, boolean center) {
        int top = 0;
        for (Bitmap b : bitmaps) {
            if (b != null) {
                canvas.drawBitmap(b, center ? (width - b.getWidth()) / 2f : 0, top, null);
                top += b.getHeight();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
