// Stand-in for Agora RTC 3.x (not on Maven Central): face-beautification settings.
package io.agora.rtc.video;

public class BeautyOptions {
    public static final int LIGHTENING_CONTRAST_LOW = 0;
    public static final int LIGHTENING_CONTRAST_NORMAL = 1;
    public static final int LIGHTENING_CONTRAST_HIGH = 2;

    public int lighteningContrastLevel;
    public float lighteningLevel;
    public float smoothnessLevel;
    public float rednessLevel;

    public BeautyOptions(int contrastLevel, float lightening, float smoothness, float redness) {
        this.lighteningContrastLevel = contrastLevel;
        this.lighteningLevel = lightening;
        this.smoothnessLevel = smoothness;
        this.rednessLevel = redness;
    }
}
