// Stand-in IDE launcher: starts the application with the plugin from the classpath, shows the window
// and opens the project folder given as the first argument.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Ide.application();
        Window.show();
        if (args.length > 0) {
            Path folder = Path.of(args[0]);
            Files.createDirectories(folder);
            Ide.openProject(folder);
        }
    }
}
