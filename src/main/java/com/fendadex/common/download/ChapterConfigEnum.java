/*
 * Maps each chapter resource category to an integer code and a display label, and turns codes back
 * into constants by scanning values() in declaration order.
 */
package com.fendadex.common.download;

public enum ChapterConfigEnum {

    PUBLIC_LIVE("公共直播资源", 0),

    PUBLIC_RECORD("公共录播资源", 1),

    COURSE_LIVE("课件直播资源", 2),

    COURSE_RECORD("课件录播资源", 3),

    COURSE_RECORD_LIBS("课件录播库资源", 4),

    COURSE_REPLAY("课件回放资源", 5),

    H5_JS("H5脚本资源", 6),

    H5_JS_EXTEND("H5分包扩展资源", 7),
    ;

    private String name;
    private int type;

    ChapterConfigEnum(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Returns the first constant whose type equals the code, or null for an unmatched code such as
     * 8, so callers must check for null.
     */
    public static ChapterConfigEnum getEnum(int type) {
        ChapterConfigEnum[] es = values();
        for (ChapterConfigEnum e : es) {
            if (e.getType() == type) {
                return e;
            }
        }
        return null;
    }


    /**
     * Package-private label lookup using the same scan; it returns null rather than throwing when
     * no constant matches.
     */
    static String getName(int type){
        ChapterConfigEnum[] es = values();
        for (ChapterConfigEnum e : es) {
            if (e.getType() == type) {
                return e.name;
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each constant is a single shared instance, so changing its type here changes what getEnum
     * and getName match for every caller in the process.
     */
    public void setType(int type) {
        this.type = type;
    }


    @Override
    public String toString() {
        return "ChapterConfigEnum{" +
                "name='" + name + '\'' +
                ", type=" + type +
                '}';
    }

    public String getName() {

        return name;
    }
}
