// Stand-in for the Bukkit API: a copy of a sign's lines; update writes them to the block.
package org.bukkit.block;

public class Sign implements BlockState {

	private final Block block;
	private final String[] lines;

	Sign(Block block) {
		this.block = block;
		this.lines = block.lines.clone();
	}

	public String[] getLines() {
		return this.lines.clone();
	}

	public void setLine(int index, String line) {
		this.lines[index] = line;
	}

	public boolean update() {
		System.arraycopy(this.lines, 0, this.block.lines, 0, this.lines.length);
		return true;
	}
}
