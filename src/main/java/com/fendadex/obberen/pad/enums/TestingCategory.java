package com.fendadex.obberen.pad.enums;

/**
 * Category of the evaluation currently being taken.
 */
public enum TestingCategory {
    SPECIAL, RANK, NEW_STAGE, BATTALION
}
