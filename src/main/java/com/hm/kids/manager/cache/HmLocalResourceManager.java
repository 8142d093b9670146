/*
 * Runs the given strategy by calling its doOperation on the caller's thread.
 */
package com.hm.kids.manager.cache;

/**
 * 本地资源管理器
 */
public class HmLocalResourceManager {

    public static void execute(IStrategy strategy) {
        strategy.doOperation();
    }

}
