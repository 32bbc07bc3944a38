/*
 * Adds a Subato entry to the new project wizard. The wizard chains, in order, the root step, a
 * comment step showing DESCRIPTION, the name and location step without its bottom gap, the Git
 * step, and Step, which offers a JDK selection. When the project is created, Step registers the
 * chosen JDK and creates one general module whose file lives under .idea/modules. It then marks
 * that module's state as a Subato project with a fresh id and the current plugin version. The
 * chosen JDK's name is remembered in PropertiesComponent and preselected on the next run.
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
 * New Project custom Builder.
 *
 */
public class SubatoProjectBuilder extends GeneratorNewProjectWizardBuilderAdapter {

  public static final String DESCRIPTION = "Ein Subato-Projekt, welches als Workspace für die Bearbeitung der Aufgaben verwendet werden kann.";

  public SubatoProjectBuilder() {
    super(new SubatoNewModuleWizard());
  }

  /**
   * Supplies the id, name, description and icon of the generator, together with the chain of steps
   * it builds.
   */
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
      // Each factory in the chain is called with the step built before it as its parent.
      return NewProjectWizardChainStep.Companion.nextStep(new RootNewProjectWizardStep(context), CommentStep::new)
          .nextStep(SubatoNewModuleWizard::newProjectWizardBaseStepWithoutGap)
          .nextStep(GitNewProjectWizardStep::new)
          .nextStep(Step::new);
    }

    public static NewProjectWizardBaseStep newProjectWizardBaseStepWithoutGap(NewProjectWizardStep parent) {
      var baseStep = new NewProjectWizardBaseStep(parent);
      // Removes the space below the name and location fields so that the Git step follows
      // directly.
      baseStep.setBottomGap$intellij_platform_ide_impl(false);
      return baseStep;
    }
  }

  private static final class CommentStep extends CommentNewProjectWizardStep {
    @NotNull
    private final String comment = DESCRIPTION;

    /**
     * Returns DESCRIPTION, the same text the generator reports as its description.
     */
    @NotNull
    @Override
    public String getComment() {
      return comment;
    }

    public CommentStep(@NotNull NewProjectWizardStep parent) {
      super(parent);
    }
  }

  private static final class Step extends AbstractNewProjectWizardStep {

    /**
     * Set only by the JDK combo box listener; null when no JDK was selected, and the project is
     * then set up without one.
     */
    private Sdk projectSdk;

    public Step(@NotNull NewProjectWizardStep parent) {
      super(parent);
    }

    @Override
    public void setupProject(@NotNull Project project) {
      ApplicationManager.getApplication().runWriteAction(() -> {
        // This return only leaves the write action; the module below is created whether or not a
        // JDK was selected.
        if (projectSdk == null) {
          return;
        }
        // create selected jdk
        var jdkTable = ProjectJdkTable.getInstance();
        // JDKs are matched by name, so a JDK already in the global table under that name is reused
        // rather than added a second time.
        var jdkAlreadyConfigured = jdkTable.findJdk(projectSdk.getName()) != null;
        if (!jdkAlreadyConfigured) {
          jdkTable.addJdk(projectSdk);
        }
        // set project sdk
        var projectRootManager = ProjectRootManager.getInstance(project);
        projectRootManager.setProjectSdk(projectSdk);
      });

      // The builder of the general module type is what setupProjectFromBuilder uses to create the
      // module.
      var moduleType = ModuleTypeManager.getInstance().findByID(ModuleTypeId.GENERAL_MODULE);
      ModuleBuilder builder = moduleType.createModuleBuilder();
      // module file will be created in the .idea/modules folder
      builder.setModuleFilePath(Path.of(project.getBasePath()).resolve(".idea").resolve("modules").resolve(project.getName() + ".iml").toString());
      UIWizardUtil.setupProjectFromBuilder(this, project, builder);

      // set module state to reflect subato project
      // Takes the first module, which relies on setupProjectFromBuilder having created it before
      // this line.
      var rootModule = ModuleManager.getInstance(project).getModules()[0];
      var component = rootModule.getService(SubatoRootModuleStateComponent.class);
      // A new random UUID is generated for every project created through this wizard.
      component.getState().setProjectId(UUID.randomUUID().toString());
      component.getState().setSubatoProject(true);
      // This recorded version is what SubatoProject.isCompatible compares with the running
      // plugin's major version.
      component.getState().setSubatoPluginVersion(PluginConstants.PLUGIN_VERSION);
    }

    @Override
    public void setupUI(@NotNull Panel builder) {
      super.setupUI(builder);
      // The row lambda is Kotlin code, so it has to return Unit.INSTANCE.
      builder.row("JDK", row -> {
        row.cell(createJdkComboBox());
        return Unit.INSTANCE;
      });
    }

    private JdkComboBox createJdkComboBox() {
      var myModel = new ProjectSdksModel();
      // reset is called without a project, since none exists yet while the wizard runs.
      myModel.reset(null);
      final PropertiesComponent component = PropertiesComponent.getInstance();
      // The last chosen JDK name is stored under, and read back from, this key for Java module
      // types.
      var selectedJdkProperty = ProjectWizardUtil.getPreselectedJdkPropertyName(StdModuleTypes.JAVA);
      var sdkTypeIdFilter = (Condition<SdkTypeId>) (sdkTypeId -> isSuitableSdkType(sdkTypeId));

      var sdkFilter = JdkComboBox.getSdkFilter(sdkTypeIdFilter);
      // isSuitableSdkType filters both the SDK types that are listed and those offered for
      // creation; no project and no callback for newly added SDKs are passed.
      JdkComboBox jdkComboBox = new JdkComboBox(
          null,
          myModel,
          sdkType -> isSuitableSdkType(sdkType),
          sdkFilter,
          sdkType -> isSuitableSdkType(sdkType),
          null
      );

      // remember the selected jdk for the next wizard run
      jdkComboBox.addActionListener(e -> {
        // Choosing the none item gives null, which is ignored, so projectSdk keeps any earlier
        // choice.
        var jdk = jdkComboBox.getSelectedJdk();
        if (jdk != null) {
          component.setValue(selectedJdkProperty, jdk.getName());
          projectSdk = jdk;
        }
      });

      // The listener is registered first, so if the selection made here fires the combo box's
      // action event, projectSdk is filled without any user action.
      preselectJdk(component.getValue(selectedJdkProperty), jdkComboBox, sdkTypeIdFilter);
      return jdkComboBox;
    }

    // selects the last used jdk, otherwise the newest suitable one
    private void preselectJdk(
        @Nullable String lastUsedSdk,
        @NotNull JdkComboBox jdkComboBox,
        @NotNull Condition<? super SdkTypeId> sdkFilter
    ) {
      // A remembered name that is no longer in the JDK table, or whose type fails the filter,
      // falls through to the scan below.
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
        // Only entries that hold an actual JDK are considered; other kinds of combo box items are
        // skipped.
        if (model.getElementAt(i) instanceof JdkComboBox.ActualJdkComboBoxItem item) {
          Sdk jdk = item.getJdk();
          SdkTypeId jdkType = jdk.getSdkType();
          if (sdkFilter.value(jdkType)) {
            if (best == null) {
              best = jdk;
            } else {
              SdkTypeId bestType = best.getSdkType();
              // Versions are compared only between JDKs of the same SDK type, so the first
              // suitable type found fixes the result's type; with JDK 11 and then JDK 17 of one
              // type, compare returns a negative value and 17 wins.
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
        // When no suitable JDK exists the none item is selected, and projectSdk stays null.
        jdkComboBox.setSelectedItem(jdkComboBox.showNoneSdkItem());
      }
    }

    private boolean isSuitableSdkType(SdkTypeId sdkType) {
      // Accepts only Java SDK types, and among them only those that are not dependent.
      return sdkType instanceof JavaSdkType && !((JavaSdkType) sdkType).isDependent();
    }

  }
}
