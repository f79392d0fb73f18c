/*
 * Stand-in for Fabric Loader's class loader: defines the game's and the mod's classes itself,
 * after running them through the Mixin transformer, and leaves the JDK, Mixin, ASM, this loader
 * and the test framework to the application class loader.
 */
package standin.loader;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;

/**
 * Lookup order: classes already defined here, then the prefix list (sent to the application
 * loader), then the platform loader, and last Launcher.transform bytes defined here, where null
 * bytes mean not found. Resources always come from the application loader.
 */
final class MixinClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final String[] DELEGATED = {
        "java.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.", "standin.loader.",
        "org.junit.", "org.opentest4j.", "org.apiguardian.", "org.apache.maven.surefire."
    };

    private final ClassLoader app;

    MixinClassLoader(ClassLoader app) {
        super("standin-mixin", ClassLoader.getPlatformClassLoader());
        this.app = app;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                for (String prefix : DELEGATED) {
                    if (name.startsWith(prefix)) {
                        c = app.loadClass(name);
                        break;
                    }
                }
            }
            if (c == null) {
                try {
                    c = getParent().loadClass(name);
                } catch (ClassNotFoundException notPlatform) {
                    c = findClass(name);
                }
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        byte[] bytes;
        try {
            bytes = Launcher.transform(name);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        if (bytes == null) throw new ClassNotFoundException(name);
        return defineClass(name, bytes, 0, bytes.length);
    }

    @Override
    protected URL findResource(String name) {
        return app.getResource(name);
    }

    @Override
    protected Enumeration<URL> findResources(String name) throws IOException {
        return app.getResources(name);
    }
}
