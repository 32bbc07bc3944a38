// Stand-in wiring: the table of JDKs behind ProjectJdkTable and JdkComboBox. It starts with the running JDK, registered as one Java SDK.
package standin;

import com.intellij.openapi.projectRoots.JavaSdkType;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkTypeId;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Jdks {
    private static final List<Sdk> ALL = new CopyOnWriteArrayList<>(List.of(running()));

    private Jdks() {
    }

    public static List<Sdk> all() {
        return List.copyOf(ALL);
    }

    public static void add(Sdk sdk) {
        if (!ALL.contains(sdk)) ALL.add(sdk);
    }

    public static Sdk find(String name) {
        for (Sdk s : ALL) if (s.getName().equals(name)) return s;
        return null;
    }

    /** The JDK this process runs on, named like "jdk-17". */
    public static Jdk running() {
        return new Jdk("jdk-" + Runtime.version().feature(), Runtime.version().toString());
    }

    /** A Java SDK: name, version string. */
    public static final class Jdk implements Sdk {
        public final String name;
        public final String version;

        public Jdk(String name, String version) {
            this.name = name;
            this.version = version;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public SdkTypeId getSdkType() {
            return JavaType.INSTANCE;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The Java SDK type. */
    public static final class JavaType implements SdkTypeId, JavaSdkType {
        public static final JavaType INSTANCE = new JavaType();

        private JavaType() {
        }

        @Override
        public boolean isDependent() {
            return false;
        }

        @Override
        public Comparator<Sdk> versionComparator() {
            // Sorts SDKs by a Runtime.Version parsed from each Jdk's version string; any other
            // Sdk, or a version string that does not parse, sorts as version "0".
            return Comparator.comparing(s -> version(s));
        }

        private static Runtime.Version version(Sdk s) {
            try {
                return Runtime.Version.parse(s instanceof Jdk j ? j.version : "0");
            } catch (IllegalArgumentException e) {
                return Runtime.Version.parse("0");
            }
        }

        @Override
        public String toString() {
            return "JavaSDK";
        }
    }
}
