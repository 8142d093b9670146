/*
 * Wraps one LiTr MediaTransformer. transform reads the input's width and height with a
 * MediaMetadataRetriever, then builds an H.264 target format at those dimensions with
 * TARGET_BITRATE. It starts a transformation keyed by requestId. cancel stops a request by that
 * same key, and release frees the transformer.
 */
package com.fendadex.think.homework.util;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.Uri;

import com.linkedin.android.litr.MediaTransformer;
import com.linkedin.android.litr.TransformationListener;
import com.linkedin.android.litr.TransformationOptions;

import java.io.File;

/**
 * Re-encodes a picked video to H.264 at a lower bitrate before upload, through LiTr.
 */
public class VideoTranscoder {

    /** Target bitrate: videos at or above 2,500,000 bit/s are transcoded down to it. */
    private static final int TARGET_BITRATE = 2500000;

    private final MediaTransformer transformer;

    public VideoTranscoder(Context context) {
        transformer = new MediaTransformer(context.getApplicationContext());
    }

    /** Keeps width, height and audio; the listener hears progress and the result under requestId. */
    public void transform(String requestId, String inputPath, File output, TransformationListener listener) {
        Uri input = Uri.fromFile(new File(inputPath));
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        int width;
        int height;
        try {
            retriever.setDataSource(inputPath);
            // Missing width or height metadata makes parseInt throw, so transform fails back to
            // its caller before any transformation starts; the finally still releases the
            // retriever.
            width = Integer.parseInt(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            height = Integer.parseInt(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, TARGET_BITRATE);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, MediaTransformer.DEFAULT_KEY_FRAME_INTERVAL);
        // The surface colour format lets the encoder take frames from an input surface rather than
        // from byte buffers.
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Progress, completion and errors for this requestId arrive through listener, and the same
        // id is what cancel takes.
        transformer.transform(requestId, input, output.getAbsolutePath(), videoFormat, null, listener,
                new TransformationOptions.Builder().setGranularity(MediaTransformer.GRANULARITY_DEFAULT).build());
    }

    public void cancel(String requestId) {
        transformer.cancel(requestId);
    }

    public void release() {
        transformer.release();
    }
}
