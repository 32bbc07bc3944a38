// Stand-in for com.intellij.ide.util.projectWizard.ProjectWizardUtil: names of remembered wizard choices.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.ModuleType;

public final class ProjectWizardUtil {
    private ProjectWizardUtil() {
    }

    /** The PropertiesComponent key remembering the JDK last chosen for modules of this type. */
    public static String getPreselectedJdkPropertyName(ModuleType<?> moduleType) {
        return "jdk.selected." + (moduleType == null ? "JAVA_MODULE" : moduleType.getId());
    }
}
