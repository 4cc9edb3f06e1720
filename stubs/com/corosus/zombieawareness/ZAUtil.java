// Stand-in for the noise mod's ZAUtil: spawns a sense at a place, or, where one is there, keeps the higher strength.
package com.corosus.zombieawareness;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;

public final class ZAUtil {
    public static final int BLOCK_BREAK_STRENGTH = 16;
    public static final Map<Spot, Integer> SENSES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    public enum Sense { SOUND }

    public record Spot(class_1937 world, class_243 pos, Sense type) {
    }

    public static void spawnOrBuffSenseAtPos(class_1937 world, class_243 pos, Sense type, int strength) {
        int kept = SENSES.merge(new Spot(world, pos, type), strength, Math::max);
        System.out.println("[zombieawareness] " + type + " sense at " + pos.x() + " " + pos.y() + " " + pos.z() + ": strength " + kept);
    }

    /** One chance in {@code chance} that the break is heard, as a sound sense at the block. */
    public static void handleBlockBasedEvent(class_1309 player, class_1937 world, class_2338 pos, int chance) {
        if (RANDOM.nextInt(chance) == 0) {
            spawnOrBuffSenseAtPos(world, new class_243(pos.method_10263(), pos.method_10264(), pos.method_10260()), Sense.SOUND, BLOCK_BREAK_STRENGTH);
        }
    }
}
