/* Stand-in for the platform's logger: hands on to slf4j, with {} placeholders. */
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

    private final Logger delegate;

    Log(Logger delegate) {
        this.delegate = delegate;
    }

    public boolean isInfoEnabled() {
        return delegate.isInfoEnabled();
    }

    public void info(String format, Object... args) {
        delegate.info(format, args);
    }

    public void warn(String format, Object... args) {
        delegate.warn(format, args);
    }

    public void error(String format, Object... args) {
        delegate.error(format, args);
    }
}
