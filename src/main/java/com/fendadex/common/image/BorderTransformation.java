package com.fendadex.common.image;

/**
 * Glide 变换: 圆形头像加指定宽度和颜色的边, 同 CircleBorderTransformation
 */
public class BorderTransformation extends CircleBorderTransformation {

    public BorderTransformation(int borderWidth, int borderColor) {
        super(borderWidth, borderColor);
    }
}
