/* Stand-in for the Bukkit API: an in-memory root configuration. */
package org.bukkit.configuration;

public class MemoryConfiguration extends MemorySection implements Configuration {
	protected Configuration defaults;

	public MemoryConfiguration() {}

	public MemoryConfiguration(Configuration defaults) { this.defaults = defaults; }

	@Override
	public void setDefaults(Configuration defaults) { this.defaults = defaults; }

	@Override
	public Configuration getDefaults() { return defaults; }
}
