/* Stand-in for the Bukkit API: a configuration that cannot be parsed. */
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	public InvalidConfigurationException() {}
	public InvalidConfigurationException(String msg) { super(msg); }
	public InvalidConfigurationException(Throwable cause) { super(cause); }
	public InvalidConfigurationException(String msg, Throwable cause) { super(msg, cause); }
}
