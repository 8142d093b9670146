package com.fendadex.obberen.pad.enums;

/**
 * State of a local resource against the server's version.
 */
public enum ResourceStatus {
    NEWEST, NEED_DOWNLOAD, NEED_UPDATE
}
