// Stand-in for the Bukkit API: chat colours, written as the client's colour codes.
package org.bukkit;

public enum ChatColor {
	AQUA('b'), WHITE('f'), RED('c'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + this.code;
	}
}
