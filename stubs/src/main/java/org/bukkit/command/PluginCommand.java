/* Stand-in for the Bukkit API: a command declared in a plug-in's plugin.yml. */
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
	private final Plugin owningPlugin;
	private CommandExecutor executor;

	protected PluginCommand(String name, Plugin owner) {
		super(name);
		this.owningPlugin = owner;
		this.executor = owner;
		this.usageMessage = "";
	}

	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		if (!owningPlugin.isEnabled()) {
			throw new CommandException("Cannot execute command '" + commandLabel + "' in plugin " + owningPlugin.getDescription().getFullName() + " - plugin is disabled.");
		}
		if (!testPermission(sender)) return true;
		boolean success;
		try {
			success = executor.onCommand(sender, this, commandLabel, args);
		} catch (Throwable ex) {
			throw new CommandException("Unhandled exception executing command '" + commandLabel + "' in plugin " + owningPlugin.getDescription().getFullName(), ex);
		}
		if (!success && usageMessage.length() > 0) {
			for (String line : usageMessage.replace("<command>", commandLabel).split("\n")) sender.sendMessage(line);
		}
		return success;
	}

	@Override
	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		List<String> completions = null;
		try {
			// Only the executor is asked. Bukkit first asks a separate completer set through
			// setTabCompleter, and this stub has no such setter.
			if (executor instanceof TabCompleter) completions = ((TabCompleter) executor).onTabComplete(sender, this, alias, args);
		} catch (Throwable ex) {
			throw new CommandException("Unhandled exception during tab completion for command '/" + alias + "' in plugin " + owningPlugin.getDescription().getFullName(), ex);
		}
		return completions == null ? super.tabComplete(sender, alias, args) : completions;
	}

	public void setExecutor(CommandExecutor executor) { this.executor = executor == null ? owningPlugin : executor; }
	public Plugin getPlugin() { return owningPlugin; }
}
