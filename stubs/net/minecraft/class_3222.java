// Stand-in for Minecraft's ServerPlayerEntity (intermediary name).
package net.minecraft;

public class class_3222 extends class_1309 {
    private final class_1937 world;
    private double x;
    private double y;
    private double z;

    public class_3222(class_1937 world) {
        this.world = world;
    }

    public class_1937 method_51469() {
        return world;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public void moveTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
