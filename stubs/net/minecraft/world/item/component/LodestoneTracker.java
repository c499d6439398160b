// Stand-in for Minecraft's LodestoneTracker (stand-in host, see README): where a compass points.
package net.minecraft.world.item.component;

import java.util.Optional;

import net.minecraft.core.GlobalPos;

public record LodestoneTracker(Optional<GlobalPos> target, boolean tracked) {
}
