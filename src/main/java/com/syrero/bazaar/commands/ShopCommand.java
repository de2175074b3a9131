/*
 * Handles the shop command for players and the console. Tab completion offers first-level
 * subcommands filtered by the player's permissions. Execution passes the first argument to a
 * matching method on a fresh CommandFunctions. Both paths stop early when plugin data reports the
 * plugin disabled, and a missing or unknown subcommand sends an error followed by the help output.
 */
package com.syrero.bazaar.commands;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.util.Logging;
import com.syrero.bazaar.util.Perms;
import com.syrero.bazaar.util.SendMessage;
import com.syrero.bazaar.util.functions.StringFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class ShopCommand implements CommandExecutor, TabCompleter {
    private static final Bazaar plugin = Bazaar.instance();

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd /* Unused */, String label /* Unused */, String[] args) {
        // The loop leaves argumentCount at args.length - 1, the index of the word being typed. One
        // partial word gives 0, so suggestions appear only for the first word; with no words it
        // stays -1.
        int argumentCount = -1;
        if (args.length > 0) {
            for (Object argument : args) {
                argumentCount = argumentCount + 1;
            }
        }

        // A disabled plugin suggests nothing, whatever the sender's permissions.
        if (!Bazaar.instance().data().isEnabled()) {
            return new ArrayList<>();
        }

        List<String> completions = new ArrayList<>();

        // Non-player senders, such as the console, fall through and get an empty list.
        if (sender instanceof Player) {
            Player player = (Player) sender;

            if (argumentCount == 0) {
                if (Perms.hasPermission(player, Perms.Type.CREATE)){
                    completions.add("create");
                }
                if (Perms.hasPermission(player, Perms.Type.REMOVE)){
                    completions.add("remove");
                }
                // Cancel is offered to anyone who may create or remove, since it applies to either
                // action.
                if (Perms.hasPermission(player, Perms.Type.CREATE) || Perms.hasPermission(player, Perms.Type.REMOVE)){
                    completions.add("cancel");
                }
                if (Perms.hasPermission(player, Perms.Type.ADMIN)) {
                    completions.add("debug");
                    completions.add("reload");
                    completions.add("version");
                }
            }
        }

        return completions;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd /* Unused */, String label /* Unused */, String[] args) {
        // Checked before any parsing, so every subcommand gets the same reply while disabled.
        // Returning true marks the command as handled, so Bukkit prints no usage text.
        if (!plugin.data().isEnabled()) {
            SendMessage.toSender("bazaar_disabled", "&cBazaar is not available", sender, true, null);
            return true;
        }

        Map<Integer, String> arguments = StringFunctions.getArguments(args);
        // Joins each argument with a trailing space for the debug log only. For example,
        // ["create", "10"] becomes "create 10 ".
        StringBuilder allArguments = new StringBuilder();
        if (args.length > 0) {
            for (Object argument : args) {
                allArguments.append(argument.toString()).append(" ");
            }
        }
        CommandFunctions commandFunctions = new CommandFunctions(plugin);

        // The presence of key 0 in the parsed map decides whether a subcommand was given at all.
        if (arguments.containsKey(0)) {
            Logging.debug("ShopCommand", "onCommand", "Command called with arguments: " + allArguments);
        } else {
            SendMessage.toSender("shop_default", "&cERROR &f- Unknown command", sender, true, null);
            commandFunctions.help(sender);
            return true;
        }

        // Lowercasing lets "RELOAD" match "reload". "help" is accepted here although tab
        // completion never suggests it.
        switch (args[0].toLowerCase()) {
            case "cancel":
                commandFunctions.cancel(sender);
                break;
            case "create":
                // Create is the only handler that receives the parsed argument map; the others get
                // just the sender.
                commandFunctions.create(sender, arguments);
                break;
            case "debug":
                commandFunctions.debug(sender);
                break;
            case "remove":
                commandFunctions.remove(sender);
                break;
            case "help":
                commandFunctions.help(sender);
                break;
            case "reload":
                commandFunctions.reload(sender);
                break;
            case "version":
                commandFunctions.version(sender);
                break;
            default:
                SendMessage.toSender("shop_default", "&cERROR &f- Unknown command", sender, true, null);
                commandFunctions.help(sender);
                break;
        }
        // Always reports the command as handled, including the unknown-command path.
        return true;
    }
}
