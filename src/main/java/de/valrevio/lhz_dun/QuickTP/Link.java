/*
 * Holds one teleport definition (a key compared ignoring case, an optional input block, an
 * optional target block and a facing number) and converts it to and from six strings for the save
 * file. getSave writes key, input world, input "x;y;z", target world, target "x;y;z" and facing in
 * that order, and the String[] constructor reads the same order back, with empty strings standing
 * for an absent block.
 */
package de.valrevio.lhz_dun.QuickTP;

import org.bukkit.Server;
import org.bukkit.block.Block;

public class Link {
	
	private String key;
	private Block fromBlock = null;
	private Block toBlock = null;
	private int facing = 0;
	
	/**
	 * Length of the getSave array and the number of lines the loader reads per link.
	 */
	public static final int STORE_AMOUNT = 6;
	
	/**
	 * Returns this link when s equals the key ignoring case, otherwise null.
	 */
	public Object getObjectByString(String s) {
		if (key.equalsIgnoreCase(s)) {
			return this;
		}
		return null;
	}
	
	public Link(String key) {
		this.key = key;
	}

	/**
	 * Expects data in getSave order; for example "10;64;-3" is split into three ints and resolved
	 * in the world named by data[1] or data[3]. A non-numeric coordinate or facing throws
	 * NumberFormatException to the caller.
	 */
	public Link(String[] data, Server s) {
		this.key = data[0];
		if (!(data[2].equals(""))) {
			String[] loc = data[2].split(";");
			int[] locs = new int[]{new Integer(loc[0]),new Integer(loc[1]),new Integer(loc[2])};
			this.fromBlock = s.getWorld(data[1]).getBlockAt(locs[0],locs[1],locs[2]);
		}
		if (!(data[4].equals(""))) {
			String[] loc = data[4].split(";");
			int[] locs = new int[]{new Integer(loc[0]),new Integer(loc[1]),new Integer(loc[2])};
			this.toBlock = s.getWorld(data[3]).getBlockAt(locs[0],locs[1],locs[2]);
		}
		this.facing = new Integer(data[5]);
	}
	
	public int getFacing() {
		return this.facing;
	}
	
	public void setFacing(int facing) {
		this.facing = facing;
	}

	public Block getFromBlock() {
		return this.fromBlock;
	}
	
	public Block getTarget() {
		return this.toBlock;
	}
	
	public void setFrom(Block b) {
		this.fromBlock = b;
	}
	
	public void setTarget(Block b) {
		this.toBlock = b;
	}
	
	public String getKey() {
		return key;
	}
	
	public boolean keyMatch(Link l) {
		return l.getKey().equalsIgnoreCase(this.key);
	}
	
	public boolean keyMatch(String s) {
		return s.equalsIgnoreCase(this.key);
	}
	
	/**
	 * Writing empty strings for a missing block keeps all six slots filled, so the loader's
	 * fixed-count reading stays aligned.
	 */
	public String[] getSave() {
		String[] s = new String[STORE_AMOUNT];
		s[0] = this.key;
		if (this.fromBlock == null) {
			s[1] = "";
			s[2] = "";
		} else {
			s[1] = fromBlock.getLocation().getWorld().getName();
			s[2] = fromBlock.getLocation().getBlockX() + ";" + fromBlock.getLocation().getBlockY() + ";" + fromBlock.getLocation().getBlockZ();
		}
		if (this.toBlock == null) {
			s[3] = "";
			s[4] = "";
		} else {
			s[3] = toBlock.getLocation().getWorld().getName();
			s[4] = toBlock.getLocation().getBlockX() + ";" + toBlock.getLocation().getBlockY() + ";" + toBlock.getLocation().getBlockZ();
		}
		s[5] = "" + this.facing;
		return s;
	}
	
}
