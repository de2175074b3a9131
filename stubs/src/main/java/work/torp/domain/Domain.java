/* Stand-in for the Domain plug-in: its API and the `domain deny|allow <flag>` console verbs. */
package work.torp.domain;

import java.io.PrintStream;

import org.bukkit.plugin.java.JavaPlugin;

import standin.ConsoleVerbs;
import work.torp.domain.api.DomainAPI;

public class Domain extends JavaPlugin implements ConsoleVerbs {

	private final DomainAPI api = new DomainAPI();

	public DomainAPI getAPI() {
		return api;
	}

	@Override
	public boolean runVerb(String verb, String[] args, PrintStream out) {
		if (!verb.equals("domain")) return false;
		if (args.length != 2 || !(args[0].equals("deny") || args[0].equals("allow"))) {
			out.println("[domain] usage: domain deny <flag> | domain allow <flag>");
			return true;
		}
		api.flagFunctions().setDenied(args[1], args[0].equals("deny"));
		out.println("[domain] flag " + args[1].toUpperCase() + ": " + (args[0].equals("deny") ? "denied" : "allowed"));
		return true;
	}
}
