package sj.mblog.appender;

/**
 * 日志输出目标, 由 Mblog.Config.appenders 持有, 每条日志都交给它
 */
public interface LogAppender {

    void append(int priority, String tag, String msg);
}
