package com.fendadex.common.image;

/**
 * Glide 圆角变换, 同 RoundedCornersTransformation
 */
public class RoundCornerTransform extends RoundedCornersTransformation {

    public RoundCornerTransform(int radius) {
        super(radius);
    }
}
