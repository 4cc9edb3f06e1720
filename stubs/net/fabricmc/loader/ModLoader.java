// Stand-in for the Fabric loader, the real Mixin library's service: applies the mod's Mixin configs, calls its
// entrypoints.
package net.fabricmc.loader;

import java.io.*;
import java.util.*;

import com.google.gson.*;

import net.fabricmc.api.ModInitializer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.*;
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
        JsonObject mod;
        try (Reader reader = new InputStreamReader(OWN.getResourceAsStream("fabric.mod.json"))) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        MixinBootstrap.init();
        mod.getAsJsonArray("mixins").forEach(config -> Mixins.addConfiguration(config.getAsString()));
        phases.accept(Phase.DEFAULT);
        IMixinTransformer transformer = ((ModLoader) MixinService.getService()).getInternal(IMixinTransformerFactory.class).createTransformer();
        gameLoader = new ClassLoader(OWN) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    byte[] original = findLoadedClass(name) != null || name.startsWith("java.") ? null : classBytes(name);
                    byte[] transformed = original == null ? null : transformer.transformClassBytes(name, name, original);
                    return transformed != original ? defineClass(name, transformed, 0, transformed.length) : super.loadClass(name, resolve);
                }
            }
        };
        for (JsonElement main : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(main.getAsString(), true, gameLoader).getConstructor().newInstance()).onInitialize();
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

    public void setProperty(IPropertyKey key, Object value) {
        properties.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) properties.getOrDefault(key, defaultValue);
    }

    public String getPropertyString(IPropertyKey key, String defaultValue) {
        return Objects.toString(getProperty(key, defaultValue), null);
    }
}
