/*
 * Stand-in for Fabric Loader's launcher. It does what the real loader does for this mod and no
 * more: read fabric.mod.json from the class path, start the real Mixin library with the listed
 * configs, load classes through a class loader that runs them through the Mixin transformer, call
 * the "main" then the "client" entrypoints, then start the game main named on the command line.
 */
package standin.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    private Launcher() {}

    /** The class loader that applies the mixins; null until {@link #start()} has run. */
    public static volatile ClassLoader loader;
    private static IMixinTransformer transformer;

    /** Usage: Launcher &lt;game main class&gt; [args...] */
    public static void main(String[] args) throws Throwable {
        if (args.length == 0) throw new IllegalArgumentException("usage: Launcher <main class> [args...]");
        ClassLoader cl = start();
        Thread.currentThread().setContextClassLoader(cl);
        Method main = Class.forName(args[0], true, cl).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Starts Mixin and calls the mod's entrypoints once; later calls return the same loader. */
    public static synchronized ClassLoader start() throws Exception {
        if (loader != null) return loader;
        JsonObject mod = readModJson();

        MixinBootstrap.init();
        // Always the client side here; Fabric Loader sets it from the environment it runs in.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (JsonElement e : mod.getAsJsonArray("mixins")) {
            // An object entry's environment key is ignored, so every config is added, where Fabric
            // Loader skips configs meant for the other side.
            String config = e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString();
            Mixins.addConfiguration(config);
        }
        standin.loader.MixinService.phaseConsumer.accept(MixinEnvironment.Phase.INIT);
        standin.loader.MixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        transformer = ((standin.loader.MixinService) MixinService.getService()).createTransformer();

        ClassLoader cl = new MixinClassLoader(Launcher.class.getClassLoader());
        loader = cl;
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(cl);
        try {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            for (String kind : List.of("main", "client")) {
                String method = kind.equals("main") ? "onInitialize" : "onInitializeClient";
                for (String name : names(entrypoints.get(kind))) {
                    Class<?> c = Class.forName(name, true, cl);
                    // Only a public class with a public no-argument constructor works here; Fabric
                    // Loader also accepts Class::member references and honours an entry's adapter
                    // key.
                    c.getMethod(method).invoke(c.getConstructor().newInstance());
                }
            }
            // Loads every class a mixin targets now, so a mixin that cannot be applied fails the start.
            transformer.audit(MixinEnvironment.getCurrentEnvironment());
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
        return cl;
    }

    private static List<String> names(JsonElement list) {
        List<String> out = new ArrayList<>();
        if (list == null) return out;
        for (JsonElement e : list.getAsJsonArray()) {
            out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
        }
        return out;
    }

    private static JsonObject readModJson() throws IOException {
        // Only the first fabric.mod.json found is read, where Fabric Loader reads one for every
        // mod it finds.
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IOException("fabric.mod.json not found on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Untransformed bytes of a class from the class path, or null when there is none. */
    static byte[] readClassBytes(String name) throws IOException {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Class bytes after the mixins; null bytes let Mixin generate a class it owns. */
    static byte[] transform(String name) throws IOException {
        return transformer.transformClassBytes(name, name, readClassBytes(name));
    }
}
