package com.fendadex.obberen.pad.utils.command.receive.communication;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.helper2.bridge.parser.BaseParserDispatcher;

/**
 * 此处固定3个类型
 * <p>
 * 与 {@link CommandReceiver}
 * 的定义保持一致
 */
public class CommandParser extends BaseParserDispatcher<String, String, Laya2NativeCommunication.Args, CommandReceiver> {

    /**
     * Returns null when StringUtils.isEmpty holds for the input or for type, or when args is
     * missing. Act is passed on as given and may be empty.
     */
    @Override
    protected ParseResult<String, String, Laya2NativeCommunication.Args> buildResult(String receiveParams) {
        if (!StringUtils.isEmpty(receiveParams)) {
            Laya2NativeCommunication laya2NativeCommunication = Laya2NativeCommunication.parseData(receiveParams);
            final Laya2NativeCommunication.Args args = laya2NativeCommunication.getArgs();
            if (args == null) {
                LogFacade.warnNative("解析不出args:" + receiveParams);
                return null;
            }
            // Type may come from the nested data object, since getType falls back to it.
            String type = args.getType();
            if (StringUtils.isEmpty(type)) {
                LogFacade.warnNative("解析不出type:" + receiveParams);
                return null;
            }
            return new ParseResult<>(type, args.getAct(), args);
        }
        return null;
    }
}
