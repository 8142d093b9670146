// Stand-in for Log4a (me.pqpo:librarylog4a, not on Maven Central): false drops the message.
package me.pqpo.librarylog4a.interceptor;

public interface Interceptor {
    boolean intercept(int priority, String tag, String msg);
}
