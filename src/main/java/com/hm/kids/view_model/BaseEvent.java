package com.hm.kids.view_model;

/**
 * A one-off event posted through LiveData, e.g. that refreshing the login failed.
 */
public class BaseEvent<T> {
}
