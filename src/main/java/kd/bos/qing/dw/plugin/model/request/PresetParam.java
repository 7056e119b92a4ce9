/*
 * Request body of /presetWorkspace: the names of the workspaces to preset.
 */
package kd.bos.qing.dw.plugin.model.request;

import java.util.List;

/**
 * 预置工作空间参数
 */
public class PresetParam {

    private List<String> names;

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }
}
