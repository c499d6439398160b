// Stand-in for Minecraft's Fireworks (stand-in host, see README): a rocket's flight and explosions.
package net.minecraft.world.item.component;

import java.util.List;

public record Fireworks(int flightDuration, List<FireworkExplosion> explosions) {
}
