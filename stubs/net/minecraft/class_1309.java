// Stand-in for Minecraft's LivingEntity (intermediary name kept).
package net.minecraft;

public class class_1309 {
}
