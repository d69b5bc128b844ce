package com.pridelin.youbacompass;

import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server (stubs/StandInServer.java) in its own JVM on a copy of stubs/data,
 * once for the whole run, and waits for the app's background work.
 */
public final class StandIn {
	/**
	 * A working copy of stubs/data, refreshed on each start, so changes made by tests never reach
	 * stubs/data.
	 */
	public static final Path DATA = Paths.get("target/stand-in-data");

	public static synchronized void start() throws Exception {
		if (listening())
			return;
		// Only the icons folder is created, so files in any other subfolder of stubs/data would
		// fail to copy.
		Files.createDirectories(DATA.resolve("icons"));
		try (Stream<Path> files = Files.walk(Paths.get("stubs/data"))) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
				Files.copy(file, DATA.resolve(Paths.get("stubs/data").relativize(file)), StandardCopyOption.REPLACE_EXISTING);
		}
		// Cleared so feedback checks see only this run's messages.
		Files.deleteIfExists(DATA.resolve("feedback.log"));
		Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"stubs/StandInServer.java", DATA.toString()).redirectErrorStream(true)
				.redirectOutput(Paths.get("target/stand-in.log").toFile()).start();
		// Kills the server when this JVM ends.
		Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		long end = System.currentTimeMillis() + 60000;
		while (!listening()) {
			// Fails at once if the server process died, and otherwise after 60 s.
			if (!process.isAlive() || System.currentTimeMillis() > end)
				throw new IllegalStateException("the stand-in server did not start: see target/stand-in.log");
			Thread.sleep(100);
		}
	}

	// Stops the server wherever it was started from, as a lost connection would.
	public static synchronized void stop() throws InterruptedException {
		// Matching on the command line also stops servers started by another JVM.
		ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").contains("StandInServer.java"))
				.forEach(ProcessHandle::destroy);
		// Returns only once port 80 is free.
		while (listening())
			Thread.sleep(50);
	}

	private static boolean listening() {
		try (Socket socket = new Socket()) {
			// 200 ms timeout: a refused or silent port counts as not listening.
			socket.connect(new InetSocketAddress("127.0.0.1", 80), 200);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// What the update server offers from now on.
	public static void offerUpdate(String versionName, boolean forced) throws IOException {
		// Replaces the whole file. The apk URL and the size of 65536 bytes are fixed, and
		// forceupdate is 1 or 0.
		Files.write(DATA.resolve("update.properties"), ("versionName=" + versionName
				+ "\nurl=http://setup.market.example/compass-update.apk\napkSize=65536\nforceupdate=" + (forced ? 1 : 0) + "\n")
				.getBytes(StandardCharsets.UTF_8));
	}

	// Runs the main looper until the condition holds, while background threads do their work.
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			// Callbacks posted by background threads run only when the main looper is idled.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
