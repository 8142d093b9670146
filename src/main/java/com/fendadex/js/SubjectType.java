/*
 * Integer codes 0x01 to 0x03 for three subjects.
 */
package com.fendadex.js;

public interface SubjectType {
    /**
     * 数学
     */
    int MATH = 0x01;
    /**
     * 英语
     */
    int ENGLISH = 0x02;
    /**
     * 汉语
     */
    int CHINESE = 0x03;

}
