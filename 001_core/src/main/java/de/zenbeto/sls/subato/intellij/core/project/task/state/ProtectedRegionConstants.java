/*
 * String tags that name the kind of a protected region; each protected-region subclass passes one
 * to its superclass constructor.
 */
package de.zenbeto.sls.subato.intellij.core.project.task.state;

public class ProtectedRegionConstants {

    public static final String TYPE_TYPE = "type";

    public static final String TYPE_RECORD = "record";

    public static final String TYPE_METHOD = "method";

    public static final String TYPE_FIELD = "field";

}
