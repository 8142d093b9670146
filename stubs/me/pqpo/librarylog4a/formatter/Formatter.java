// Stand-in for Log4a (me.pqpo:librarylog4a, not on Maven Central): the text of one log line.
package me.pqpo.librarylog4a.formatter;

public interface Formatter {
    String format(int priority, String tag, String msg);
}
