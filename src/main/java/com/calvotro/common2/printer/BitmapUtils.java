package com.calvotro.common2.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvotro.common.R;
import com.calvotro.common.analytics.ALog;
import com.calvotro.common2.ByteArrayCache;
import com.calvotro.common2.Cache;
import com.calvotro.sdk.Merchant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    // Folder name for the disk cache.
    public static final String DISK_CACHE_DIR = "rawdata";

    /**
     * The network copy will time out after this amount of time.
     */
    private static final long NETWORK_COPY_TIMEOUT = 3600000; // one hour

    /**
     * The printer will never try to copy more than this over the network at one
     * time.
     */
    private static final long MAX_NETWORK_FILE_SIZE = 4194304; // 4MB

    private static ByteArrayCache byteArrayCache;

    protected static ByteArrayCache getByteArrayCache(Context context) {
        // Created on first use and shared by all later calls, so the first caller's context fixes
        // the cache directory.
        if (byteArrayCache == null) {
            Cache.CacheParams cParam = new ByteArrayCache.ByteArrayCacheParams();
            cParam.diskCacheDir = new File(context.getFilesDir(), DISK_CACHE_DIR);
            cParam.diskCacheEnabled = true;
            // Disk only: entries are kept as files under the app's files directory, not in memory.
            cParam.memoryCacheEnabled = false;
            // Hashed file names let a full URL serve as the key without becoming a file path.
            cParam.hashDiskFileNames = true;
            
            byteArrayCache = new ByteArrayCache(cParam);
        }
        return byteArrayCache;
    }

    public static Bitmap invert(Bitmap src) {
        Bitmap inverted = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        int A,R,G,B;
        int pixelColor;
        int height = src.getHeight();
        int width = src.getWidth();

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixelColor = src.getPixel(x, y);
                A = Color.alpha(pixelColor);
                // Alpha is kept and each color channel becomes 255 minus its value, e.g.
                // 0xFF102030 becomes 0xFFEFDFCF.
                R = 255 - Color.red(pixelColor);
                G = 255 - Color.green(pixelColor);
                B = 255 - Color.blue(pixelColor);
                inverted.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }
        return inverted;
    }

    public static Bitmap flipBitmapHorizontal(Bitmap bitmap) {
        Matrix m = new Matrix();
        // Mirrored left to right. The output keeps the source width and height.
        m.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /**
     * Draws the view on a white bitmap of the given width.
     */
    private static Bitmap loadBitmapFromView(View v, int width) {

        // Measure only when the view has no height yet. The bitmap height comes from the measured
        // height and the width always from the argument.
        if (v.getMeasuredHeight() <= 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        int h = v.getMeasuredHeight();
        Bitmap b = Bitmap.createBitmap(width, h, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        // RGB_565 has no alpha, and a new bitmap starts all zero, which is black. This fill makes
        // the background white.
        c.drawColor(Color.WHITE);
        // Layout places the children within the given width before they are drawn.
        v.layout(0, 0, width, h);
        v.draw(c);
        return b;
    }

    /**
     * Creates a bitmap image of the test printer page.
     */
    public static Bitmap testBitmap(Context context, Merchant merchant, int width) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent, so the root's layout params from XML are not applied.
        LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.test_printer_layout, null);
        TextView tv = ll.findViewById(R.id.merchant_text);
        // The merchant must not be null. A null name leaves the text view as inflated.
        if (merchant.getName() != null) {
            tv.setText(merchant.getName());
            tv.setMaxWidth(width);
        }
        return loadBitmapFromView(ll, width);
    }

    public static Bitmap rotate(Bitmap src, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the result. At 90 or 270 degrees width and height swap, and other
        // angles enlarge the bitmap to the rotated bounds.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Deletes the bitmap.
     * 
     * @param context
     *            The context.
     * @param pathOrUri
     *            The path or string uri of the bitmap
     */
    public static void deleteBitmap(Context context, String pathOrUri) {
        try {
            Uri uri = Uri.parse(pathOrUri);
            if ("content".equals(uri.getScheme())) {
                context.getContentResolver().delete(Uri.parse(pathOrUri), null, null);
            } else if ("file".equals(uri.getScheme())) {
                // No provider serves file URLs: the file is deleted directly.
                new File(uri.getPath()).delete();
            } else if (URLUtil.isNetworkUrl(pathOrUri)) {
                URL url = new URL(pathOrUri);
                // For network URLs only the locally cached copy is removed. Nothing is sent to the
                // server.
                deleteNetworkUriStoredAsFile(context, url);
            } else {
                // Anything else is treated as a plain file system path.
                new File(pathOrUri).delete();
            }

        } catch (Exception ex) {
            // Failures are logged and swallowed, so the caller gets no signal either way.
            ALog.w(BitmapUtils.class, "%s", ex);
        }

    }

    /**
     * Returns an input stream of a bitmap.
     * 
     * @param context
     *            The context.
     * @param pathOrUri
     *            The path or uri of the bitmap.
     * @return the stream, or null if it could not be opened.
     */
    public static FileInputStream getBitmapInputStream(Context context, String pathOrUri) {
        FileInputStream bitmapFileInputStream = null;
        try {
            Uri uri = Uri.parse(pathOrUri);

            if ("content".equals(uri.getScheme()) || "file".equals(uri.getScheme())) {
                bitmapFileInputStream = (FileInputStream) context.getContentResolver().openInputStream(
                        Uri.parse(pathOrUri));
            } else if (URLUtil.isNetworkUrl(pathOrUri)) {
                URL url = new URL(pathOrUri);
                // Copies the data to its own cache and returns a
                // FileInputStream.
                bitmapFileInputStream = openNetworkUriAsFileInputStream(context, url);
            } else {
                bitmapFileInputStream = new FileInputStream(pathOrUri);
            }
        } catch (IOException e) {
            ALog.w(BitmapUtils.class, "%s", e);
        }

        // Null when opening failed with an IOException.
        return bitmapFileInputStream;
    }

    private static FileInputStream openNetworkUriAsFileInputStream(Context context, URL url) throws FileNotFoundException {
        LimitedSizeInputStream copyStream = null;
        /*
         * Reads at most MAX_NETWORK_FILE_SIZE bytes, and the stream is closed
         * if the copy takes longer than NETWORK_COPY_TIMEOUT.
         */
        Timer copyTimeoutTimer = new Timer("Network Bitmap Copy Timer");
        try {
            copyStream = new LimitedSizeInputStream(url.openStream(),
                    MAX_NETWORK_FILE_SIZE);
            // Anonymous classes can only capture final locals, hence this copy of the reference.
            final InputStream timedOutStream = copyStream;
            final TimerTask copyTimerTask = new TimerTask() {

                public void run() {
                    // Closing the source from the timer thread ends a copy still in progress
                    // instead of leaving it waiting on the network.
                    safeClose(timedOutStream);
                }

            };
            // 3600000 ms is 60 × 60 × 1000, one hour after the copy starts.
            copyTimeoutTimer.schedule(copyTimerTask, NETWORK_COPY_TIMEOUT);

            // copy the file to its local filesystem
            ByteArrayCache cache = getByteArrayCache(context);
            // The URL string is the cache key. deleteNetworkUriStoredAsFile builds the same key to
            // remove the file.
            String memHashKey = url.toString();
            // The cache drains copyStream to disk. Reading stops at MAX_NETWORK_FILE_SIZE (4194304
            // = 4 × 1024 × 1024 bytes) or when the timer closes the stream.
            cache.put(memHashKey, copyStream);

            // always get this from the cache -- relies on the integrity of the
            // cache
            FileInputStream bitmapFileInputStream = cache.getFileInputStream(memHashKey);
            // A null here means no cached copy was stored, which the message puts down to the size
            // limit or the timeout.
            if (bitmapFileInputStream == null) {
                throw new IOException(String.format("InputStream exceeded maximum size in bytes, or timed out. %s",
                        Long.toString(copyStream.getTotalRead())));
            }
            return bitmapFileInputStream;
        } catch (Exception ex) {
            ALog.e(BitmapUtils.class, ex, "Error reading");
            // Every failure, including a missing cached copy, reaches the caller as this one
            // exception type.
            throw new UnrecoverablePrintJobException("Error opening " + url.toString());
        } finally {
            long read = 0;
            if (copyStream != null) {
                read = copyStream.getTotalRead();
            }
            ALog.e(BitmapUtils.class, "Read %s bytes", read);
            copyTimeoutTimer.cancel();
            // The network stream is closed here on success and failure alike. The caller reads
            // only from the cached file.
            safeClose(copyStream);
        }
    }

    private static void safeClose(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * @param context
     *            The context.
     * @param url
     *            url to remove from the cache.
     * 
     * @return true if the item was successfully deleted.
     */
    private static boolean deleteNetworkUriStoredAsFile(Context context, URL url)
            throws FileNotFoundException {

        ByteArrayCache cache = getByteArrayCache(context);
        String memHashKey = url.toString();
        return cache.remove(memHashKey);

    }

    public static Bitmap convertToBW(Bitmap bmpOriginal) {
        // Always ARGB_8888, whatever the source config.
        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(),
                bmpOriginal.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns colors into gray levels. This is not a two-tone threshold.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        canvas.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

}
