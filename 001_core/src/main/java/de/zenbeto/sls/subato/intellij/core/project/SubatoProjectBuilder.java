/*
 * Adds a Subato entry to the new-project wizard: the generator supplies id, name, description,
 * icon and a chain of steps ending in a JDK step. That last step fills a JDK combo box, preselects
 * a JDK and records the choice. setupProject then registers the chosen JDK as project SDK, creates
 * a general root module whose .iml lies under .idea/modules, and marks that module's persisted
 * state as a Subato project with a fresh id and the current plugin version. SubatoProjectService
 * finds projects by that flag, and SubatoProject.isCompatible checks that version.
 */
package de.zenbeto.sls.subato.intellij.core.project;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ProjectWizardUtil;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.ide.wizard.AbstractNewProjectWizardStep;
import com.intellij.ide.wizard.GeneratorNewProjectWizard;
import com.intellij.ide.wizard.GeneratorNewProjectWizardBuilderAdapter;
import com.intellij.ide.wizard.GitNewProjectWizardStep;
import com.intellij.ide.wizard.NewProjectWizardBaseStep;
import com.intellij.ide.wizard.NewProjectWizardChainStep;
import com.intellij.ide.wizard.NewProjectWizardStep;
import com.intellij.ide.wizard.RootNewProjectWizardStep;
import com.intellij.ide.wizard.UIWizardUtil;
import com.intellij.ide.wizard.comment.CommentNewProjectWizardStep;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleTypeId;
import com.intellij.openapi.module.ModuleTypeManager;
import com.intellij.openapi.module.StdModuleTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JavaSdkType;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.ui.configuration.JdkComboBox;
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel;
import com.intellij.openapi.util.Condition;
import com.intellij.ui.dsl.builder.Panel;

import de.zenbeto.sls.subato.intellij.core.common.PluginConstants;
import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;

import java.nio.file.Path;
import java.util.UUID;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The generator below supplies the wizard content; the superclass exposes it to the platform as a
 * project builder.
 */
public class SubatoProjectBuilder extends GeneratorNewProjectWizardBuilderAdapter {

    public SubatoProjectBuilder() {
        super(new SubatoNewModuleWizard());
    }

    /**
     * Shown both as the generator's description and as the text of the first wizard step.
     */
    public static final String DESCRIPTION = "Ein Subato-Projekt, welches als Workspace für die Bearbeitung der Aufgaben verwendet werden kann.";

    public static final class SubatoNewModuleWizard implements GeneratorNewProjectWizard {

        @NotNull
        private final String id = "subato-project";

        @NotNull
        private final String name = "Subato";

        @NotNull
        private final String description = DESCRIPTION;

        @NotNull
        private final Icon icon = MyIcons.SubatoLogo500;

        @NotNull
        @Override
        public String getId() {
            return id;
        }

        @NotNull
        @Override
        public String getName() {
            return name;
        }

        @NotNull
        @Override
        public String getDescription() {
            return description;
        }

        @NotNull
        @Override
        public Icon getIcon() {
            return icon;
        }

        @NotNull
        @Override
        public NewProjectWizardStep createStep(@NotNull WizardContext context) {
            var step = new RootNewProjectWizardStep(context);
            // Steps run in this order: description text, name and location, Git option, then the
            // JDK step.
            return NewProjectWizardChainStep.Companion.nextStep(step, CommentStep::new)
                    .nextStep(SubatoNewModuleWizard::newProjectWizardBaseStepWithoutGap)
                    .nextStep(GitNewProjectWizardStep::new)
                    .nextStep(Step::new);
        }

        /**
         * The standard name and location step with the gap below it turned off, so the next step's
         * rows follow directly.
         */
        public static NewProjectWizardBaseStep newProjectWizardBaseStepWithoutGap(NewProjectWizardStep parent) {
            var baseStep = new NewProjectWizardBaseStep(parent);
            baseStep.setBottomGap$intellij_platform_ide_impl(false);
            return baseStep;
        }
    }

    /**
     * Displays DESCRIPTION as plain text at the top of the wizard.
     */
    private static final class CommentStep extends CommentNewProjectWizardStep {

        @NotNull
        private final String comment = DESCRIPTION;

        @Override
        @NotNull
        public String getComment() {
            return comment;
        }

        public CommentStep(@NotNull NewProjectWizardStep parent) {
            super(parent);
        }
    }

    /**
     * Final wizard step: offers the JDK choice and performs the actual project setup.
     */
    private static final class Step extends AbstractNewProjectWizardStep {

        /**
         * Set only by the combo box listener. It stays null when no JDK was selected, and the
         * project is then set up without one.
         */
        private Sdk projectSdk;

        /**
         * Order: the SDK is set first, then the root module is built, and only then can its state
         * component be filled.
         */
        @Override
        public void setupProject(@NotNull Project project) {

            // Registers the selected JDK if needed and makes it the project SDK
            ApplicationManager.getApplication().runWriteAction(() -> {
                if (projectSdk == null) {
                    return;
                }
                var jdkTable = ProjectJdkTable.getInstance();
                // Lookup is by name only: if a JDK of that name is already registered, the
                // selected object is not added, but it is still set as the project SDK.
                boolean jdkAlreadyConfigured = jdkTable.findJdk(projectSdk.getName()) != null;

                if (!jdkAlreadyConfigured) {
                    jdkTable.addJdk(projectSdk);
                }

                ProjectRootManager projectRootManager = ProjectRootManager.getInstance(project);
                projectRootManager.setProjectSdk(projectSdk);
            });

            // Places the root module file at <base path>/.idea/modules/<project name>.iml. For a
            // project named demo this gives .idea/modules/demo.iml next to the other IDE files
            // instead of in the project root.
            ModuleType<?> moduleType = ModuleTypeManager.getInstance().findByID(ModuleTypeId.GENERAL_MODULE);
            ModuleBuilder builder = moduleType.createModuleBuilder();
            var moduleFilePath = Path.of(project.getBasePath())
                    .resolve(".idea")
                    .resolve("modules")
                    .resolve(project.getName() + ".iml");
            builder.setModuleFilePath(moduleFilePath.toString());
            UIWizardUtil.setupProjectFromBuilder(this, project, builder);

            // The first module of the new project is taken as the root module built just above;
            // its state is stored in that module's .iml through the component's module-file
            // storage.
            var rootModule = ModuleManager.getInstance(project).getModules()[0];
            var component = rootModule.getService(SubatoRootModuleStateComponent.class);
            // A random UUID gives each created project its own id.
            component.getState().setProjectId(UUID.randomUUID().toString());
            // This flag is what SubatoProjectService.isSubatoRootModule looks for when finding the
            // root module later.
            component.getState().setSubatoProject(true);
            // The version that SubatoProject.isCompatible compares against, so new projects pass it.
            component.getState().setSubatoPluginVersion(PluginConstants.PLUGIN_VERSION);
        }

        @Override
        public void setupUI(@NotNull Panel builder) {
            // Keeps the rows of the parent step and appends the JDK row below them.
            super.setupUI(builder);

            builder.row("JDK", row -> {
                row.cell(createJdkComboBox());
                return Unit.INSTANCE;
            });
        }

        /**
         * The combo box accepts only SDK types that pass isSuitableSdkType, for both listing and
         * adding SDKs. The listener writes each non-null selection into projectSdk and into an
         * application-wide property, so the next wizard run preselects the same JDK by name.
         */
        private JdkComboBox createJdkComboBox() {
            ProjectSdksModel myModel = new ProjectSdksModel();

            // Resetting model
            myModel.reset(null);
            PropertiesComponent component = PropertiesComponent.getInstance();
            String selectedJdkProperty = ProjectWizardUtil.getPreselectedJdkPropertyName(StdModuleTypes.JAVA);
            Condition<? super SdkTypeId> sdkTypeIdFilter = sdkTypeId -> isSuitableSdkType(sdkTypeId);
            Condition<Sdk> sdkFilter = JdkComboBox.getSdkFilter(sdkTypeIdFilter);
            JdkComboBox jdkComboBox = new JdkComboBox(null, myModel, sdkType -> isSuitableSdkType(sdkType), sdkFilter, sdkType -> isSuitableSdkType(sdkType), null);

            jdkComboBox.addActionListener(e -> {
                var jdk = jdkComboBox.getSelectedJdk();
                // A null selection leaves both projectSdk and the stored name at their previous
                // values.
                if (jdk != null) {
                    component.setValue(selectedJdkProperty, jdk.getName());
                    projectSdk = jdk;
                }
            });

            // Runs after the listener is attached, so a preselection that fires an action event
            // also reaches projectSdk.
            preselectJdk(component.getValue(selectedJdkProperty), jdkComboBox, sdkTypeIdFilter);

            return jdkComboBox;
        }

        /**
         * Tries the last used JDK first, if it is still registered and of a suitable type;
         * otherwise picks the highest-version suitable JDK in the list; otherwise selects the none
         * item.
         */
        private void preselectJdk(@Nullable String lastUsedSdk, @NotNull JdkComboBox jdkComboBox, @NotNull Condition<? super SdkTypeId> sdkFilter) {
            if (lastUsedSdk != null) {
                Sdk sdk = ProjectJdkTable.getInstance().findJdk(lastUsedSdk);
                if (sdk != null && sdkFilter.value(sdk.getSdkType())) {
                    jdkComboBox.setSelectedJdk(sdk);
                    return;
                }
            }

            Sdk best = null;
            ComboBoxModel<JdkComboBox.JdkComboBoxItem> model = jdkComboBox.getModel();

            for (int i = 0; i < model.getSize(); i++) {
                JdkComboBox.JdkComboBoxItem item = model.getElementAt(i);
                if (item instanceof JdkComboBox.ActualJdkComboBoxItem) {
                    Sdk jdk = ((JdkComboBox.ActualJdkComboBoxItem) item).getJdk();
                    SdkTypeId jdkType = jdk.getSdkType();
                    if (sdkFilter.value(jdkType)) {
                        if (best == null) {
                            best = jdk;
                        } else {
                            SdkTypeId bestType = best.getSdkType();
                            // Versions are compared only between JDKs of the same SDK type, so a
                            // later item of another type never replaces the current best. Example:
                            // JDK 17 found first, then JDK 21 of the same type; the comparator
                            // returns a negative value and 21 becomes best.
                            if (bestType == jdkType && bestType.versionComparator().compare(best, jdk) < 0) {
                                best = jdk;
                            }
                        }
                    }
                }
            }

            if (best != null) {
                jdkComboBox.setSelectedJdk(best);
            } else {
                // No suitable JDK exists: the none item is shown and selected, and projectSdk
                // stays null unless set earlier.
                jdkComboBox.setSelectedItem(jdkComboBox.showNoneSdkItem());
            }
        }

        /**
         * Only Java SDK types that do not depend on another SDK qualify.
         */
        private boolean isSuitableSdkType(SdkTypeId sdkType) {
            return sdkType instanceof JavaSdkType && !((JavaSdkType) sdkType).isDependent();
        }

        public Step(@NotNull NewProjectWizardStep parent) {
            super(parent);
        }
    }
}
