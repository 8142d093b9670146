/*
 * Numbered resource categories with display labels, resolved from their integer codes by a linear
 * scan over values(); a code with no match yields null from both lookups.
 */
package com.fendadex.common.download;

public enum ResourceType {


    H5("H5资源", 0),

    COURSES("正课", 1),

    SUBJECT_RECORD("专题课程营.录播", 2),

    BOUTIQUE_RECORD("精品课.录播", 3),

    REPAIR_RECORD("AI补课.录播", 4),

    REPAIR_GALLERY_RECORD("AI补课.主页", 5),

    CODE("编程", 6);


    private String name;
    private int type;

    ResourceType(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /**
     * For example, getEnum(6) returns CODE and getEnum(7) returns null.
     */
    public static ResourceType getEnum(int type) {
        ResourceType[] es = values();
        for (ResourceType e : es) {
            if (e.getType() == type) {
                return e;
            }
        }
        return null;
    }


    static String getName(int type){
        ResourceType[] es = values();
        for (ResourceType e : es) {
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
     * This changes the shared constant, so later lookups by its old code no longer find it.
     */
    public void setType(int type) {
        this.type = type;
    }



    public String getName() {

        return name;
    }
}
