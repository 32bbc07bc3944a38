/*
 * Defines the facet type that attaches task state to a module. It binds a fixed id and display
 * name to a FacetTypeId and creates default configurations around an empty SubatoTaskState. It
 * builds SubatoTaskFacet instances from a module and a configuration, accepts every module type,
 * and uses a stock IDE icon.
 */
package de.zenbeto.sls.subato.intellij.core.project.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;

import de.zenbeto.sls.subato.intellij.core.project.task.state.SubatoTaskState;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubatoTaskFacetType extends FacetType<SubatoTaskFacet, SubatoTaskFacetConfiguration>
{
    /**
     * One string serves both as the FacetTypeId key and as the id passed to the superclass
     * constructor.
     */
    public static final String FACET_ID = "SUBATO_TASK_FACET_ID";
    public static final String FACET_NAME = "Subato Aufgabe";
    /**
     * Shared static id, so other code can refer to this facet type through the same FacetTypeId
     * instance.
     */
    public static final FacetTypeId<SubatoTaskFacet> SUBATO_FACET_TYPE_ID = new FacetTypeId<>(FACET_ID);

    public SubatoTaskFacetType()
    {
        super(SUBATO_FACET_TYPE_ID, FACET_ID, FACET_NAME);
    }

    @Override
    public SubatoTaskFacetConfiguration createDefaultConfiguration()
    {
        // Each new configuration starts from its own empty SubatoTaskState, not a shared instance.
        return new SubatoTaskFacetConfiguration(new SubatoTaskState());
    }

    @Override
    public SubatoTaskFacet createFacet(@NotNull Module module,
                                       String name,
                                       @NotNull SubatoTaskFacetConfiguration configuration,
                                       Facet underlyingFacet)
    {
        return new SubatoTaskFacet(this, module, name, configuration, underlyingFacet);
    }

    @Override
    public boolean isSuitableModuleType(ModuleType moduleType)
    {
        // Returning true for every module type lets the facet be added to any module.
        return true;
    }

    @Nullable
    @Override
    public Icon getIcon() {
        return AllIcons.Icons.Ide.NextStep;
    }
}
