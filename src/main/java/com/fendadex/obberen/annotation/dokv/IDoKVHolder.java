/*
 * Key-based store contract: typed lookup, string lookup with value, removal.
 */
package com.fendadex.obberen.annotation.dokv;

public interface IDoKVHolder {

    <T> T get(String key, Class<T> cls);

    String getString(String key, Object value);

    void remove(String key);

}
