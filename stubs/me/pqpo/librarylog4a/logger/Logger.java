// Stand-in for Log4a (me.pqpo:librarylog4a, not on Maven Central): a logger behind Log4a.
package me.pqpo.librarylog4a.logger;

public interface Logger {
    void println(int priority, String tag, String msg);

    void flush();
}
