// Stand-in for Minecraft's Monster (stand-in host, see README): hostile mobs and their spawn rule.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.server.level.ServerLevel;

public class Monster extends Mob {
	public Monster(EntityType<? extends Monster> type, Level level) {
		super(type, level);
	}

	/** Hostile mobs spawn outside peaceful, on a solid block with two free blocks above. */
	public static boolean checkMonsterSpawnRules(EntityType<? extends Monster> type, ServerLevel level, EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		return level.getDifficulty() != Difficulty.PEACEFUL
				&& !level.getBlockState(pos.below()).isAir()
				&& level.getBlockState(pos).isAir()
				&& level.getBlockState(pos.above()).isAir();
	}
}
