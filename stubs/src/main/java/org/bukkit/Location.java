// Stand-in for the Bukkit API: a position in a world.
package org.bukkit;

public class Location {

	private final World world;
	private int x;
	private int y;
	private int z;

	public Location(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return this.world;
	}

	public int getBlockX() {
		return this.x;
	}

	public int getBlockY() {
		return this.y;
	}

	public int getBlockZ() {
		return this.z;
	}

	/** Moves this location and returns it. */
	public Location add(int x, int y, int z) {
		this.x += x;
		this.y += y;
		this.z += z;
		return this;
	}

	public Chunk getChunk() {
		return this.world.getChunkAt(this.x >> 4, this.z >> 4);
	}

	@Override
	public String toString() {
		return this.x + "," + this.y + "," + this.z;
	}
}
