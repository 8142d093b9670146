/*
 * Logging contract met by the logger Mblog creates: config access, init, four levels.
 */
package sj.mblog;

public interface Logger {

    public Mblog.Config config();

    Mblog.Config init();

    void verbose(Object... data);

    void error(Object... data);

    void warn(Object... data);

    void info(Object... data);
}
