// Stand-in for a Bukkit server: loads the plug-in that plugin.yml names, hands it commands and events, and runs a console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Host {

	private static final String USAGE = "Lines: /label [args], perm NODE, set X Y Z MATERIAL, look X Y Z, click X Y Z, hit X Y Z, step X Y Z, break X Y Z, stop";

	private final Server server;
	private final File worldFile;
	private final Map<String, Object> commands;
	private final JavaPlugin plugin;

	/** Loads the world kept in folder, then the plug-in, with its data folder plugins/NAME under folder. */
	@SuppressWarnings("unchecked")
	public Host(Server server, File folder) throws IOException, ReflectiveOperationException {
		this.server = server;
		this.worldFile = new File(folder, "world.txt");
		server.getWorld("world").load(this.worldFile);
		Map<String, Object> yml = new Yaml().load(Host.class.getClassLoader().getResourceAsStream("plugin.yml"));
		String name = (String) yml.get("name");
		this.commands = (Map<String, Object>) yml.get("commands");
		this.plugin = Class.forName((String) yml.get("main")).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
		this.plugin.init(server, new File(folder, "plugins/" + name), Logger.getLogger(name));
		this.plugin.onLoad();
		this.plugin.onEnable();
	}

	/** Runs "/label arg…" as sender; returns what the plug-in's onCommand returns, false for an unknown label. */
	public boolean dispatch(CommandSender sender, String line) {
		// Unlike a Bukkit server, this lookup ignores aliases and any permission that plugin.yml
		// sets for the command, and the label passed on is just the first word.
		String[] words = line.substring(1).trim().split(" +");
		if (!this.commands.containsKey(words[0])) {
			sender.sendMessage("Unknown command: " + words[0]);
			return false;
		}
		return this.plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	/** Hands the event to the listeners; returns whether one cancelled it. */
	private boolean call(Event event) {
		this.server.getPluginManager().callEvent(event);
		return event.isCancelled();
	}

	/** Server stop: the plug-in's onDisable, then the world is kept. */
	public void stop() throws IOException {
		this.plugin.onDisable();
		// Unlike a real server's save, this keeps only the types of non-AIR blocks, so sign lines
		// are lost across a stop.
		this.server.getWorld("world").save(this.worldFile);
	}

	private void console(Player player, String line) {
		String[] w = line.trim().split(" +");
		if (line.startsWith("/")) {
			this.dispatch(player, line);
		} else if (w.length == 2 && w[0].equals("perm")) {
			System.out.println((player.togglePermission(w[1]) ? "granted " : "took back ") + w[1]);
		} else {
			try {
				this.blockLine(player, w);
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				System.out.println(USAGE);
			}
		}
	}

	private void blockLine(Player player, String[] w) {
		if (w.length != (w[0].equals("set") ? 5 : 4)) {
			throw new IllegalArgumentException();
		}
		Block block = player.getLocation().getWorld().getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
		switch (w[0]) {
		case "set":
			block.setType(Material.valueOf(w[4]));
			break;
		case "look":
			player.lookAt(block);
			BlockState state = block.getState();
			System.out.println(block.getType() + (state instanceof Sign ? " " + Arrays.toString(((Sign) state).getLines()) : ""));
			break;
		case "click":
		case "hit":
		case "step":
			Action action = w[0].equals("click") ? Action.RIGHT_CLICK_BLOCK : w[0].equals("hit") ? Action.LEFT_CLICK_BLOCK : Action.PHYSICAL;
			if (this.call(new PlayerInteractEvent(player, action, block, Material.AIR))) {
				System.out.println(w[0] + " cancelled");
			}
			break;
		case "break":
			if (this.call(new BlockBreakEvent(block, player))) {
				System.out.println("break cancelled");
			} else {
				block.setType(Material.AIR);
				System.out.println("broken");
			}
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	/** The console: one player in world "world", lines from standard input until "stop" or its end. */
	public static void main(String[] args) throws IOException, ReflectiveOperationException {
		Server server = new Server();
		Host host = new Host(server, new File("."));
		Player player = new Player("Steve", new Location(server.getWorld("world"), 0, 64, 0));
		System.out.println(USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			host.console(player, line);
		}
		host.stop();
	}
}
