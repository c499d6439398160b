// Stand-in for Minecraft's PrimedTnt (stand-in host, see README): a lit TNT that explodes when its fuse runs out.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
	private int fuse = 80;

	public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
		super(type, level);
	}

	public void setFuse(int fuse) { this.fuse = fuse; }

	@Override
	public void tick() {
		super.tick();
		if (--fuse <= 0) {
			discard();
			if (level instanceof ServerLevel serverLevel) serverLevel.explode(this, getX(), getY(), getZ(), 4.0F);
		}
	}
}
