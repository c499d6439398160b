// Stand-in for Minecraft's WorldClock (stand-in host, see README): a registered clock that counts ticks.
package net.minecraft.world.clock;

public record WorldClock(String name) {
}
