/* Stand-in for the platform's tenant settings: the JVM system property, else the default. */
package com.kingdee.bos.qing.util;

public final class SystemPropertyUtil {

    private SystemPropertyUtil() {
    }

    public static String getTenantProperty(String key, String defaultValue) {
        return System.getProperty(key, defaultValue);
    }
}
