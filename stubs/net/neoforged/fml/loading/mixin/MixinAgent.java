// Stand-in for FML's mixin bootstrap: applies the mod's mixin configs at class load, as the game's loader does.
package net.neoforged.fml.loading.mixin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.MixinService;

public final class MixinAgent {
    private static volatile Instrumentation instrumentation;
    private static volatile boolean active;
    private static final List<String> CONFIG_NAMES = new ArrayList<>();
    private static final List<Config> CONFIGS = new ArrayList<>();
    private static final Set<String> TRANSFORMED = ConcurrentHashMap.newKeySet();

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        instrumentation = inst;
        MixinBootstrap.init();
        for (String name : modMixinConfigs(ClassLoader.getSystemClassLoader())) {
            Mixins.addConfiguration(name);
            CONFIG_NAMES.add(name);
        }
        CONFIGS.addAll(Mixins.getConfigs()); // Mixin empties that set once it selects the configs
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformerFactory factory = ((StandInMixinService) MixinService.getService()).transformerFactory();
        IMixinTransformer transformer = factory.createTransformer();
        transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), "java.lang.Object"); // selects the configs now
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                if (loader == null || redefined != null || className == null) return null;
                String dotted = className.replace('/', '.');
                try {
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    if (out == null || out == bytes) return null;
                    TRANSFORMED.add(dotted);
                    return out;
                } catch (Throwable t) {
                    System.err.println("[MixinAgent] transforming " + dotted + " failed: " + t);
                    t.printStackTrace();
                    return new byte[8]; // the JVM would load the class untransformed; a bad magic makes it fail loudly
                }
            }
        });
        active = true;
    }

    /** The {@code config} values of the {@code [[mixins]]} tables in every {@code META-INF/neoforge.mods.toml}. */
    public static List<String> modMixinConfigs(ClassLoader loader) {
        List<String> names = new ArrayList<>();
        try {
            Enumeration<URL> files = loader.getResources("META-INF/neoforge.mods.toml");
            while (files.hasMoreElements()) {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8))) {
                    boolean inMixins = false;
                    for (String line; (line = in.readLine()) != null; ) {
                        line = line.trim();
                        if (line.startsWith("[")) {
                            inMixins = line.replace(" ", "").equals("[[mixins]]");
                        } else if (inMixins && line.startsWith("config") && line.substring(6).trim().startsWith("=")) {
                            String value = line.substring(line.indexOf('=') + 1).trim();
                            int end = value.indexOf('"', 1);
                            if (value.startsWith("\"") && end > 0) names.add(value.substring(1, end));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return names;
    }

    public static boolean isActive() {
        return active;
    }

    public static Instrumentation instrumentation() {
        return instrumentation;
    }

    /** Names of the mixin config files added from the mod's neoforge.mods.toml. */
    public static List<String> configNames() {
        return Collections.unmodifiableList(CONFIG_NAMES);
    }

    /** The kept copy of the configs, as Mixin selected them. */
    public static List<Config> configs() {
        return Collections.unmodifiableList(CONFIGS);
    }

    /** Every target class named by the kept configs. */
    public static Set<String> targets() {
        Set<String> targets = new TreeSet<>();
        for (Config config : CONFIGS) {
            for (String target : config.getConfig().getTargets()) targets.add(target.replace('/', '.'));
        }
        return targets;
    }

    /** Names of the classes the mixins changed so far. */
    public static Set<String> appliedTargets() {
        return Collections.unmodifiableSet(new TreeSet<>(TRANSFORMED));
    }

    /** Targets of the kept configs that no mixin changed (yet). */
    public static List<String> missingTargets() {
        List<String> missing = new ArrayList<>();
        for (String target : targets()) {
            if (!TRANSFORMED.contains(target)) missing.add(target);
        }
        return missing;
    }

    /** Loads every target as Mixin's audit does, then returns the targets that were not transformed. */
    public static List<String> audit() {
        MixinEnvironment.getCurrentEnvironment().audit();
        return missingTargets();
    }
}
