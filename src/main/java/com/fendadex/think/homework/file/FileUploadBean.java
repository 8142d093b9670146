/*
 * Describes one file queued for upload: its source path and list position, optional compressed and
 * video-album paths, a type code that starts at 1 and a progress value. Paths are given at
 * construction or through setters, while mimeType and cosPath have no setter.
 */
package com.fendadex.think.homework.file;

import com.blankj.utilcode.util.StringUtils;

public class FileUploadBean {
    private int position;
    private String filePath;
    private String compressPath;
    private String videoAlbumPath;
    private String mimeType;
    private String cosPath;
    private int fileType = 1;
    private int progress;

    /**
     * The no-argument constructor is private, so outside code must supply a path.
     */
    private FileUploadBean() {
    }

    public FileUploadBean(String file) {
        this.filePath = file;
    }

    /**
     * Keeps the caller's position so progress and results can be matched back to the item; the
     * one-argument form leaves it at 0.
     */
    public FileUploadBean(int position, String file) {
        this.position = position;
        this.filePath = file;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public String getVideoAlbumPath() {
        return videoAlbumPath;
    }

    public void setVideoAlbumPath(String videoAlbumPath) {
        this.videoAlbumPath = videoAlbumPath;
    }

    /**
     * The stored path is returned through StringUtils.null2Length0 rather than as is, while toString prints the raw
     * field.
     */
    public String getFilePath() {
        return StringUtils.null2Length0(filePath);
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getPosition() {
        return position;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stores whatever value is given; no range is enforced.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public String toString() {
        return "FileUploadBean{" +
                "position=" + position +
                ", filePath='" + filePath + '\'' +
                ", compressPath='" + compressPath + '\'' +
                ", videoAlbumPath='" + videoAlbumPath + '\'' +
                ", mimeType='" + mimeType + '\'' +
                ", cosPath='" + cosPath + '\'' +
                ", fileType=" + fileType +
                ", progress=" + progress +
                '}';
    }
}
