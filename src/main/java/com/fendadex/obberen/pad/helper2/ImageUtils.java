package com.fendadex.obberen.pad.helper2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * 清理 Glide 内存缓存，允许在主线程中执行
     *
     * @param context 应用的上下文，用于访问 Glide 的单例
     */
    public static void clearMemoryCache(Context context) {
        if (context != null) {
            Glide.get(context).clearMemory();
        }
    }

    /**
     * 保存压缩的图片到指定路径，允许在任意线程中执行，但不要在UI线程中执行
     *
     * @param imagePath 图片路径
     * @param savePath 保存路径
     * @return 保存后的图片路径，图片加载为空时返回空字符串
     */
    public static String saveCompressedImage(String imagePath, String savePath) throws ExecutionException, InterruptedException, IOException {
        // 保存压缩后的图片
        FutureTarget<Bitmap> target = Glide.with(Utils.getApp())
                .asBitmap()
                .load(imagePath)
                .submit(1024, 1024);  // 通过 Glide 进行压缩
        Bitmap bitmap = target.get();

        // The output file keeps the source file's name inside savePath. Example: /a/b/x.jpg with
        // savePath /s gives /s/x.jpg, and any existing file there is overwritten.
        File file = new File(imagePath);
        String targetPath = savePath + File.separator + file.getName();

        if (bitmap != null) {
            try (FileOutputStream out = new FileOutputStream(targetPath)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);  // 保存为JPEG格式，质量90%
                out.flush();
            } finally {
                // Released back to Glide even if compress throws, so the bitmap is unusable after this method.
                Glide.with(Utils.getApp()).clear(target);  // 释放资源
            }
            return targetPath;
        }

        return "";
    }

    /**
     * 判断文件路径是否为有效的图片，允许在任意线程中执行
     *
     * @param imagePath 图片路径
     * @return 是否是有效的图片
     */
    public static boolean isValidImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds, so no pixel memory is allocated; an unreadable file leaves
        // outWidth and outHeight at -1.
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(imagePath, options);
            return options.outWidth != -1 && options.outHeight != -1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 使用 Glide 加载图片并应用自定义的图片变换，允许在主线程中执行
     *
     * @param context  应用的上下文
     * @param imageView 图片显示视图
     * @param uri        图片的URI路径
     */
    public static void loadImageWithFallback(Context context, ImageView imageView, String uri) {
        if (context != null) {
            Glide.with(context)
                    .load(uri)
                    .transform(new CircleCrop())
                    .into(imageView);
        }
    }

    /**
     * 加载图片，允许在主线程中执行
     *
     * @param context 应用上下文
     * @param imageView 显示图片的控件
     * @param uri 图片的URI路径
     */
    public static void loadImage(Context context, ImageView imageView, String uri) {
        if (context != null) {
            Glide.with(context)
                    .load(uri)
                    .into(imageView);
        }
    }

    // 保存图片到图库
    public static String saveBitmapToGallery(Context context, Bitmap bitmap, String imageName) {
        // Public DCIM/obbeRenParent. The mkdirs result is not checked; a failure surfaces later
        // as a write exception.
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "obbeRenParent");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = appDir.getAbsolutePath() + File.separator + imageName;
        File file = new File(fileName);
        // A file with the same name is replaced, not renamed.
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On a write failure the method returns "" and no media scan is requested.
            return "";
        }

        // 通知系统媒体库更新
        scanMediaFile(context, fileName);

        return fileName;
    }

    // 扫描媒体文件，使图片能够在图库中被发现
    public static void scanMediaFile(Context context, String path) {
        // 通知系统扫描新媒体文件
        Uri uri = Uri.fromFile(new File(path));
        // Both the broadcast and MediaScannerConnection are used; the scan callback does nothing.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        // 添加图片到系统媒体库
        MediaScannerConnection.scanFile(context, new String[]{path}, null, (s, uri1) -> {
        });
    }
}
