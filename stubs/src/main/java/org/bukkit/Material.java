// Stand-in for the Bukkit API: the block types that the plug-in and the console use.
package org.bukkit;

public enum Material {
	AIR, STONE, STONE_BUTTON, LEVER, WALL_SIGN, SIGN_POST, WOOD_PLATE, STONE_PLATE, CHEST, TRAP_DOOR
}
