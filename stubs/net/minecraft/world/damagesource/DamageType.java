// Stand-in for Minecraft's DamageType (stand-in host, see README).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
