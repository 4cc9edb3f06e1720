// Stand-in for Fabric API's PlayerBlockBreakEvents.
package net.fabricmc.fabric.api.event.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

public final class PlayerBlockBreakEvents {
    public static final Event AFTER = new Event();

    public interface After {
        void afterBlockBreak(class_1937 world, class_1309 player, class_2338 pos, Object state, Object blockEntity);
    }

    public static final class Event {
        private final List<After> listeners = new ArrayList<>();

        public void register(After listener) {
            listeners.add(listener);
        }

        public After invoker() {
            return (world, player, pos, state, blockEntity) -> listeners.forEach(listener -> listener.afterBlockBreak(world, player, pos, state, blockEntity));
        }
    }
}
