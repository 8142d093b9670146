/*
 * Extracts a zip archive into a directory while reporting progress in whole percent, and can
 * compute an archive's uncompressed size. unzip first sums every entry's size to get the
 * denominator. It then walks the entries again, creating directories and copying file contents in
 * 1 KiB chunks, and passes each chunk to reportProgress, which updates the shared counters.
 * bytesRead, totalLength and lastProgress are instance fields reset at the start of unzip, so
 * calls on one instance must not overlap.
 */
package com.fendadex.common.download.task;

import com.fendadex.common.log.LogFacade;
import com.fendadex.common.util.FileUtils;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * 解压ZIP生成文件
 */
public class ZipExtractor {

    private long bytesRead;
    private long totalLength;
    private int lastProgress = 0;

    private final String TAG = ZipExtractor.class.getSimpleName();

    /**
     * Adds the chunk to the running total and notifies only when the truncated percentage rises.
     * With a total of 4096, reading 1024 bytes gives 25; a further 10 bytes still gives 25, so no
     * call is made.
     */
    private void reportProgress(int readed, ProgressListener listener ) {
        bytesRead = bytesRead + readed;
        int newProgress = (int) ((bytesRead / (float) totalLength) * 100);
        if (lastProgress < newProgress) {
            lastProgress = newProgress;
            if (listener != null) {
                listener.onProgress(lastProgress);
            }
        }
    }
    /**
     * 计算总大小：zip文件为各条目解压后大小之和，其他文件为文件长度
     *
     * @param zipFilePath
     * @return 总大小
     */
    public long getTotalSize(String zipFilePath) throws IOException {
        // Any path not ending in ".zip" is treated as a plain file, and its length is returned.
        if(!zipFilePath.endsWith(".zip")) {
            File file = new File(zipFilePath);
            return (int) file.length();
        }
        long size = 0;
        ZipFile zipFile = new ZipFile(zipFilePath);
        Enumeration<? extends ZipEntry> zf = zipFile.getEntries();

        while (zf.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) zf.nextElement();
            size = size + zipEntry.getSize();
        }
        zipFile.close();
        return size;
    }


    /**
     * 解压
     * @param zipFilePath zip文件路径
     * @param unzipfileString 输出路径
     */
    public void unzip(String zipFilePath, String unzipfileString, ProgressListener listener) throws IOException {
        bytesRead = 0;
        lastProgress = 0;
        totalLength = 0;
        // Entry names are decoded as UTF-8.
        ZipFile zipFile = new ZipFile(new File(zipFilePath), "UTF-8");
        for (Enumeration<? extends ZipEntry> sizeEntries = zipFile.getEntries(); sizeEntries.hasMoreElements(); ) {
            totalLength = totalLength + ((ZipEntry) sizeEntries.nextElement()).getSize();
        }
        LogFacade.debug(TAG, "totalLength" + totalLength);

        Enumeration<? extends ZipEntry> zipEntries = zipFile.getEntries();
        // The trailing separator makes the prefix check exact: with root /out/, an entry that
        // resolves to /outside/x or to /out itself does not match.
        String outputRoot = new File(unzipfileString).getCanonicalPath() + File.separator;

        while (zipEntries.hasMoreElements()) {
            ZipEntry entry = ((ZipEntry)zipEntries.nextElement());
            String entryName = entry.getName();
            String filePath = unzipfileString + File.separator + entryName;

            // 条目路径不得超出输出目录
            if (!new File(filePath).getCanonicalPath().startsWith(outputRoot)) {
                LogFacade.error(TAG, "跳过非法解压路径 - " + entryName);
                continue;
            }

            if (entry.isDirectory()) { // 文件夹
                LogFacade.debug(TAG,"正在创建解压目录 - " + entryName);
                File folder = new File(filePath);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            } else { // 文件
                // Prepares the file's location through FileUtils; the result is only logged, and
                // extraction goes on either way.
                boolean isSuccess = FileUtils.createFileDir(filePath);
                LogFacade.debug(TAG,"正在创建解压路径 结果- " + isSuccess + filePath);
                File file = new File(filePath);
                LogFacade.debug(TAG, "正在创建解压文件 - " + entryName);
                try {
                    // A failure here is logged and swallowed; the FileOutputStream below then
                    // decides whether the entry can be written.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogFacade.error(TAG,e.toString());
                }
                // 写入文件
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath))) {
                    try (BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry))) {
                        byte[] buf = new byte[1024];
                        int readLen = bis.read(buf);
                        while (readLen != -1) {
                            bos.write(buf, 0, readLen);
                            reportProgress(readLen, listener);
                            readLen = bis.read(buf);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    LogFacade.error(TAG,e.toString());
                    // Closes the archive before rethrowing, because this path skips the final
                    // close below; the remaining entries are not extracted.
                    zipFile.close();
                    throw e;
                }
            }
        }
        zipFile.close();
    }

    public interface ProgressListener{
        void onProgress(int progress);
    }
}
