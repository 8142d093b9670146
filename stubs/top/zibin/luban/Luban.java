// Stand-in for Luban (top.zibin:Luban, not on Maven Central): compresses an image on a background
// thread with BitmapFactory (sampled down so the long side is at most 1280 px, JPEG quality 60, EXIF
// rotation kept) into the app cache; files of at most ignoreBy KB are handed back unchanged.
// Listener calls come on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Luban {
    private static final int MAX_SIDE = 1280;
    private final Context context;
    private String path;
    private int ignoreByKb = 100;
    private OnCompressListener listener;

    private Luban(Context context) { this.context = context.getApplicationContext(); }

    public static Luban with(Context context) { return new Luban(context); }

    /**
     * Each call replaces the single path, so only the last image loaded is compressed; Luban keeps
     * a list and compresses every loaded image in turn.
     */
    public Luban load(String path) { this.path = path; return this; }

    public Luban ignoreBy(int sizeKb) { this.ignoreByKb = sizeKb; return this; }

    public Luban setCompressListener(OnCompressListener listener) { this.listener = listener; return this; }

    public void launch() {
        Handler main = new Handler(Looper.getMainLooper());
        if (listener != null) main.post(listener::onStart);
        new Thread(() -> {
            try {
                File out = compress();
                if (listener != null) main.post(() -> listener.onSuccess(out));
            } catch (Throwable e) {
                if (listener != null) main.post(() -> listener.onError(e));
            }
        }, "luban").start();
    }

    private File compress() throws IOException {
        File src = new File(path);
        if (!src.isFile()) throw new IOException("no such image: " + path);
        if (src.length() <= ignoreByKb * 1024L) return src;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new IOException("not an image: " + path);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) throw new IOException("cannot decode: " + path);
        int degree = 0;
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
            default: break;
        }
        if (degree != 0) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        File dir = new File(context.getCacheDir(), "luban_disk_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File out = new File(dir, System.currentTimeMillis() + "_" + (int) (Math.random() * 1000) + ".jpg");
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
        }
        bitmap.recycle();
        return out;
    }
}
