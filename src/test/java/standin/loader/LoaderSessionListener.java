/*
 * Runs once when JUnit opens its launcher session, before any test class is loaded. The temporary
 * folder is put into standin.configDir before Launcher.start(), because FabricLoader.getConfigDir
 * reads that property and entrypoints run during start; saved configs never reach the working
 * directory's config folder, and any failure aborts the run.
 */
package standin.loader;

import java.nio.file.Files;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Starts the stand-in loader once per test run (mixins applied, entrypoints called, config in a
 * temporary folder) and makes its class loader the context loader, so JUnit loads the test classes
 * through it and the tests see the mixed-in classes.
 */
public class LoaderSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            System.setProperty("standin.configDir", Files.createTempDirectory("heroblocks-config").toString());
            Thread.currentThread().setContextClassLoader(Launcher.start());
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in loader did not start", e);
        }
    }
}
