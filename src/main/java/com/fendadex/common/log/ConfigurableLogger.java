/*
 * Adds an init step taking a log file path to BaseLogger's calls.
 */
package com.fendadex.common.log;

/**
 * 需要先用日志文件路径初始化的日志输出
 */
public interface ConfigurableLogger extends BaseLogger {

    void init(String filePath);
}
