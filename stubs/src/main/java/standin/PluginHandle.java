/* Stand-in server: what the server hands a plug-in it constructs (description, data folder, jar, class loader, enabled flag). */
package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginHandle {
	private static PluginHandle next;
	public final PluginDescriptionFile description;
	public final File dataFolder;
	public final File file;
	public final ClassLoader classLoader;
	public final Server server;
	public final Logger logger;
	public boolean enabled;
	public JavaPlugin plugin;

	PluginHandle(StandInServer server, PluginDescriptionFile description, File file, ClassLoader classLoader) {
		this.server = server;
		this.description = description;
		this.file = file;
		this.classLoader = classLoader;
		this.dataFolder = new File(new File(server.workDir(), "plugins"), description.getName());
		this.logger = server.newLogger("[" + description.getName() + "] ");
	}

	/** Constructs the plug-in's main class with this handle. */
	JavaPlugin construct() throws ReflectiveOperationException {
		next = this;
		try {
			Class<?> main = Class.forName(description.getMain(), true, classLoader);
			return (JavaPlugin) main.getDeclaredConstructor().newInstance();
		} finally {
			next = null;
		}
	}

	/** Taken by JavaPlugin's constructor. */
	public static PluginHandle take() {
		PluginHandle h = next;
		next = null;
		return h;
	}

	/** A resource from the plug-in's own jar (or, for a stand-in plug-in, its class loader). */
	public InputStream resource(String name) {
		if (file == null) return classLoader.getResourceAsStream(name);
		try (JarFile jar = new JarFile(file)) {
			ZipEntry e = jar.getEntry(name);
			return e == null ? null : new ByteArrayInputStream(jar.getInputStream(e).readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
