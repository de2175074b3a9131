/* Stand-in for the Bukkit API: objects that turn into maps for configurations. */
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
	Map<String, Object> serialize();
}
