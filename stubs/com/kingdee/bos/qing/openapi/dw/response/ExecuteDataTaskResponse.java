/* Stand-in for the qing_dw data task run answer. */
package com.kingdee.bos.qing.openapi.dw.response;

import java.util.List;

public class ExecuteDataTaskResponse {

    public List<String> executed;
}
