package com.fendadex.obberen.pad.utils.command.receive.communication;

import com.fendadex.obberen.pad.helper2.bridge.parser.ActionCallback;

/**
 * 此处固定3个类型
 * <p>
 * 与 {@link CommandParser}
 * 的定义保持一致
 */
public interface CommandReceiver extends ActionCallback<String, String, Laya2NativeCommunication.Args> {
}
