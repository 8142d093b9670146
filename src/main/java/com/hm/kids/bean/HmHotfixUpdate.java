/*
 * Holds an update response: top-level version strings, a result code and message, checksums and
 * sizes, plus optional lists of preload items and gray entries. GrayBean repeats the top-level
 * version, code, msg, md5 and size fields and adds a users list, so one response can carry a
 * general set of values and alternative sets, each with its own users. These classes hold no logic
 * for choosing between the top-level and gray values.
 */
package com.hm.kids.bean;

import java.util.List;

public class HmHotfixUpdate {

    /**
     * entry_md5 and entry_size exist only at the top level. GrayBean has no fields for them.
     */
    private String entry_md5;
    private int entry_size;
    private String g_v;
    private String c_v;
    private String entry_v;
    private String r_v;
    private String lib_v;
    /**
     * int fields default to 0 and String fields to null when never set, so a code or size of 0
     * looks the same as a missing one.
     */
    private int code;
    private String msg;
    private String md5;
    private int size;

    public String getEntry_md5() {
        return entry_md5;
    }

    public void setEntry_md5(String entry_md5) {
        this.entry_md5 = entry_md5;
    }

    public int getEntry_size() {
        return entry_size;
    }

    public void setEntry_size(int entry_size) {
        this.entry_size = entry_size;
    }

    public String getG_v() {
        return g_v;
    }

    public void setG_v(String g_v) {
        this.g_v = g_v;
    }

    public String getC_v() {
        return c_v;
    }

    public void setC_v(String c_v) {
        this.c_v = c_v;
    }

    public String getEntry_v() {
        return entry_v;
    }

    public void setEntry_v(String entry_v) {
        this.entry_v = entry_v;
    }

    public String getR_v() {
        return r_v;
    }

    public void setR_v(String r_v) {
        this.r_v = r_v;
    }

    public String getLib_v() {
        return lib_v;
    }

    public void setLib_v(String lib_v) {
        this.lib_v = lib_v;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }


    /**
     * Both lists are null until set, so callers that iterate them must handle null as well as
     * empty.
     */
    private List<PreloadItem> preload;

    private List<GrayBean> gray;

    public List<PreloadItem> getPreload() {
        return preload;
    }

    public void setPreload(List<PreloadItem> preload) {
        this.preload = preload;
    }

    public List<GrayBean> getGray() {
        return gray;
    }

    public void setGray(List<GrayBean> gray) {
        this.gray = gray;
    }

    /**
     * Repeats the top-level version, result and checksum fields for one group, with users null
     * until set.
     */
    public static class GrayBean {
        private String g_v;
        private String c_v;
        private String entry_v;
        private String r_v;
        private String lib_v;
        private int code;
        private String msg;
        private String md5;
        private int size;

        /**
         * Entries are kept as strings exactly as given; nothing here matches or normalises them.
         */
        private List<String> users;

        public String getG_v() {
            return g_v;
        }

        public void setG_v(String g_v) {
            this.g_v = g_v;
        }

        public String getC_v() {
            return c_v;
        }

        public void setC_v(String c_v) {
            this.c_v = c_v;
        }

        public String getEntry_v() {
            return entry_v;
        }

        public void setEntry_v(String entry_v) {
            this.entry_v = entry_v;
        }

        public String getR_v() {
            return r_v;
        }

        public void setR_v(String r_v) {
            this.r_v = r_v;
        }

        public String getLib_v() {
            return lib_v;
        }

        public void setLib_v(String lib_v) {
            this.lib_v = lib_v;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public List<String> getUsers() {
            return users;
        }

        public void setUsers(List<String> users) {
            this.users = users;
        }
    }


    /**
     * Describes one preload resource by ID, numeric type, URL, checksum and version, stored as
     * given with no validation.
     */
    public static class PreloadItem {
        private String fileID;
        /**
         * An unset type reads as 0, the same as an explicit type 0.
         */
        private int type;
        private String url;
        private String md5;
        private String version;

        public String getFileID() {
            return fileID;
        }

        public void setFileID(String fileID) {
            this.fileID = fileID;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
