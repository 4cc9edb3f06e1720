/*
 * Holds the bridge settings and reads them from a pretty-printed JSON file with Gson. A default
 * file is written only when none exists. Any read, parse or write failure yields a fresh default
 * instance, so load never throws and never returns null.
 */
package ru.lorrira.taczbridge;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

public final class BridgeConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public boolean enabled = true;
    public TaczGunfire taczGunfire = new TaczGunfire();
    public BlockBreakNoise blockBreakNoise = new BlockBreakNoise();
    public boolean debug = false;

    public static final class TaczGunfire {
        public boolean enabled = true;
        public int maxSoundStrength = 128;
        public double strengthMultiplier = 1.0D;
        public double suppressedMultiplier = 0.45D;
        public int minSoundStrength = 8;

        /**
         * TACZ sounds with a distance at or below this value are not bridged.
         */
        public int ignoreSoundDistanceAtOrBelow = 0;
    }

    public static final class BlockBreakNoise {
        public boolean enabled = true;
        /**
         * Passed to Zombie Awareness as the block-break chance; values below 1 are raised to 1
         * before use, so 0 or -5 both become 1.
         */
        public int chance = 1;
    }

    public static BridgeConfig load(Path path) {
        try {
            Files.createDirectories(path.getParent());
            if (Files.notExists(path)) {
                BridgeConfig defaults = new BridgeConfig();
                try (Writer writer = Files.newBufferedWriter(path)) {
                    GSON.toJson(defaults, writer);
                }
                return defaults;
            }

            try (Reader reader = Files.newBufferedReader(path)) {
                // Gson builds the object through the no-argument constructor, so keys missing from
                // the file keep the defaults declared above. An empty file parses to null and
                // falls back to defaults.
                BridgeConfig loaded = GSON.fromJson(reader, BridgeConfig.class);
                return loaded != null ? loaded : new BridgeConfig();
            }
        } catch (IOException | RuntimeException ignored) {
            return new BridgeConfig();
        }
    }
}
