/*
 * Mutable holder of one task's state: its task instance, the template file path, and lists of
 * include and test file paths. The task context turns each path string into a file by resolving it
 * against the module's src directory and takes package and simple name from the same string.
 */
package de.zenbeto.sls.subato.intellij.core.project.task.state;

import java.util.ArrayList;
import java.util.List;

public class SubatoTaskState {

    private TaskInstance taskInstance;

    private String templateFilePath;

    /**
     * Starts as an empty list, so a fresh state yields no include files until a list is set.
     */
    private List<String> includeFilePaths = new ArrayList<>();

    private List<String> testFilePaths = new ArrayList<>();

    public TaskInstance getTaskInstance() {
        return taskInstance;
    }

    public void setTaskInstance(TaskInstance taskInstance) {
        this.taskInstance = taskInstance;
    }

    public String getTemplateFilePath() {
        return templateFilePath;
    }

    public void setTemplateFilePath(String templateFilePath) {
        this.templateFilePath = templateFilePath;
    }

    public List<String> getIncludeFilePaths() {
        return includeFilePaths;
    }

    public void setIncludeFilePaths(List<String> includeFilePaths) {
        this.includeFilePaths = includeFilePaths;
    }

    public List<String> getTestFilePaths() {
        return testFilePaths;
    }

    public void setTestFilePaths(List<String> testFilePaths) {
        this.testFilePaths = testFilePaths;
    }

}
