/*
 * Extracts a zip archive into a directory and reports progress in whole percents. extract first
 * sums the uncompressed sizes of the entries through getUncompressedSize. It then streams each
 * entry to disk and passes every written chunk to updateProgress, which compares the running byte
 * count with that total. Every entry path goes through resolveEntry before any file or folder is
 * created. The counters belong to the instance and are reset at the start of each extract, so one
 * extractor should not run two extractions at once.
 */
package com.fendadex.common.download;

import com.fendadex.common.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

    private ProgressListener listener;

    private long totalBytes;
    private long extractedBytes;
    private int lastPercent = 0;

    /**
     * Adds the chunk to the running count and notifies only when the whole percent rises. With
     * totalBytes 2048, two 1024-byte chunks report 50 and then 100; a chunk that leaves the
     * percent unchanged reports nothing.
     */
    private void updateProgress(int bytes) {

        int percent;
        extractedBytes += bytes;
        percent = (int) (extractedBytes / (totalBytes * 1.0f) * 100);
        if (lastPercent < percent) {
            lastPercent = percent;
            if (listener != null) {
                listener.onProgress(percent);
            }
        }
    }

    /**
     * 计算解压缩包的文件总大小
     *
     * @return File length
     */
    public long getUncompressedSize(String zipPath) throws IOException {

        long size = 0;
        if (!zipPath.endsWith(".zip")) {
            // 非压缩包，单个文件，不用解压
            return (int) ( new File(zipPath)).length();
        }
        ZipFile zipFile = new ZipFile(zipPath);
        for (Enumeration entries = zipFile.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            size += entry.getSize();
        }
        zipFile.close();
        return size;
    }

    public void extract(String zipPath, String targetDir) throws IOException {

        // Reset before measuring so counts and percents from an earlier call do not carry over.
        extractedBytes = 0;
        lastPercent = 0;
        totalBytes = getUncompressedSize(zipPath);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            FileUtils.prepareDir(targetDir);
            ZipEntry entry;
            int size;
            byte[] buffer;
            while ((entry = in.getNextEntry()) != null) {
                String entryName = entry.getName();
                if (entry.isDirectory()) {
                    // strip the trailing separator of the directory entry
                    entryName = entryName.substring(0, entryName.length() - 1);
                    File folder = resolveEntry(targetDir, entryName);
                    folder.mkdirs();
                } else {
                    File targetFile = resolveEntry(targetDir, entryName);
                    FileUtils.createFileDir(targetFile.getPath());
                    targetFile.createNewFile();
                    FileOutputStream out = new FileOutputStream(targetFile);    // read the current entry from zip and write it to output stream
                    try {
                        buffer = new byte[1024];
                        while ((size = in.read(buffer)) != -1) {
                            out.write(buffer, 0, size);
                            updateProgress(size);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Canonicalizes both the target directory and the joined entry path, which resolves ".."
     * segments and symbolic links. It throws IOException when the result is neither the directory
     * itself nor inside it. For example, entry "../x" under "/data/out" resolves to "/data/x" and
     * is rejected.
     */
    private static File resolveEntry(String targetDir, String entryName) throws IOException {
        String basePath = new File(targetDir + File.separator).getCanonicalPath();
        File target = new File(targetDir + File.separator + entryName).getCanonicalFile();
        String targetPath = target.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside the target directory: " + entryName);
        }
        return target;
    }

    public interface ProgressListener {

        void onProgress(int percent);
    }
}
