package com.fendadex.obberen.pad.enums;

/**
 * The subModules of requestOpenView that H5ViewHandler answers natively; looked up by name.
 */
public enum H5ViewModule {
    ai_lesson_view
}
