package com.fendadex.obberen.pad.bean;

/**
 * Answer of the OSS STS request; no caller reads its fields.
 */
public class AliToken {
}
