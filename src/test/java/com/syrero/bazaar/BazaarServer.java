package com.syrero.bazaar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

import standin.Console;

/**
 * Test helper: the built plug-in jar on a fresh stand-in server in a folder of the test's, driven
 * by console lines as a person drives the start command.
 */
final class BazaarServer implements AutoCloseable {

	final File dir;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private final PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
	private final Console console;

	/**
	 * @param config lines written to plugins/Bazaar/config.yml before the start; null keeps the default file
	 * @param without stand-in plug-ins left out
	 */
	BazaarServer(File dir, String config, String... without) throws IOException {
		this.dir = dir;
		if (config != null) {
			write("config.yml", config);
		}
		console = Console.start(dir, new File(System.getProperty("bazaar.jar")), new HashSet<>(List.of(without)), out);
	}

	/** Runs console lines and returns what they printed. */
	String run(String... lines) {
		int start = output().length();
		for (String line : lines) {
			console.run(line);
		}
		return buffer.toString(StandardCharsets.UTF_8).substring(start);
	}

	/** Everything printed since the start. */
	String output() {
		return buffer.toString(StandardCharsets.UTF_8);
	}

	/** A file of the plug-in's data folder. */
	File file(String path) {
		return new File(dir, "plugins/Bazaar/" + path);
	}

	void write(String path, String text) throws IOException {
		file(path).getParentFile().mkdirs();
		Files.writeString(file(path).toPath(), text);
	}

	/**
	 * Alice joins with 100 and makes a shop of a chest at (x, 64, 0) holding stock lots of 64
	 * DIAMOND; createArgs follow "/shop create".
	 */
	String shop(int x, int stock, String createArgs) {
		return run("join Alice", "eco set Alice 100", "setblock world " + x + " 64 0 CHEST",
				"put world " + x + " 64 0 DIAMOND " + stock, "give Alice DIAMOND 1",
				"chat Alice /shop create " + createArgs, "click Alice left world " + x + " 64 0", "tick 2");
	}

	/** Cancels every event of the plug-in's class eventName (its own class loader's). */
	void cancel(String eventName, Consumer<Event> seen) throws ClassNotFoundException {
		Plugin bazaar = Bukkit.getPluginManager().getPlugin("Bazaar");
		@SuppressWarnings("unchecked")
		Class<? extends Event> type = (Class<? extends Event>) bazaar.getClass().getClassLoader().loadClass("com.syrero.bazaar.events." + eventName);
		Bukkit.getPluginManager().registerEvent(type, new Listener() { }, EventPriority.NORMAL, (listener, event) -> {
			seen.accept(event);
			((Cancellable) event).setCancelled(true);
		}, bazaar);
	}

	@Override
	public void close() {
		console.stop();
	}
}
