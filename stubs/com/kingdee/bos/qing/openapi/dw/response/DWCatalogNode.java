/* Stand-in for a qing_dw catalog node with its id and table count. */
package com.kingdee.bos.qing.openapi.dw.response;

public class DWCatalogNode extends AbstractNode {

    public Long id;
    public Integer tableCount;
}
