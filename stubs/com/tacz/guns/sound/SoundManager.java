// Stand-in for the guns mod's SoundManager: sends a gun's sound to the players nearby, here by printing it.
package com.tacz.guns.sound;

import net.minecraft.class_1309;
import net.minecraft.class_2960;

public final class SoundManager {
    public static void sendSoundToNearby(class_1309 entity, int distance, class_2960 gunId, class_2960 gunDisplayId, String soundName, float volume, float pitch) {
        System.out.println("[guns] " + soundName + " of " + gunId + " sent to players within " + distance + " blocks");
    }
}
