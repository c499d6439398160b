// Stand-in for Minecraft's FoodData (stand-in host, see README): food level, saturation and exhaustion.
package net.minecraft.world.food;

public class FoodData {
	private int foodLevel = 20;
	private float saturationLevel = 5.0F;
	private float exhaustionLevel;

	public int getFoodLevel() { return foodLevel; }
	public void setFoodLevel(int level) { foodLevel = Math.max(0, Math.min(20, level)); }
	public float getSaturationLevel() { return saturationLevel; }
	public void setSaturation(float saturation) { saturationLevel = saturation; }
	public float getExhaustionLevel() { return exhaustionLevel; }
	public boolean needsFood() { return foodLevel < 20; }

	public void eat(int food, float saturation) {
		foodLevel = Math.min(20, foodLevel + food);
		saturationLevel = Math.min(foodLevel, saturationLevel + food * saturation * 2.0F);
	}

	/** Exhaustion adds up to 40; every 4 takes one point of saturation, or of food when saturation is gone. */
	public void addExhaustion(float amount) {
		exhaustionLevel = Math.min(exhaustionLevel + amount, 40.0F);
		while (exhaustionLevel >= 4.0F) {
			exhaustionLevel -= 4.0F;
			if (saturationLevel > 0.0F) saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
			else foodLevel = Math.max(foodLevel - 1, 0);
		}
	}
}
