/* Stand-in for the platform's log helper: hands on to slf4j. */
package com.kingdee.bos.qing.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogUtil.class);

    private LogUtil() {
    }

    public static void error(String message, Throwable e) {
        LOGGER.error(message, e);
    }
}
