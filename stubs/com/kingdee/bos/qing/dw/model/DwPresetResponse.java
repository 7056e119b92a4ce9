/* Stand-in for the qing_dw workspace preset answer. */
package com.kingdee.bos.qing.dw.model;

import java.util.List;

public class DwPresetResponse {

    public List<String> workspaces;
}
