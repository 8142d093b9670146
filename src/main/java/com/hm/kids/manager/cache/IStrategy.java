package com.hm.kids.manager.cache;

/**
 * One operation on the local course cache (record it, clean it), run by HmLocalResourceManager.
 */
public interface IStrategy {

    void doOperation();
}
