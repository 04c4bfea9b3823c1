// Stand-in for the Bukkit API: a player with a location, permission nodes and the block it looks at; prints and keeps what it is sent.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;

public class Player implements CommandSender {

	private final String name;
	private Location location;
	private final Set<String> permissions = new HashSet<>();
	private Block target = null;
	private final List<String> messages = new ArrayList<>();

	public Player(String name, Location location) {
		this.name = name;
		this.location = location;
	}

	public Location getLocation() {
		return this.location;
	}

	public boolean hasPermission(String node) {
		return this.permissions.contains(node);
	}

	/** Grants node, or takes it back when the player holds it; returns whether the player holds it now. */
	public boolean togglePermission(String node) {
		return this.permissions.remove(node) ? false : this.permissions.add(node);
	}

	public void lookAt(Block block) {
		this.target = block;
	}

	public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
		return this.target;
	}

	public boolean teleport(Location location, PlayerTeleportEvent.TeleportCause cause) {
		this.location = location;
		System.out.println(this.name + " teleported to " + location);
		return true;
	}

	@Override
	public void sendMessage(String message) {
		this.messages.add(message);
		System.out.println("[" + this.name + "] " + message.replaceAll("\u00a7.", ""));
	}

	public List<String> getMessages() {
		return this.messages;
	}
}
