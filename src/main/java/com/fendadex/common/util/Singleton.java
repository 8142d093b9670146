package com.fendadex.common.util;

/**
 * 单例持有者: 第一次 get 时 create, 之后总是同一个实例
 */
public abstract class Singleton<T> extends LazyValue<T> {
}
