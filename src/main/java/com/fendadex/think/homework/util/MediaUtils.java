/*
 * Reads video facts through Android's media APIs: getVideoMimeType scans an extractor's tracks and
 * getVideoBitrate reads retriever metadata. Both cover methods share loadCover, which grabs a
 * frame on a new background thread, writes it as a JPEG into the app's cache directory and posts
 * the path or the error to the main thread through VideoCoverCallback. Each extractor and
 * retriever is released in a finally block, on success and on failure.
 */
package com.fendadex.think.homework.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.blankj.utilcode.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Reads facts of a video (mime type, bitrate) and takes its first frame as a cover file.
 */
public final class MediaUtils {

    public interface VideoCoverCallback {
        void onSuccess(String coverPath);

        void onFailure(String message);
    }

    private MediaUtils() {
    }

    /** Mime type of the first video track, or null when there is none or it can't be read. */
    public static String getVideoMimeType(Context context, Uri uri) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, uri, null);
            // The first track whose mime starts with video/ wins, so a file with audio before
            // video still returns the video type; the finally releases the extractor even on that
            // early return.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    return mime;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            extractor.release();
        }
        return null;
    }

    /** Bitrate in bit/s, 0 when unknown. */
    public static int getVideoBitrate(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // A value that isn't a plain integer makes parseInt throw, which the catch also turns
            // into 0.
            return bitrate == null ? 0 : Integer.parseInt(bitrate);
        } catch (Exception e) {
            return 0;
        } finally {
            release(retriever);
        }
    }

    /** Cover of a local video, written to a JPEG in the cache dir; the callback runs on the main thread. */
    public static void getVideoCover(Context context, String path, VideoCoverCallback callback) {
        loadCover(context, path, false, callback);
    }

    /** Cover of a video at a URL, as getVideoCover. */
    public static void loadVideoCover(Context context, String url, VideoCoverCallback callback) {
        loadCover(context, url, true, callback);
    }

    private static void loadCover(Context context, String source, boolean remote, VideoCoverCallback callback) {
        File cacheDir = context.getApplicationContext().getCacheDir();
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                if (remote) {
                    // Remote sources use the overload that takes a header map, here empty, which
                    // accepts a network URL.
                    retriever.setDataSource(source, new HashMap<>());
                } else {
                    retriever.setDataSource(source);
                }
                // Asks for the sync frame closest to time 0, the video's first key frame; a null
                // frame is turned into an error so it reaches onFailure.
                Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    throw new IllegalStateException("no frame: " + source);
                }
                // The name comes from the source string's hash, so asking again for the same path
                // or URL overwrites the same cover file.
                File cover = new File(cacheDir, "cover_" + Integer.toHexString(source.hashCode()) + ".jpg");
                try (OutputStream out = new FileOutputStream(cover)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                ThreadUtils.runOnUiThread(() -> callback.onSuccess(cover.getAbsolutePath()));
            } catch (Exception e) {
                // A null exception message reaches the callback as the text null.
                ThreadUtils.runOnUiThread(() -> callback.onFailure(String.valueOf(e.getMessage())));
            } finally {
                release(retriever);
            }
        }).start();
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
