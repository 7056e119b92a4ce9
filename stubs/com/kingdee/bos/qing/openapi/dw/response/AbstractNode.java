/* Stand-in for a node of the qing_dw table tree. */
package com.kingdee.bos.qing.openapi.dw.response;

import java.util.List;

public abstract class AbstractNode {

    public String name;
    public List<AbstractNode> children;
}
