/*
 * Connects TACZ gunfire and player block breaking to Zombie Awareness by calling its ZAUtil
 * helpers through reflection, so that mod is not needed at compile time. onInitialize loads the
 * config into a static field that every bridge method reads, so it must run before any gunfire or
 * block-break call. Gunfire enters through bridgeGunfire, which filters, scales and clamps a
 * strength before the reflective call. Block breaks enter through the registered AFTER listener.
 * Looked-up members are cached in static fields after the first success, and failures are
 * swallowed and logged only when debug is on.
 */
package ru.lorrira.taczbridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LorriraTaczBridge implements ModInitializer {
    public static final String MOD_ID = "lorrira_tacz_bridge";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static BridgeConfig CONFIG;
    private static Method spawnSenseMethod;
    private static Constructor<?> vectorConstructor;
    private static Object soundSenseEnum;
    private static Method blockNoiseMethod;

    @Override
    public void onInitialize() {
        CONFIG = BridgeConfig.load(Path.of("config", MOD_ID + ".json"));

        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            // Skips the bridge when either switch is off or when world.field_9236 is true, so only
            // worlds with that flag false reach Zombie Awareness.
            if (!CONFIG.enabled || !CONFIG.blockBreakNoise.enabled || world.field_9236) {
                return;
            }

            bridgeBlockBreak(world, player, pos);
        });

        LOGGER.info("Lorrira TACZ Bridge {} initialized", "0.1.0");
        LOGGER.info("TACZ gunfire bridge: {} | block-break noise bridge: {}", CONFIG.taczGunfire.enabled, CONFIG.blockBreakNoise.enabled);
    }

    /**
     * Returns null until onInitialize has loaded the config.
     */
    public static BridgeConfig config() {
        return CONFIG;
    }

    public static void bridgeGunfire(Object sourceEntity, int taczDistance, Object gunId, Object gunDisplayId, String soundName, float volume, float pitch) {
        if (!CONFIG.enabled || !CONFIG.taczGunfire.enabled || sourceEntity == null) {
            return;
        }

        // Only the shoot_3p and silence_3p sound names count as gunfire; every other TACZ sound is
        // ignored.
        if (!"shoot_3p".equals(soundName) && !"silence_3p".equals(soundName)) {
            return;
        }

        // With the default threshold of 0, only sounds with a distance of 0 or less are dropped.
        if (taczDistance <= CONFIG.taczGunfire.ignoreSoundDistanceAtOrBelow) {
            return;
        }

        try {
            if (!(sourceEntity instanceof class_3222 player)) {
                if (CONFIG.debug) {
                    LOGGER.info("TACZ noise ignored: source is not a ServerPlayerEntity ({})", sourceEntity.getClass().getName());
                }
                return;
            }

            Object world = player.method_51469();
            // Example with defaults: distance 64 gives 64, a silence_3p sound scales that to
            // round(28.8) = 29, and the clamp keeps 29. Distance 300 is clamped down to 128, and
            // distance 5 up to 8.
            int strength = (int) Math.round(taczDistance * CONFIG.taczGunfire.strengthMultiplier);
            if ("silence_3p".equals(soundName)) {
                strength = (int) Math.round(strength * CONFIG.taczGunfire.suppressedMultiplier);
            }
            // If minSoundStrength exceeds maxSoundStrength, the outer max wins and the result is
            // always minSoundStrength.
            strength = Math.max(CONFIG.taczGunfire.minSoundStrength, Math.min(CONFIG.taczGunfire.maxSoundStrength, strength));
            invokeZombieAwarenessSound(world, player, strength);

            if (CONFIG.debug) {
                LOGGER.info(
                    "TACZ noise bridged: sound={}, gun={}, display={}, distance={}, strength={}, volume={}, pitch={}",
                    soundName,
                    gunId,
                    gunDisplayId,
                    taczDistance,
                    strength,
                    volume,
                    pitch
                );
            }
        } catch (Throwable throwable) {
            // Catching Throwable keeps a missing Zombie Awareness, a changed signature or an error
            // inside its method from escaping into TACZ's sound code.
            if (CONFIG.debug) {
                LOGGER.warn("Failed to bridge TACZ gunfire to Zombie Awareness", throwable);
            }
        }
    }

    // Calls ZAUtil.spawnOrBuffSenseAtPos through reflection, caching the looked-up members.
    private static void invokeZombieAwarenessSound(Object world, class_3222 sourceEntity, int strength) throws Exception {
        Class<?> zaUtil = Class.forName("com.corosus.zombieawareness.ZAUtil");
        if (spawnSenseMethod == null) {
            for (Method method : zaUtil.getMethods()) {
                // Matches by name and parameter count only, taking the first such public method;
                // the vector and enum types below are then read from its parameter types.
                if (method.getName().equals("spawnOrBuffSenseAtPos") && method.getParameterCount() == 4) {
                    spawnSenseMethod = method;
                    break;
                }
            }
        }

        if (spawnSenseMethod == null) {
            throw new NoSuchMethodException("Zombie Awareness ZAUtil.spawnOrBuffSenseAtPos");
        }

        Class<?> vectorType = spawnSenseMethod.getParameterTypes()[1];
        if (vectorConstructor == null) {
            vectorConstructor = vectorType.getConstructor(double.class, double.class, double.class);
        }

        double x = sourceEntity.method_23317();
        double y = sourceEntity.method_23318();
        double z = sourceEntity.method_23321();
        // The position is built from the player's three coordinates, in x, y, z order, using the
        // three-double constructor of parameter 1's type.
        Object vector = vectorConstructor.newInstance(x, y, z);

        if (soundSenseEnum == null) {
            Class<?> enumType = spawnSenseMethod.getParameterTypes()[2];
            if (!enumType.isEnum()) {
                throw new IllegalStateException("Unexpected Zombie Awareness sense type: " + enumType.getName());
            }
            @SuppressWarnings({"rawtypes", "unchecked"})
            Object value = Enum.valueOf(enumType.asSubclass(Enum.class), "SOUND");
            soundSenseEnum = value;
        }

        // Static call, hence the null receiver; strength is boxed to Integer for the last
        // parameter.
        spawnSenseMethod.invoke(null, world, vector, soundSenseEnum, strength);
    }

    private static void bridgeBlockBreak(class_1937 world, Object player, class_2338 pos) {
        // Clamped here on each call, so a stored chance of 0 or below still reaches Zombie
        // Awareness as 1.
        int chance = Math.max(1, CONFIG.blockBreakNoise.chance);

        try {
            Class<?> zaUtil = Class.forName("com.corosus.zombieawareness.ZAUtil");
            if (blockNoiseMethod == null) {
                for (Method method : zaUtil.getMethods()) {
                    if (method.getName().equals("handleBlockBasedEvent") && method.getParameterCount() == 4) {
                        blockNoiseMethod = method;
                        break;
                    }
                }
            }

            if (blockNoiseMethod == null) {
                throw new NoSuchMethodException("Zombie Awareness ZAUtil.handleBlockBasedEvent");
            }

            // The argument order player, world, position, chance assumes the first four-parameter
            // handleBlockBasedEvent found; nothing beyond the parameter count is checked.
            blockNoiseMethod.invoke(null, player, world, pos, chance);
            if (CONFIG.debug) {
                LOGGER.info("Block-break noise bridged at {} {} {}", pos.method_10263(), pos.method_10264(), pos.method_10260());
            }
        } catch (Throwable throwable) {
            if (CONFIG.debug) {
                LOGGER.warn("Failed to bridge block break noise to Zombie Awareness", throwable);
            }
        }
    }
}
