// Stand-in for Minecraft's LightningBolt (stand-in host, see README): strikes once, hurting and igniting what stands there.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
	private boolean visualOnly;
	private int life = 2;

	public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
		super(type, level);
	}

	public void setVisualOnly(boolean visualOnly) { this.visualOnly = visualOnly; }

	@Override
	public void tick() {
		tickCount++;
		if (tickCount == 1 && !visualOnly && level instanceof ServerLevel serverLevel) {
			// Only living entities are hit and none converted; Minecraft strikes every nearby
			// entity.
			for (Entity entity : serverLevel.getEntities(this, getBoundingBox().inflate(3.0, 3.0, 3.0), e -> e instanceof LivingEntity)) {
				entity.igniteForSeconds(8.0F);
				entity.hurtServer(serverLevel, serverLevel.damageSources().lightningBolt(), 5.0F);
			}
		}
		if (--life < 0) discard();
	}
}
