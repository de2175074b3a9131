/* Stand-in for the Bukkit API: the console as a command sender. */
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
