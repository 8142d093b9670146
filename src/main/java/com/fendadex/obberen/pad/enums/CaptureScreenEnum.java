package com.fendadex.obberen.pad.enums;

/**
 * Which page a screen capture was taken on; decides where the upload is reported.
 */
public enum CaptureScreenEnum {
    EMPTY, ParkHomeWork, ParkPractice, YoungUpSmall
}
