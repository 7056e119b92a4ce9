/* Stand-in for the qing_dw query modes. */
package com.kingdee.bos.qing.dw.model;

public enum QueryMode {
    AUTH
}
