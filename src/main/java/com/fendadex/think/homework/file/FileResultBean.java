/*
 * Holds the outcome of one file upload: the file's index, a status code, ids and URLs for the file
 * and its thumbnail, size, duration and error text. Instances are passed to UploadListener
 * callbacks; only some fields have getters, while toString prints all of them.
 */
package com.fendadex.think.homework.file;

/**
 * A plain mutable holder with no validation; a new instance reports status -1 until setStatus is
 * called, and each reference field starts null.
 */
public class FileResultBean {

    /**
     * 下标
     */
    private int position;
    /**
     * 上传状态
     */
    private int status = -1;
    /**
     * Written by setFileType and read back only through toString.
     */
    private int fileType;

    /**
     * 文件id
     */
    private String fileId;

    /**
     * 文件路径
     */
    private String fileUrl;
    /**
     * 缩略图id
     */
    private String firstImgId;
    /**
     * 缩略图路径
     */
    private String firstImgUrl;

    /**
     * 上传文件大小
     */
    private long size;
    /**
     * 上传文件耗时
     */
    private long time;

    /**
     * reason and errorMsg are separate fields; only errorMsg can be read back, while reason
     * appears only in toString.
     */
    private String reason;
    private String errorMsg;


    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFirstImgId() {
        return firstImgId;
    }

    public String getFirstImgUrl() {
        return firstImgUrl;
    }

    public int getPosition() {
        return position;
    }

    public int getStatus() {
        return status;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFirstImgId(String firstImgId) {
        this.firstImgId = firstImgId;
    }

    public void setFirstImgUrl(String firstImgUrl) {
        this.firstImgUrl = firstImgUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * String fields are quoted, so a null field prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "FileResultBean{" +
                "position=" + position +
                ", status=" + status +
                ", fileType=" + fileType +
                ", fileId='" + fileId + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", firstImgId='" + firstImgId + '\'' +
                ", firstImgUrl='" + firstImgUrl + '\'' +
                ", size=" + size +
                ", time=" + time +
                ", reason='" + reason + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
