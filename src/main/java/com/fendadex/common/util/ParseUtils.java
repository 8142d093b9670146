package com.fendadex.common.util;

/**
 * 字符串转数字, 同 NetworkTypes
 */
public class ParseUtils extends NetworkTypes {
}
