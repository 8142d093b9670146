/*
 * Turns a raw incoming string into a type, action and data triple through the subclass's
 * buildResult, then passes the triple to each registered callback in list order. A null result
 * means the message is ignored. Any Throwable from parsing or from a callback is caught and
 * logged, so once one callback throws, the callbacks after it are skipped for that message. The
 * callback list is shared state: setParsers sets it and reset clears it. With no list set,
 * buildResult still runs but nothing is dispatched.
 */
package com.fendadex.obberen.pad.helper2.bridge.parser;

import androidx.annotation.Nullable;

import com.fendadex.common.aop.LogTag;
import com.fendadex.obberen.pad.function.log.LogUtil;

import java.util.List;

/**
 * 解析器调度员, 它只负责调调度, 解析逻辑由 buildResult 实现, 并将解析结果分发给所有解析器
 */
public abstract class BaseParserDispatcher<A, B, C, P extends ActionCallback<A, B, C>> {


    private List<P> parsers;

    private void dispatch(A type, B action, C payload) {
        // Goes through getParsers rather than the field, so a subclass can supply the list itself.
        List<P> parsers = this.getParsers();
        if (parsers == null) {
            return;
        }
        for (int i = 0; i < parsers.size(); i++) {
            P callback = parsers.get(i);
            callback.handle(type, action, payload);
        }
    }

    /**
     * 解除解析器关联
     */
    public void reset() {
        parsers = null;
    }

    @Nullable
    protected List<P> getParsers() {
        return parsers;
    }

    @LogTag
    public void parse(String receiveParams) {
        // Callbacks run synchronously on the thread that called parse, inside this try block.
        try {
            ParseResult<A, B, C> result = buildResult(receiveParams);
            if (result != null) {
                dispatch(result.type, result.action, result.data);
            }
        } catch (Throwable throwable) {
            // 解析异常不影响整体流程
            LogUtil.logNativeWarnError(getClass().getSimpleName() + "解析异常", throwable);
        }
    }

    /**
     * 解析结果类
     */
    public static class ParseResult<A, B, C> {
        A type;
        B action;
        C data;

        public ParseResult(A type, B action, C data) {
            this.type = type;
            this.action = action;
            this.data = data;
        }
    }

    public void setParsers(List<P> parsers) {
        this.parsers = parsers;
    }

    /**
     * Return null to drop a message without notifying any callback.
     */
    protected abstract ParseResult<A, B, C> buildResult(String receiveParams);

}
