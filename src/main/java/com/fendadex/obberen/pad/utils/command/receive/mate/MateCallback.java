package com.fendadex.obberen.pad.utils.command.receive.mate;

import com.fendadex.obberen.pad.helper2.bridge.parser.ActionCallback;

/**
 * mate消息的回调
 */

public interface MateCallback extends ActionCallback<String, Laya2NativeMate.Args, Void> {
}
