/*
 * Hooks the start of TACZ's SoundManager.sendSoundToNearby and hands every argument to
 * LorriraTaczBridge.bridgeGunfire without cancelling, so TACZ still sends its sound normally.
 */
package ru.lorrira.taczbridge.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.lorrira.taczbridge.LorriraTaczBridge;

@Pseudo
@Mixin(targets = "com.tacz.guns.sound.SoundManager")
public final class TaczSoundManagerMixin {
    @Inject(
        method = "sendSoundToNearby(Lnet/minecraft/entity/LivingEntity;ILnet/minecraft/util/Identifier;Lnet/minecraft/util/Identifier;Ljava/lang/String;FF)V",
        at = @At("HEAD"),
        require = 1
    )
    private static void lorrira$onTaczSound(
        class_1309 sourceEntity,
        int distance,
        class_2960 gunId,
        class_2960 gunDisplayId,
        String soundName,
        float volume,
        float pitch,
        CallbackInfo callbackInfo
    ) {
        LorriraTaczBridge.bridgeGunfire(sourceEntity, distance, gunId, gunDisplayId, soundName, volume, pitch);
    }
}
