/*
 * The two states a BaseViewModel passes through, from CREATED to CLEARED.
 */
package com.fendadex.obberen.core.viewmodel;

enum LifecycleState {
    /**
     * 已经创建
     */
    CREATED,

    /**
     * 已经释放
     */
    CLEARED
}
