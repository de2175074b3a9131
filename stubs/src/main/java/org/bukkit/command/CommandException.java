/* Stand-in for the Bukkit API: a failure while running a command. */
package org.bukkit.command;

public class CommandException extends RuntimeException {
	public CommandException(String msg) { super(msg); }
	public CommandException(String msg, Throwable cause) { super(msg, cause); }
}
