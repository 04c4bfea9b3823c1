// Stand-in for the Bukkit API: a player clicks or steps on a block, with a material in hand (AIR for none).
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;

public class PlayerInteractEvent extends Event {

	private final Action action;
	private final Block clicked;
	private final Material inHand;

	public PlayerInteractEvent(Player player, Action action, Block clicked, Material inHand) {
		super(player);
		this.action = action;
		this.clicked = clicked;
		this.inHand = inHand;
	}

	public Action getAction() {
		return this.action;
	}

	public Block getClickedBlock() {
		return this.clicked;
	}

	public Material getMaterial() {
		return this.inHand;
	}
}
