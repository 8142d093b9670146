/*
 * Turns a raw mate message string into a ParseResult keyed by minorType, which
 * BaseParserDispatcher uses to route it to a MateCallback; empty or unusable input yields null.
 */
package com.fendadex.obberen.pad.utils.command.receive.mate;

import com.blankj.utilcode.util.StringUtils;
import com.fendadex.common.log.LogFacade;
import com.fendadex.obberen.pad.helper2.bridge.parser.BaseParserDispatcher;

/**
 * mate消息的transform
 */

public class MateParser extends BaseParserDispatcher<String, Laya2NativeMate.Args, Void, MateCallback> {


    @Override
    protected ParseResult<String, Laya2NativeMate.Args, Void> buildResult(String data) {
        if (!StringUtils.isEmpty(data)) {
            Laya2NativeMate laya2NativeMate = Laya2NativeMate.parseData(data);
            Laya2NativeMate.Args args = laya2NativeMate.getArgs();
            // When there is no nested args object, the whole text is read again as Args, so
            // mainType, minorType and data are taken from the top level.
            if (args == null) {
                LogFacade.infoNative("不规范的消息,重新解析:" + data);
                args = Laya2NativeMate.parseDataArg(data);
            }
            if (args == null) {
                LogFacade.warnNative("无法正确解析出mate:" + data);
                return null;
            }
            String minorType = args.getMinorType();
            LogFacade.infoNative("解析args数据:" + args.toString());
            // Without a minorType there is no routing key, so the message is dropped with null,
            // the same as empty input.
            if (StringUtils.isEmpty(minorType)) {
                LogFacade.warnNative("无法解析出minorType");
                return null;
            }
            return new ParseResult<>(minorType, args, null);
        }
        return null;
    }
}
