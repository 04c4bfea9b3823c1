// Stand-in for the Bukkit API: a world holds one Block for each coordinate it was asked for, and its chunks.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {

	private final String name;
	private final Map<List<Integer>, Block> blocks = new HashMap<>();
	private final Map<List<Integer>, Chunk> chunks = new HashMap<>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return this.blocks.computeIfAbsent(Arrays.asList(x, y, z), k -> new Block(this, x, y, z));
	}

	public Chunk getChunkAt(int x, int z) {
		return this.chunks.computeIfAbsent(Arrays.asList(x, z), k -> new Chunk());
	}

	/** The host keeps the world across restarts: one "x y z TYPE" line for each block that is not AIR. */
	public void save(File file) throws IOException {
		List<String> lines = new ArrayList<>();
		this.blocks.forEach((xyz, block) -> {
			if (block.getType() != Material.AIR) {
				lines.add(xyz.get(0) + " " + xyz.get(1) + " " + xyz.get(2) + " " + block.getType());
			}
		});
		Files.write(file.toPath(), lines);
	}

	public void load(File file) throws IOException {
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath())) {
				String[] w = line.split(" ");
				this.getBlockAt(Integer.parseInt(w[0]), Integer.parseInt(w[1]), Integer.parseInt(w[2])).setType(Material.valueOf(w[3]));
			}
		}
	}
}
