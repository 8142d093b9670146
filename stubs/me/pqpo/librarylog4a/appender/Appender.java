// Stand-in for Log4a (me.pqpo:librarylog4a, not on Maven Central): one log output.
package me.pqpo.librarylog4a.appender;

public interface Appender {
    void append(int priority, String tag, String msg);

    void flush();
}
