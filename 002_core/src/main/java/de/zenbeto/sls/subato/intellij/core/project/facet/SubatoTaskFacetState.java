/*
 * Bean holding the task state serialized as a single JSON string, written and read by
 * SubatoTaskFacetConfiguration.
 */
package de.zenbeto.sls.subato.intellij.core.project.facet;

public class SubatoTaskFacetState
{
    private String stateJson;

    public String getStateJson()
    {
        return stateJson;
    }

    public void setStateJson(String stateJson)
    {
        this.stateJson = stateJson;
    }
}
