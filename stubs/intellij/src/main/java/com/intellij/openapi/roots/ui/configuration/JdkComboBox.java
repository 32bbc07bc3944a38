// Stand-in for the IntelliJ Platform's JdkComboBox: a combo box of the registered JDKs (standin.Jdks) that pass the given filters, with an optional "none" item.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel;
import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.util.Condition;
import com.intellij.util.Consumer;

import standin.Jdks;

/**
 * The items come straight from the registered JDKs, and the project, the SDK model, the creation
 * filter and the new-SDK callback are ignored in this stub. In the IntelliJ Platform, the box
 * lists the SDKs of the given model and offers items for adding new SDKs.
 */
public class JdkComboBox extends ComboBox<JdkComboBox.JdkComboBoxItem> {
    private final JdkComboBoxItem none = new NoneItem();

    public JdkComboBox(Project project, ProjectSdksModel sdkModel, Condition<? super SdkTypeId> sdkTypeFilter,
                       Condition<? super Sdk> sdkFilter, Condition<? super SdkTypeId> creationFilter,
                       Consumer<? super Sdk> onNewSdkAdded) {
        for (Sdk sdk : Jdks.all()) {
            if (sdkTypeFilter != null && !sdkTypeFilter.value(sdk.getSdkType())) continue;
            if (sdkFilter != null && !sdkFilter.value(sdk)) continue;
            addItem(new ActualJdkComboBoxItem(sdk));
        }
        setSelectedIndex(-1);
    }

    public Sdk getSelectedJdk() {
        return getSelectedItem() instanceof ActualJdkComboBoxItem item ? item.getJdk() : null;
    }

    public void setSelectedJdk(Sdk jdk) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i) instanceof ActualJdkComboBoxItem item && item.getJdk() == jdk) {
                setSelectedIndex(i);
                return;
            }
        }
    }

    /** Adds the "none" item (once) and returns it. */
    public JdkComboBoxItem showNoneSdkItem() {
        boolean present = false;
        for (int i = 0; i < getItemCount(); i++) present |= getItemAt(i) == none;
        if (!present) insertItemAt(none, 0);
        return none;
    }

    public static Condition<Sdk> getSdkFilter(Condition<? super SdkTypeId> filter) {
        return sdk -> filter == null || filter.value(sdk.getSdkType());
    }

    public abstract static class JdkComboBoxItem {
        JdkComboBoxItem() {
        }
    }

    public static class ActualJdkComboBoxItem extends JdkComboBoxItem {
        private final Sdk jdk;

        ActualJdkComboBoxItem(Sdk jdk) {
            this.jdk = jdk;
        }

        public Sdk getJdk() {
            return jdk;
        }

        @Override
        public String toString() {
            return jdk.getName();
        }
    }

    private static final class NoneItem extends JdkComboBoxItem {
        @Override
        public String toString() {
            return "<None>";
        }
    }
}
