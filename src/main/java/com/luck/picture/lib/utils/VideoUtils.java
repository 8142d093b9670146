/*
 * Formats millisecond lengths as minutes and seconds, and cuts a time range out of a media file by
 * copying its compressed samples into a new MP4. trimVideo selects the wanted audio and video
 * tracks, copies the source's rotation, seeks to the key frame at or before the start, and writes
 * samples until one passes the end time or the file runs out. The muxer is started only once a
 * sample is ready, and it is released along with the extractor in every case.
 */
package com.luck.picture.lib.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * Video helpers of the trim screen.
 */
public class VideoUtils {

    private static final int BUFFER_SIZE = 1024 * 1024;

    /** e.g. 65000 → "01:05" */
    public static String formatDuration(long ms) {
        // Integer division drops the remainder, e.g. 65999 ms gives 65 s and so "01:05"; minutes
        // are not capped at 59, so 3600000 ms reads "60:00".
        long seconds = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Copies the part between startMs and endMs of the video into dst as MP4, without
     * re-encoding: samples are taken from the key frame at or before startMs.
     *
     * @return whether anything was written
     */
    public static boolean trimVideo(String src, String dst, int startMs, int endMs, boolean useAudio, boolean useVideo) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to its muxer track, or to -1 for tracks left out, so
            // the loop can route every sample.
            int[] muxerTracks = new int[trackCount];
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                boolean wanted = mime != null && ((useAudio && mime.startsWith("audio/")) || (useVideo && mime.startsWith("video/")));
                // All tracks have to be added before muxer.start, which is why this loop runs
                // first.
                muxerTracks[i] = wanted ? muxer.addTrack(format) : -1;
                if (wanted) extractor.selectTrack(i);
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(src);
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (rotation != null) muxer.setOrientationHint(Integer.parseInt(rotation));
            } finally {
                retriever.release();
            }
            long startUs = startMs * 1000L;
            long endUs = endMs * 1000L;
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean written = false;
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) break;
                info.presentationTimeUs = extractor.getSampleTime();
                // An endMs of 0 or less means there is no end limit, so copying runs to the end of
                // the file.
                if (endUs > 0 && info.presentationTimeUs > endUs) break;
                int track = muxerTracks[extractor.getSampleTrackIndex()];
                if (track >= 0) {
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    // Because the muxer starts lazily, a range with no samples never starts it; it
                    // is then not stopped either, and false is returned.
                    if (!written) muxer.start();
                    muxer.writeSampleData(track, buffer, info);
                    written = true;
                }
                extractor.advance();
            }
            if (written) muxer.stop();
            return written;
        } finally {
            extractor.release();
            if (muxer != null) muxer.release();
        }
    }
}
