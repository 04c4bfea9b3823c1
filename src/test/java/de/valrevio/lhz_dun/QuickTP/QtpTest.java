/*
 * Runs the QuickTP plug-in end to end: each test gets a new Server and Host over a JUnit temporary
 * folder and a player holding the create, remove, list, save, reload, goto and use nodes, then
 * drives the plug-in with slash commands through Host.dispatch and with block events through the
 * server's PluginManager. Results are read from the player's messages, the player's location,
 * whether an event was cancelled, and teleports.yml in the plug-in's data folder. The helpers
 * build on each other: block types a block at x,64,0, add aims the player's look at a block before
 * /qtp add, and run returns only what that one command sent.
 */
package de.valrevio.lhz_dun.QuickTP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Host;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The plug-in as the stand-in server loads it from plugin.yml, driven by commands and events. */
public class QtpTest {

	/**
	 * The folder's root serves as the Host's folder, so world.txt and plugins/QuickTP live here,
	 * and JUnit deletes both after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Server server;
	private Host host;
	private Player player;
	/**
	 * The path holds only while plugin.yml names the plug-in QuickTP, since Host builds the data
	 * folder as plugins/NAME.
	 */
	private Path saved;

	/** A server start; after host.stop() the world stays and the plug-in is loaded anew. */
	@Before
	public void start() throws Exception {
		// Also called again in the middle of a test as a restart: a new Server reloads the blocks
		// that host.stop() wrote to world.txt, and a new player replaces the old one at 0,64,0.
		this.server = new Server();
		this.host = new Host(this.server, this.folder.getRoot());
		this.saved = this.folder.getRoot().toPath().resolve("plugins/QuickTP/teleports.yml");
		// The node names here must match the strings in eachCommandNeedsItsNodeAndAPlayer, which
		// blanks one of them out with replace.
		this.player = this.newPlayer("create remove list save reload goto use");
	}

	private Player newPlayer(String nodes) {
		Player p = new Player("tester", new Location(this.server.getWorld("world"), 0, 64, 0));
		// togglePermission flips a node, so a name listed twice would end up taken back; "none"
		// just grants a node the plug-in never asks for.
		for (String node : nodes.split(" ")) {
			p.togglePermission("quicktp." + node);
		}
		return p;
	}

	/** Runs the command as the player; returns the messages it was sent, one per line, without colour codes. */
	private String run(String command) {
		// Remembering the count first leaves out earlier messages: with 3 already kept and 2 sent
		// by the command, subList(3, 5) holds just the new two.
		int from = this.player.getMessages().size();
		this.host.dispatch(this.player, command);
		// The pattern drops each section sign and the character after it, which is how ChatColor
		// writes a colour.
		return String.join("\n", this.player.getMessages().subList(from, this.player.getMessages().size())).replaceAll("\u00a7.", "");
	}

	private Block block(int x, Material type) {
		// The world hands back the same Block for the same coordinates, so calling this on an
		// existing block just retypes it and reads its current state.
		Block b = this.server.getWorld("world").getBlockAt(x, 64, 0);
		b.setType(type);
		return b;
	}

	private String add(String name, Block b) {
		// The player's getTargetBlock returns what lookAt set, so a null block makes /qtp add find
		// no target.
		this.player.lookAt(b);
		return this.run("/qtp add " + name);
	}

	/**
	 * Returning the event lets a caller check isCancelled after every listener has run.
	 */
	private <E extends Event> E call(E event) {
		this.server.getPluginManager().callEvent(event);
		return event;
	}

	private PlayerInteractEvent use(Player p, int x, Action action) {
		// Material.AIR means an empty hand.
		return this.call(new PlayerInteractEvent(p, action, this.server.getWorld("world").getBlockAt(x, 64, 0), Material.AIR));
	}

	private String at() {
		// Location prints as "x,y,z", so tests compare coordinates as text.
		return this.player.getLocation().toString();
	}

	@Test
	public void aNewFileIsMadeAndAStopSavesTheLinksForTheNextStart() throws Exception {
		// Only starting the server has run, so loading alone writes the file.
		assertTrue(Files.exists(this.saved));
		this.run("/qtp create home");
		this.add("home", this.block(1, Material.STONE_BUTTON));
		this.add("home", this.block(10, Material.STONE));
		this.run("/qtp face home 2");
		this.host.stop();
		String file = new String(Files.readAllBytes(this.saved));
		// The tail is the offset, then the link's name, the input's world and x;y;z, the target's
		// world and x;y;z, the facing of 2 and the end marker.
		assertTrue(file, file.endsWith("Offset: 0,1,0\n!new teleport\nhome\nworld\n1;64;0\nworld\n10;64;0\n2\n!end teleports"));
		// The edited offset is applied to targets: 10,64,0 plus 2,0,-1 gives 12,64,-1, as checked
		// below.
		Files.write(this.saved, file.replace("Offset: 0,1,0", "Offset: 2,0,-1").getBytes());
		this.start();
		assertEquals("Links in this list: \nhome, in: STONE_BUTTON, out: STONE.\n1 entries found!", this.run("/qtp list"));
		assertTrue(this.use(this.player, 1, Action.RIGHT_CLICK_BLOCK).isCancelled());
		assertEquals("12,64,-1", this.at());
		this.host.stop();
		// The stop writes the offset back just as it was read, not the default.
		assertTrue(new String(Files.readAllBytes(this.saved)).contains("Offset: 2,0,-1\n!new teleport\nhome\nworld\n1;64;0\nworld\n10;64;0\n2\n"));
	}

	@Test
	public void noOrAnUnknownSubCommandGivesTheHelp() {
		assertTrue(this.run("/qtp").startsWith("qtp usage:\n/qtp create <name>"));
		// An unknown word and a create with no name both print the same help text.
		assertEquals(this.run("/qtp"), this.run("/qtp fly"));
		assertEquals(this.run("/qtp"), this.run("/qtp create"));
	}

	@Test
	public void createRefusesANameThatExistsInAnyCase() {
		assertEquals("Teleport <home> initialized.\nAdd an input and a Target Block to proceed.", this.run("/qtp create home"));
		// HOME clashes with home, so names are compared regardless of case.
		assertEquals("Teleport with this Key already exists!", this.run("/qtp create HOME"));
	}

	@Test
	public void addTakesAnInputTypeAsInputAndAnyOtherAsTarget() {
		this.run("/qtp create home");
		assertEquals("Target Link <home> added! Add an input to finish.", this.add("home", this.block(10, Material.STONE)));
		// The reply echoes the name as typed while the link found is home.
		assertEquals("Input Link <HOME> added! Teleport online!", this.add("HOME", this.block(1, Material.LEVER)));
		this.run("/qtp create sign");
		assertEquals("Input Link <sign> added! Add a Target Block to finish.", this.add("sign", this.block(2, Material.SIGN_POST)));
		assertEquals("Click to teleport!", ((Sign) this.block(2, Material.SIGN_POST).getState()).getLines()[1]);
		this.add("sign", this.block(3, Material.WALL_SIGN));
		assertEquals("No label for a wall sign", "", ((Sign) this.block(3, Material.WALL_SIGN).getState()).getLines()[1]);
	}

	@Test
	public void addRefusesAUsedInputAnUnknownLinkAndNoBlock() {
		this.run("/qtp create home");
		this.add("home", this.block(1, Material.CHEST));
		this.run("/qtp create other");
		assertEquals("This button is already in use for <home>! Please use another one!", this.add("other", this.block(1, Material.CHEST)));
		assertEquals("Please create this Teleport first (/qtp create <name>)!", this.add("nothing", this.block(1, Material.CHEST)));
		assertEquals("There was an error finding a target block!", this.add("other", null));
		// Refused adds leave other with no input and no target, and list prints links in the order
		// they were made.
		assertEquals("Links in this list: \nhome, in: CHEST, no target.\nother, no input, no target.\n2 entries found!", this.run("/qtp list"));
	}

	@Test
	public void faceTakesANumberFromZeroToThreeForAKnownLink() {
		this.run("/qtp create home");
		assertEquals("Facing set.", this.run("/qtp face home 3"));
		assertEquals("Number for <direction> out of bounds! (Allowed 0-3)", this.run("/qtp face home 4"));
		assertEquals("Number for <direction> out of bounds! (Allowed 0-3)", this.run("/qtp face home -1"));
		assertEquals("Use /qtp face <name> <direction>, with <direction> being a number between 0 and 3!", this.run("/qtp face home east"));
		assertEquals("This Link does not exist!", this.run("/qtp face nothing 1"));
	}

	@Test
	public void breakingAnInputOrTargetIsCancelledForEveryPlayerUntilTheLinkIsRemoved() {
		// The guest holds only quicktp.none, so the break guard does not depend on permissions;
		// get(1) is its second message, from the second cancelled break.
		Player guest = this.newPlayer("none");
		this.run("/qtp create home");
		this.add("home", this.block(1, Material.STONE_BUTTON));
		this.add("home", this.block(10, Material.STONE));
		assertTrue(this.call(new BlockBreakEvent(this.block(1, Material.STONE_BUTTON), guest)).isCancelled());
		assertTrue(this.call(new BlockBreakEvent(this.block(10, Material.STONE), guest)).isCancelled());
		assertEquals("This block is part of the qtp-plugin!", guest.getMessages().get(1).replaceAll("\u00a7.", ""));
		assertFalse(this.call(new BlockBreakEvent(this.block(11, Material.STONE), guest)).isCancelled());
		// remove HOME deletes home and echoes the key as typed, so the later remove home finds
		// nothing.
		assertEquals("Teleport <HOME> removed!", this.run("/qtp remove HOME"));
		assertFalse(this.call(new BlockBreakEvent(this.block(1, Material.STONE_BUTTON), guest)).isCancelled());
		assertEquals("Key <home> not found!", this.run("/qtp remove home"));
	}

	@Test
	public void listFiltersCaseSensitivelyAndCountsTheMatchesAndInputNamesTheTypes() {
		this.run("/qtp create Home");
		this.run("/qtp create home2");
		// Home is not matched by "home" while home2 is, so this filter is case-sensitive, unlike
		// create and remove.
		assertEquals("Links in this list matching <home>: \nhome2, no input, no target.\n1 entries found!", this.run("/qtp list home"));
		assertEquals("Material for use as input: STONE_BUTTON, LEVER, WALL_SIGN, SIGN_POST, WOOD_PLATE, STONE_PLATE, CHEST, TRAP_DOOR", this.run("/qtp input"));
	}

	@Test
	public void saveWritesTheFileAndReloadDropsUnsavedChanges() throws Exception {
		this.run("/qtp create home");
		assertEquals("1 entries saved!", this.run("/qtp save"));
		assertTrue(new String(Files.readAllBytes(this.saved)).contains("!new teleport\nhome\n"));
		this.run("/qtp create other");
		// Only home was on disk, so the unsaved link other is dropped.
		assertEquals("1 entries loaded!", this.run("/qtp reload"));
		assertEquals("Links in this list: \nhome, no input, no target.\n1 entries found!", this.run("/qtp list"));
	}

	@Test
	public void aBrokenFileGivesAnEmptySetupWithOffsetZeroOneZeroThatGotoAdds() throws Exception {
		this.run("/qtp create old");
		// This file has no end marker, so it loads as empty and its 5,5,5 offset is not used: goto
		// lands at input 1,64,0 plus the default 0,1,0, that is 1,65,0.
		Files.write(this.saved, "//\n//\nOffset: 5,5,5\n!new teleport\nhome\nworld\n1;64;0\n".getBytes());
		assertEquals("0 entries loaded!", this.run("/qtp reload"));
		this.run("/qtp create home");
		this.add("home", this.block(1, Material.STONE_BUTTON));
		assertEquals("Teleported!", this.run("/qtp goto home"));
		assertEquals("1,65,0", this.at());
		this.run("/qtp create empty");
		assertEquals("No input specified to go to!", this.run("/qtp goto empty"));
		assertEquals("This Link does not exist!", this.run("/qtp goto nothing"));
	}

	@Test
	public void usingAPlateCountsOnlyWhenSteppedOnAndOtherInputsOnlyOnRightClick() {
		this.run("/qtp create plate");
		this.add("plate", this.block(1, Material.WOOD_PLATE));
		this.add("plate", this.block(10, Material.STONE));
		// A right-click on a plate does nothing; stepping on it goes to target 10,64,0 plus 0,1,0.
		assertFalse(this.use(this.player, 1, Action.RIGHT_CLICK_BLOCK).isCancelled());
		assertEquals("0,64,0", this.at());
		assertTrue(this.use(this.player, 1, Action.PHYSICAL).isCancelled());
		assertEquals("10,65,0", this.at());
		this.run("/qtp create lever");
		this.add("lever", this.block(2, Material.LEVER));
		this.add("lever", this.block(20, Material.STONE));
		assertFalse(this.use(this.player, 2, Action.LEFT_CLICK_BLOCK).isCancelled());
		assertFalse(this.use(this.player, 2, Action.PHYSICAL).isCancelled());
		// The player is still where the plate sent it, since left-click and stepping did not fire
		// the lever.
		assertEquals("10,65,0", this.at());
		assertTrue(this.use(this.player, 2, Action.RIGHT_CLICK_BLOCK).isCancelled());
		assertEquals("20,65,0", this.at());
	}

	@Test
	public void aLinkWithoutTargetOrAPlayerWithoutUseTeleportsNobody() {
		this.run("/qtp create home");
		this.add("home", this.block(1, Material.TRAP_DOOR));
		assertFalse(this.use(this.player, 1, Action.RIGHT_CLICK_BLOCK).isCancelled());
		// This message is compared without removing colour codes, so it must be sent without any.
		assertEquals("No target found...", this.player.getMessages().get(this.player.getMessages().size() - 1));
		assertEquals("0,64,0", this.at());
		this.add("home", this.block(10, Material.STONE));
		// The guest holds create but not use, so the plug-in neither moves it nor messages it.
		Player guest = this.newPlayer("create");
		assertFalse(this.use(guest, 1, Action.RIGHT_CLICK_BLOCK).isCancelled());
		assertEquals("0,64,0", guest.getLocation().toString());
		assertTrue(guest.getMessages().isEmpty());
	}

	@Test
	public void eachCommandNeedsItsNodeAndAPlayer() {
		// Each pair is the node to take away and a command line that needs it; add, face and input
		// all depend on the create node.
		String[][] commands = {{"create", "create a"}, {"create", "add a"}, {"create", "face a 1"}, {"create", "input"},
				{"remove", "remove a"}, {"list", "list"}, {"save", "save"}, {"reload", "reload"}, {"goto", "goto a"}};
		for (String[] command : commands) {
			// Replacing the node with "x" leaves the other six granted and adds quicktp.x, which
			// nothing checks.
			this.player = this.newPlayer("create remove list save reload goto use".replace(command[0], "x"));
			assertEquals(command[1], "You do not haver permission!", this.run("/qtp " + command[1]));
		}
		StringBuilder console = new StringBuilder();
		// StringBuilder::append serves as a CommandSender that is not a Player; the plug-in
		// returns false and sends it nothing.
		assertFalse(this.host.dispatch(console::append, "/qtp list"));
		assertEquals("", console.toString());
	}
}
