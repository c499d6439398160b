// Stand-in for Minecraft's Relative (stand-in host, see README): which teleport coordinates are relative.
package net.minecraft.world.entity;

public enum Relative { X, Y, Z, Y_ROT, X_ROT, DELTA_X, DELTA_Y, DELTA_Z, ROTATE_DELTA }
