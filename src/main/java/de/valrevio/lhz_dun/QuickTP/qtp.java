/*
 * Lets players bind a named teleport to an input block (button, lever, sign, plate, chest, trap
 * door) and a target block, then teleports anyone who uses the input to the target. The links list
 * is filled by load during onEnable and written by save on disable or /qtp save. onCommand edits
 * it, and the inner listener reads it on interact and block-break events. onLoad sets the save
 * file that load and save rely on, and tpTo adds the shared offset read from that same file.
 */
package de.valrevio.lhz_dun.QuickTP;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class qtp extends JavaPlugin {

	/**
	 * Kept in creation or load order. Lookups return the first key match ignoring case, and create
	 * refuses duplicate keys.
	 */
	private ArrayList<Link> links; //qtp core, managing every teleport

	/**
	 * Block types accepted as a link input; any other block given to /qtp add becomes the target
	 * instead.
	 */
	private final Material[] inputs = new Material[] {
			Material.STONE_BUTTON, Material.LEVER, Material.WALL_SIGN, Material.SIGN_POST,
			Material.WOOD_PLATE, Material.STONE_PLATE, Material.CHEST, Material.TRAP_DOOR
	};

	private File stored; //general save
	/**
	 * Added to the target location on every teleport. It is read from the third line of the save
	 * file and reset to 0,1,0 when loading fails.
	 */
	private byte[] offset = new byte[3];

	//bukkit methods

	public void onLoad() {
		try {
			this.getDataFolder().mkdirs();
			// teleports.yml inside the plugin data folder; createNewFile leaves an existing file
			// untouched.
			stored = new File(this.getDataFolder()+"/teleports.yml");
			stored.createNewFile();
		} catch (IOException ex) {
			this.getLogger().severe("Creating save folder failed!");
		}
	}

	public void onEnable() {
		this.getServer().getPluginManager().registerEvents(new LinkListener(),this);
		// load creates the links list that every helper, command and listener dereferences.
		this.load();
	}

	public void onDisable() {
		this.save();
	}

	//helper methods

	private int listContainsByString(String s) { //link.getKey()
		if (this.links.isEmpty()) {
			return -1;
		}
		for (int i=0; i<this.links.size(); i++) {
			if (this.links.get(i).keyMatch(s)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Compares only input blocks with Block.equals and skips links that have no input.
	 */
	private int listContainsByButton(Block b) {
		if (this.links.isEmpty()) {
			return -1;
		}
		for (int i=0; i<this.links.size(); i++) {
			if ((this.links.get(i).getFromBlock()!=null)&&(this.links.get(i).getFromBlock().equals(b))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * True when b is the input or the target of any link; preventTPDestruction uses it.
	 */
	private boolean BlockInSystem(Block b) {
		if (this.links.isEmpty()) {
			return false;
		}
		for (Link l : this.links) {
			if ((l.getFromBlock()!=null)&&(l.getFromBlock().equals(b)) || ((l.getTarget()!=null)&&(l.getTarget().equals(b)))) {
				return true;
			}
		}
		return false;
	}

	private String allowedInput() {
		String s = "Material for use as input: ";
		for (int i=0; i<this.inputs.length; i++) {
			s+=this.inputs[i].name()+", ";
		}
		// Cuts the trailing ", " left by the loop.
		return s.substring(0, s.length()-2);
	}

	private boolean materialAllowed(Material m) {
		for (int i=0; i<this.inputs.length; i++) {
			if (this.inputs[i].equals(m)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The first entry is a header and the last a count, so the count is size minus one; with two
	 * matches the list holds header plus two entries and reports 2. The filter is a case-sensitive
	 * substring test, and an empty filter matches every key.
	 */
	private String[] listList(String filter) {
		ArrayList<String> s = new ArrayList<String>();
		if (!filter.equals("")) {
			s.add("Links in this list matching <"+ChatColor.AQUA+filter+ChatColor.WHITE+">: ");
		} else {
			s.add("Links in this list: ");
		}
		for (int i=1; i<=links.size(); i++) {
			if (links.get(i-1).getKey().contains(filter)) {
				String temp = ChatColor.AQUA
						+links.get(i-1).getKey()
						+ChatColor.WHITE;
				if (links.get(i-1).getFromBlock()==null) {
					temp+=", no input, ";
				} else {
					temp+=", in: "
							+links.get(i-1).getFromBlock().getType().name()
							+", ";
				}
				if (links.get(i-1).getTarget()==null) {
					temp+="no target.";
				} else {
					temp+="out: "
							+links.get(i-1).getTarget().getType().name()
							+".";
				}
				s.add(temp);
			}
		}
		s.add(ChatColor.AQUA+""+(s.size()-1)+ChatColor.WHITE+" entries found!");
		String[] a = new String[s.size()];
		s.toArray(a);
		return a;
	}

	//command + related stuff

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		if (cmd.getName().equalsIgnoreCase("qtp")) {
			// Returning false for non-player senders lets Bukkit show the usage text. A known
			// subcommand given too few arguments, such as "create" alone, falls through to help.
			if (!(sender instanceof Player)) {
				return false;
			}
			Player pl = (Player) sender;
			if (args.length==0) {
				this.qtphelp(pl);
			} else if (args[0].equalsIgnoreCase("create") && args.length>1) {
				if (!pl.hasPermission("quicktp.create")) {
					pl.sendMessage(ChatColor.RED + "You do not haver permission!");
					return true;
				}
				// Keys are compared ignoring case, so "Home" blocks a later "home".
				if (this.listContainsByString(args[1])!=-1) {
					pl.sendMessage("Teleport with this Key already exists!");
				} else {
					this.links.add(new Link(args[1]));
					pl.sendMessage(new String[]{
							"Teleport <"+ChatColor.AQUA+args[1]+ChatColor.WHITE+"> initialized.",
					"Add an input and a Target Block to proceed."});
				}
			} else if (args[0].equalsIgnoreCase("face") && args.length>2) {
				if (!pl.hasPermission("quicktp.create")) {
					pl.sendMessage(ChatColor.RED + "You do not haver permission!");
					return true;
				}
				int num = this.listContainsByString(args[1]);
				if (num==-1) {
					pl.sendMessage("This Link does not exist!");
					return true;
				}
				int facing;
				try {
					// Non-numeric text throws here and is reported; the 0–3 range is checked
					// separately below.
					facing = new Integer(args[2]);
				} catch (Exception e) {
					pl.sendMessage("Use /qtp face <name> <direction>, with <direction> being a number between 0 and 3!");
					return true;
				}
				if ((facing>3)||(facing<0)) {
					pl.sendMessage("Number for <direction> out of bounds! (Allowed 0-3)");
					return true;
				}
				this.links.get(num).setFacing(facing);
				pl.sendMessage("Facing set.");
			} else if (args[0].equalsIgnoreCase("add") && args.length>1) {
				if (!pl.hasPermission("quicktp.create")) {
					pl.sendMessage(ChatColor.RED + "You do not haver permission!");
					return true;
				}
				String name = args[1];
				int num = this.listContainsByString(name);
				if (num<0) {
					pl.sendMessage("Please create this Teleport first (/qtp create <name>)!");
					return true;
				}
				// Looks up to 10 blocks along the player's line of sight.
				Block b = pl.getTargetBlock(null,10);
				if (b==null) {
					pl.sendMessage("There was an error finding a target block!");
					return true;
				}
				Material m = b.getType();
				// The block's type alone decides which end is set: allowed types become the input,
				// anything else the target.
				if (this.materialAllowed(m)) {
					// Also finds the same link when its own input is re-added, so that is rejected
					// too.
					int exists = this.listContainsByButton(b);
					if (exists!=-1) {
						pl.sendMessage("This button is already in use for <"+ChatColor.AQUA+this.links.get(exists).getKey()+ChatColor.WHITE+">! Please use another one!");
						return true;
					}
					this.links.get(num).setFrom(b);
					// Writes the second sign line (index 1); update pushes the changed state back
					// to the world.
					if (m==Material.SIGN_POST) {
						Sign s = (Sign) b.getState();
						s.setLine(1, "Click to teleport!");
						s.update();
					}
					if (this.links.get(num).getTarget()!=null) {
						pl.sendMessage("Input Link <"+ChatColor.AQUA+args[1]+ChatColor.WHITE+"> added! Teleport online!");
					} else {
						pl.sendMessage("Input Link <"+ChatColor.AQUA+args[1]+ChatColor.WHITE+"> added! Add a Target Block to finish.");
					}
				} else {
					this.links.get(num).setTarget(b);
					if (this.links.get(num).getFromBlock()!=null) {
						pl.sendMessage("Target Link <"+ChatColor.AQUA+args[1]+ChatColor.WHITE+"> added! Teleport online!");
					} else {
						pl.sendMessage("Target Link <"+ChatColor.AQUA+args[1]+ChatColor.WHITE+"> added! Add an input to finish.");
					}
				}
			} else if (args[0].equalsIgnoreCase("remove") && args.length>1) {
				if (!pl.hasPermission("quicktp.remove")) {
					pl.sendMessage(ChatColor.RED + "You do not haver permission!");
					return true;
				}
				String s = args[1];
				int i = this.listContainsByString(s);
				if (i==-1) {
					pl.sendMessage("Key <"+ChatColor.AQUA+s+ChatColor.WHITE+"> not found!");
					return true;
				} else {
					// Removing by index shifts later links down one place.
					this.links.remove(i);
					pl.sendMessage("Teleport <"+ChatColor.AQUA+s+ChatColor.WHITE+"> removed!");
				}
			} else if (args[0].equalsIgnoreCase("list")) {
				if (!pl.hasPermission("quicktp.list")) {
					pl.sendMessage(ChatColor.RED + "You do not haver permission!");
					return true;
				}
				if (args.length>1) {
					pl.sendMessage(this.listList(args[1]));
				} else {
					pl.sendMessage(this.listList(""));
				}
			} else if (args[0].equalsIgnoreCase("input")) {
				if (!pl.hasPermission("quicktp.create")) {
					pl.sendMessage(ChatColor.RED + "You do not haver permission!");
					return true;
				}
				pl.sendMessage(this.allowedInput());
			} else if (args[0].equalsIgnoreCase("save")) {
				if (!pl.hasPermission("quicktp.save")) {
					pl.sendMessage(ChatColor.RED + "You do not haver permission!");
					return true;
				}
				if (!this.save()) {
					pl.sendMessage(ChatColor.RED + "Saving qtp data failed!");
					return true;
				}
				pl.sendMessage(ChatColor.AQUA+""+this.links.size()+ChatColor.WHITE+" entries saved!");
			} else if (args[0].equalsIgnoreCase("reload")) {
				if (!pl.hasPermission("quicktp.reload")) {
					pl.sendMessage(ChatColor.RED + "You do not haver permission!");
					return true;
				}
				// load replaces the list from disk, discarding changes not yet saved.
				this.load();
				pl.sendMessage(ChatColor.AQUA+""+links.size()+ChatColor.WHITE+" entries loaded!");
			} else if (args[0].equalsIgnoreCase("goto")) {
				if (!pl.hasPermission("quicktp.goto")) {
					pl.sendMessage(ChatColor.RED + "You do not haver permission!");
					return true;
				}
				if (args.length>1) {
					int i = this.listContainsByString(args[1]);
					if (i<0) {
						pl.sendMessage("This Link does not exist!");
						return true;
					}
					if (this.links.get(i).getFromBlock()==null) {
						pl.sendMessage("No input specified to go to!");
						return true;
					}
					// tpTo applies the offset, so the player lands relative to the input block.
					this.tpTo(pl, this.links.get(i).getFromBlock().getLocation());
				}
			} else {
				this.qtphelp(pl);
			}
			return true;
		}
		return false;
	}

	public void qtphelp(Player pl) {
		pl.sendMessage(new String[]{
				ChatColor.YELLOW+"qtp usage:",
				ChatColor.YELLOW+"/qtp create <name>"+ChatColor.WHITE+": Create an empty teleport",
				ChatColor.YELLOW+"/qtp add <name>"+ChatColor.WHITE+": adds the target block to teleport <name>.",
				ChatColor.YELLOW+"/qtp remove <name>"+ChatColor.WHITE+": Removes the teleport <name>",
				"[NYI]"+ChatColor.YELLOW+"/qtp face <name> <direction>",
				ChatColor.YELLOW+"/qtp list [filter]"+ChatColor.WHITE+": lists all teleports [<name> matching filter]",
				ChatColor.YELLOW+"/qtp input"+ChatColor.WHITE+": Lists all materials available as input.",
				ChatColor.YELLOW+"/qtp goto <name>"+ChatColor.WHITE+": Teleports you to the input block of <name>",
				ChatColor.YELLOW+"/qtp save"+ChatColor.WHITE+": Saves the current data of qtp",
				ChatColor.YELLOW+"/qtp reload"+ChatColor.WHITE+": Reloads all qtp data"
		});
	}

	//save loading management

	public boolean save() {
		// Layout: two comment lines, "Offset: x,y,z", then for each link a "!new teleport" line
		// followed by its STORE_AMOUNT getSave lines, and finally "!end teleports". Any exception
		// is logged and reported as false.
		this.getLogger().info("saving qtp data.");
		try (BufferedWriter w = new BufferedWriter(new FileWriter(this.stored))) {
			w.write("//DO ONLY MODIFY OFFSET!");
			w.newLine();
			w.write("//Offset marks the teleport distance (x,y,z) to the target block.");
			w.newLine();
			w.write("Offset: "+offset[0]+","+offset[1]+","+offset[2]);
			w.newLine();
			for (Link l : this.links) {
				w.write("!new teleport");
				w.newLine();
				String[] s = l.getSave();
				for (int i=0; i<s.length; i++) {
					w.write(s[i]);
					w.newLine();
				}
			}
			w.write("!end teleports");
		} catch (Exception e) {
			this.getLogger().warning("Saving qtp data failed!");
			return false;
		}
		this.getLogger().info(this.links.size()+" entries saved!");
		return true;
	}

	public void load() {
		try (BufferedReader in = new BufferedReader(new FileReader(this.stored))) {
			// Skips the two comment lines that save writes first.
			in.readLine();
			in.readLine();
			// Strips the label and spaces before splitting; each value is narrowed to a byte, so
			// 300 would become 44.
			String[] so = in.readLine().replace("Offset:", "").replaceAll(" ","").split(",");
			offset[0] = new Integer(so[0]).byteValue();
			offset[1] = new Integer(so[1]).byteValue();
			offset[2] = new Integer(so[2]).byteValue();
			String marker = in.readLine();
			this.links = new ArrayList<Link>();
			// Reads six-line records while the marker is "!new teleport"; "!end teleports" or any
			// other line stops the loop.
			while(marker.equals("!new teleport")) {
				String[] data = new String[Link.STORE_AMOUNT];
				for (int i=0; i<data.length; i++) {
					data[i] = in.readLine();
				}
				this.links.add(new Link(data,this.getServer()));
				marker = in.readLine();
			}
		} catch (Exception e) {
			this.getLogger().warning("Loading qtp data failed! Using empty setup...");
			this.links = new ArrayList<Link>();
			this.offset = new byte[] {0,1,0};
		}
		this.getLogger().info(this.links.size()+" entries loaded!");
	}

	//listeners

	private class LinkListener implements Listener {

		@EventHandler
		public void buttonclick(PlayerInteractEvent evt) {
			if (evt.getPlayer().hasPermission("quicktp.use")) {
				if (evt.getClickedBlock()==null) {
					return;
				}
				if (evt.getMaterial()==null) {
					return;
				}
				Material m = evt.getClickedBlock().getType();
				if (!materialAllowed(m)) {
					return; //Block not of the right type
				}
				Block b = evt.getClickedBlock();
				Player pl = evt.getPlayer();
				int i = listContainsByButton(b);
				if (i<0) {
					return;
				}
				if (wrongAction(evt,b.getType())) {
					return;
				}
				//Proceed as it is a valid call for qtp!
				if (links.get(i).getTarget()==null) {
					pl.sendMessage("No target found...");
					return;
				}
				evt.setCancelled(true);
				tpTo(pl,links.get(i).getTarget().getLocation());
			}
		}

		@EventHandler
		public void preventTPDestruction(BlockBreakEvent evt) {
			if (BlockInSystem(evt.getBlock())) {
				evt.getPlayer().sendMessage("This block is part of the "+ChatColor.AQUA+"qtp"+ChatColor.WHITE+"-plugin!");
				evt.setCancelled(true);
			}
		}

	}

	/**
	 * Returns true to reject: right-click is accepted for non-plate inputs, PHYSICAL (stepping)
	 * only for plates, and every other action, such as left clicks or clicks in air, is rejected.
	 */
	private boolean wrongAction(PlayerInteractEvent e, Material m) {
		if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
			if (m.equals(Material.WOOD_PLATE)||m.equals(Material.STONE_PLATE)) {
				return true; // Plates are physical switches and must not be clicked.
			} else {
				return false;
			}
		} else if (e.getAction().equals(Action.PHYSICAL)) {
			if (m.equals(Material.WOOD_PLATE)||m.equals(Material.STONE_PLATE)) {
				return false; // we only allow plate events
			} else {
				return true;
			}
		} else {
			return true; // any other trigger is invalid
		}
	}

	/**
	 * Loads the target chunk first if needed. Location.add changes l in place and returns it; a
	 * target at 10,64,5 with offset 0,1,0 sends the player to 10,65,5.
	 */
	private void tpTo(Player p, Location l) {
		if (!l.getChunk().isLoaded()) {
			l.getChunk().load();
		}
		p.teleport(l.add(offset[0], offset[1], offset[2]), PlayerTeleportEvent.TeleportCause.PLUGIN);
		p.sendMessage("Teleported!");
	}

}
