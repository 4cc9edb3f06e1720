// Stand-in for Minecraft's LivingEntity (intermediary name).
package net.minecraft;

public class class_1309 {
}
