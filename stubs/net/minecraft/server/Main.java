// Stand-in for the game server: a world, a player, and a console that plays the player's shots and block breaks.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.loader.ModLoader;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class Main {
    private static final class_2960 GUN = new class_2960("tacz:rifle");
    public final class_1937 world = new class_1937(false);
    public final class_3222 player = new class_3222(world);
    private final Method sendSoundToNearby;

    public Main() throws Exception {
        sendSoundToNearby = Class.forName("com.tacz.guns.sound.SoundManager", true, ModLoader.boot())
            .getMethod("sendSoundToNearby", class_1309.class, int.class, class_2960.class, class_2960.class, String.class, float.class, float.class);
    }

    public void sound(class_1309 source, String soundName, int distance) throws ReflectiveOperationException {
        sendSoundToNearby.invoke(null, source, distance, GUN, GUN, soundName, 1.0F, 1.0F);
    }

    public void breakBlock(class_1937 world, class_2338 pos) {
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, null, null);
    }

    public static void main(String[] args) throws Exception {
        Main server = new Main();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            try {
                if (words[0].equals("shoot")) {
                    server.player.moveTo(Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
                    server.sound(server.player, words[1], Integer.parseInt(words[2]));
                } else if (words[0].equals("break")) {
                    server.breakBlock(server.world, new class_2338(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                } else {
                    throw new IllegalArgumentException(line);
                }
            } catch (RuntimeException unreadable) {
                System.out.println("usage: shoot <soundName> <distance> <x> <y> <z> | break <x> <y> <z>");
            }
        }
    }
}
