// Stand-in for the Fabric loader: reads each fabric.mod.json on the class path, hands its Mixin configs to the real
// Mixin library, whose service it is, and calls the `main` entrypoints, once per JVM. The class loader that boot()
// returns defines the classes that Mixin changes and takes the others from its parent.
package net.fabricmc.loader;

import java.io.*;
import java.net.URL;
import java.util.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

public final class ModLoader extends MixinServiceAbstract implements IClassBytecodeProvider, IGlobalPropertyService {
    private static final ClassLoader OWN = ModLoader.class.getClassLoader();
    private static IConsumer<Phase> phases;
    private static ClassLoader gameLoader;
    private final Map<IPropertyKey, Object> properties = new HashMap<>();

    private record Key(String name) implements IPropertyKey {
    }

    public static synchronized ClassLoader boot() throws Exception {
        if (gameLoader != null) {
            return gameLoader;
        }
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(OWN.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream())) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        MixinBootstrap.init();
        mods.forEach(mod -> mod.getAsJsonArray("mixins").forEach(config -> Mixins.addConfiguration(config.getAsString())));
        phases.accept(Phase.DEFAULT);
        IMixinTransformer transformer = ((ModLoader) MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
        gameLoader = new ClassLoader(OWN) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    byte[] original = loaded != null || name.startsWith("java.") ? null : classBytes(name);
                    byte[] transformed = original == null ? null : transformer.transformClassBytes(name, name, original);
                    if (transformed != original) {
                        return defineClass(name, transformed, 0, transformed.length);
                    }
                    return loaded != null ? loaded : super.loadClass(name, resolve);
                }
            }
        };
        for (JsonObject mod : mods) {
            for (JsonElement main : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(main.getAsString(), true, gameLoader).getConstructor().newInstance()).onInitialize();
            }
        }
        return gameLoader;
    }

    private static byte[] classBytes(String name) {
        try (InputStream in = OWN.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
        super.wire(phase, phaseConsumer);
        phases = phaseConsumer;
    }

    public String getName() {
        return "stand-in loader";
    }

    public boolean isValid() {
        return true;
    }

    public IClassProvider getClassProvider() {
        return null;
    }

    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    public IClassTracker getClassTracker() {
        return null;
    }

    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    public InputStream getResourceAsStream(String name) {
        return OWN.getResourceAsStream(name);
    }

    public ClassNode getClassNode(String name) throws ClassNotFoundException {
        return getClassNode(name, true, 0);
    }

    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException {
        return getClassNode(name, runTransformers, 0);
    }

    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException {
        byte[] bytes = classBytes(name);
        if (bytes == null) {
            throw new ClassNotFoundException(name);
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, readerFlags);
        return node;
    }

    public IPropertyKey resolveKey(String name) {
        return new Key(name);
    }

    public <T> T getProperty(IPropertyKey key) {
        return getProperty(key, null);
    }

    public synchronized void setProperty(IPropertyKey key, Object value) {
        properties.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) properties.getOrDefault(key, defaultValue);
    }

    public String getPropertyString(IPropertyKey key, String defaultValue) {
        return Objects.toString(getProperty(key, defaultValue), null);
    }
}
