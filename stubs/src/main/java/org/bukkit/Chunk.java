// Stand-in for the Bukkit API: a chunk, unloaded until something loads it.
package org.bukkit;

public class Chunk {

	private boolean loaded = false;

	public boolean isLoaded() {
		return this.loaded;
	}

	public void load() {
		this.loaded = true;
	}
}
