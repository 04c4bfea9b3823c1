// Stand-in for the Bukkit API: one block of a world, AIR until its type is set; a sign's lines stay on it.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {

	private final World world;
	private final int x;
	private final int y;
	private final int z;
	private Material type = Material.AIR;
	final String[] lines = {"", "", "", ""};

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return this.type;
	}

	public void setType(Material type) {
		this.type = type;
	}

	public Location getLocation() {
		return new Location(this.world, this.x, this.y, this.z);
	}

	public BlockState getState() {
		if (this.type == Material.SIGN_POST || this.type == Material.WALL_SIGN) {
			return new Sign(this);
		}
		return new BlockState() {};
	}
}
