/*
 * Request body of /initWorkspace: the agent's permission code.
 */
package kd.bos.qing.dw.plugin.model.request;

/**
 * 智能体权限编码参数
 */
public class AgentPermCodeParam {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
