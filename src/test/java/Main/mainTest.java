/*
 * Tests the broadcast plug-in end to end through StandInServer. Before each test the list file and
 * its folder are removed and the static main.currentLine and main.running are reset, so every test
 * starts from a freshly enabled plug-in. Broadcasts are read back from captured standard output,
 * and command replies from the fake player's said list.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

public class mainTest {
	static final PrintStream OUT = System.out;
	/**
	 * Expected console output for a list line of A: green tag, gold text, then the newline println
	 * adds.
	 */
	static final String A = "\u00a7a[ChromeMessage] \u00a76A\n";
	final File list = new File("plugins/ChromeMessage/list.txt");
	final ByteArrayOutputStream console = new ByteArrayOutputStream();
	final List<String> said = new ArrayList<>();
	/**
	 * The one permission the fake player is refused; tests set it partway through.
	 */
	String denied = "";
	final CommandSender player = new CommandSender() {
		public void sendMessage(String message) {
			said.add(message);
		}

		public boolean hasPermission(String permission) {
			return !permission.equals(denied);
		}
	};
	final StandInServer server = new StandInServer();

	@Before
	public void load() throws Exception {
		list.delete();
		// Deleting a folder only succeeds when it is empty, so the list file must go first.
		list.getParentFile().delete();
		main.currentLine = 0;
		main.running = 1;
		server.load(getClass().getClassLoader());
		// Swapped in after load, so only output from ticks and commands lands in console.
		System.setOut(new PrintStream(console));
	}

	@After
	public void restore() {
		System.setOut(OUT);
	}

	String broadcasts(int ticks) {
		server.tick(ticks);
		String text = console.toString();
		// Cleared so each call returns only what its own ticks printed.
		console.reset();
		return text;
	}

	void write(String text) throws Exception {
		Files.write(list.toPath(), text.getBytes());
	}

	String read() throws Exception {
		return new String(Files.readAllBytes(list.toPath()));
	}

	@Test
	public void enableMakesListAndBroadcastsOnFirstTick() throws Exception {
		// Enabling has already created an empty list file, so this read does not throw.
		assertEquals("", read());
		write("A\n");
		assertEquals(A, broadcasts(1));
	}

	@Test
	public void broadcastsEachLineInTurn() throws Exception {
		assertEquals("", broadcasts(1));
		write("A\n&4r&bb&6g&aa&3x\n");
		// Each 6200-tick window holds one broadcast, so lines come in file order and then wrap
		// back to A.
		assertEquals(A, broadcasts(6200));
		// The expected text shows &4 turned into §c while &3 is left as written.
		assertTrue(broadcasts(6200).endsWith("\u00a76\u00a7cr\u00a7bb\u00a76g\u00a7aa&3x\n"));
		assertEquals(A, broadcasts(6200));
	}

	@Test
	public void addStoresTheWordsAsOneLine() throws Exception {
		server.dispatch(player, "/CM Add Hello &bworld");
		server.dispatch(player, "/CM Add");
		denied = "CM.Add";
		server.dispatch(player, "/CM Add Other");
		// Only the first Add is stored: the bare Add gets the usage reply and the denied one
		// writes nothing.
		assertEquals("Hello &bworld\n", read());
		assertTrue(said.get(0).contains("added \u00a7aHello &bworld"));
		assertTrue(said.get(1).endsWith("/CM Add <text>"));
	}

	@Test
	public void stopEndsTheBroadcasts() throws Exception {
		write("A\n");
		server.dispatch(player, "/CMStop");
		server.dispatch(player, "/CMStop");
		// 12400 ticks spans two broadcast windows, so a task that was still running would have
		// printed.
		assertEquals("", broadcasts(12400));
		assertTrue(said.get(1).contains("already"));
	}

	@Test
	public void startResumesTheBroadcastsOnce() throws Exception {
		write("A\n");
		server.dispatch(player, "/CMStop");
		server.dispatch(player, "/CMStart");
		server.dispatch(player, "/CMStart");
		// Replies are indexed in dispatch order (stop, start, start), so index 2 answers the
		// repeated start.
		assertTrue(said.get(2).contains("already"));
		assertEquals(A, broadcasts(1));
		server.dispatch(player, "/CMStop");
		assertEquals("", broadcasts(12400));
	}

	@Test
	public void serverStopCancelsTheTask() throws Exception {
		write("A\n");
		// StandInServer leaves tasks scheduled on stop, so silence here shows the plug-in
		// cancelled its own task.
		server.dispatch(player, "stop");
		assertEquals("", broadcasts(12400));
	}
}
