/*
 * Request body of /executeDataTasks: the tasks to run, each copied by the controller into the
 * service's own item type.
 */
package kd.bos.qing.dw.plugin.model.request;

import java.util.List;

/**
 * 执行数据任务参数
 */
public class ExecuteDataTaskParam {

    /**
     * This list is bound from the body's tasks array and stays null when the body has none. The
     * controller test expects such a request to fail with error code 500.
     */
    private List<DataTaskItem> tasks;

    public List<DataTaskItem> getTasks() {
        return tasks;
    }

    public void setTasks(List<DataTaskItem> tasks) {
        this.tasks = tasks;
    }

    /**
     * 数据任务
     */
    public static class DataTaskItem {

        /**
         * Each item names one task by workspace, preset flag, group path and task name. The
         * controller test expects a run of workspace hr, group daily, task load to come back as
         * hr/daily/load.
         */
        private String workspaceName;
        private Boolean preset;
        private String groupPath;
        private String taskName;

        public String getWorkspaceName() {
            return workspaceName;
        }

        public void setWorkspaceName(String workspaceName) {
            this.workspaceName = workspaceName;
        }

        public Boolean getPreset() {
            return preset;
        }

        public void setPreset(Boolean preset) {
            this.preset = preset;
        }

        public String getGroupPath() {
            return groupPath;
        }

        public void setGroupPath(String groupPath) {
            this.groupPath = groupPath;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }
    }
}
