// Stand-in for the Bukkit API: the server's worlds, starting with one named "world", and its plug-in manager.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.plugin.PluginManager;

public class Server {

	private final Map<String, World> worlds = new HashMap<>();
	private final PluginManager pluginManager = new PluginManager();

	public Server() {
		this.worlds.put("world", new World("world"));
	}

	public World getWorld(String name) {
		return this.worlds.get(name);
	}

	public PluginManager getPluginManager() {
		return this.pluginManager;
	}
}
