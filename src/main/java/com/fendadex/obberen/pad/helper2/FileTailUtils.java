/*
 * Reads a fixed number of bytes from the end of a file and appends text to the end of a file, both
 * through RandomAccessFile. I/O errors are printed and swallowed rather than thrown: readTail then
 * returns null, and the append methods write nothing.
 */
package com.fendadex.obberen.pad.helper2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class FileTailUtils {
    /**
     * "r" opens the file read-only, so a missing file is not created. Returns null when the
     * file is shorter than len or on IOException.
     */
    public static String readTail(File file, int len, Charset charset) {
        String result = null;
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
            long length = randomAccessFile.length();
            byte[] buff = new byte[len];
            if (length < len) {
                return null;
            }
            // For a 100-byte file and len 10, reading starts at offset 90. A file exactly len
            // bytes long passes the check above and is read whole from offset 0.
            randomAccessFile.seek(length - len);
            randomAccessFile.read(buff);

            // A null charset falls back to the platform default charset.
            if (charset == null) {
                result = new String(buff);
            } else {
                result = new String(buff, charset);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The newline goes before the line, not after it. Text already in the file therefore stays on
     * its own line, and an empty file starts with a blank line.
     */
    public static void appendLine(File file, String line, String charset) {
        appendText(file, "\n" + line, charset);
    }

    public static void appendText(File file, String text, String charset) {
        RandomAccessFile randomAccessFile = null;
        try {
            // "rwd" mode creates the file if it is missing and writes content synchronously to the
            // device. Seeking to the current length makes every write an append. An unknown
            // charset name raises UnsupportedEncodingException, which is an IOException and is
            // caught below.
            randomAccessFile = new RandomAccessFile(file, "rwd");
            randomAccessFile.seek(randomAccessFile.length());
            randomAccessFile.write(text.getBytes(charset));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
