/* Stand-in for the Myriad clans plug-in: its API and the `clan create|cash|show` console verbs. */
package work.torp.myriad;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

import standin.ConsoleVerbs;
import work.torp.myriad.api.MyriadAPI;
import work.torp.myriad.clan.Clan;

public class Myriad extends JavaPlugin implements ConsoleVerbs {

	private final MyriadAPI api = new MyriadAPI();
	private final Map<UUID, String> names = new HashMap<>();

	public MyriadAPI getAPI() {
		return api;
	}

	@Override
	public boolean runVerb(String verb, String[] args, PrintStream out) {
		if (!verb.equals("clan")) return false;
		try {
			if (args[0].equals("create")) {
				List<UUID> members = new ArrayList<>();
				for (int i = 2; i < args.length; i++) {
					UUID uuid = Bukkit.getOfflinePlayer(args[i]).getUniqueId();
					names.put(uuid, args[i]);
					members.add(uuid);
				}
				if (!api.createClan(new Clan(args[1], members)).isSuccess()) {
					out.println("[clan] clan " + args[1] + " already exists");
					return true;
				}
			} else if (args[0].equals("cash")) {
				double cash = Double.parseDouble(args[2]);
				if (api.getClan(args[1]).isSuccess()) api.getClan(args[1]).getClan().setCash(cash);
			} else if (!args[0].equals("show")) {
				throw new IllegalArgumentException();
			}
			Clan clan = api.getClan(args[1]).getClan();
			if (clan == null) {
				out.println("[clan] unknown clan " + args[1]);
				return true;
			}
			List<String> members = new ArrayList<>();
			for (UUID uuid : clan.getMembers()) members.add(names.getOrDefault(uuid, uuid.toString()));
			out.println("[clan] " + clan.getTag() + ": cash " + String.format(java.util.Locale.ROOT, "%.2f", clan.getCash())
					+ ", members: " + String.join(", ", members));
		} catch (RuntimeException ex) {
			out.println("[clan] usage: clan create <tag> <player ...> | clan cash <tag> <amount> | clan show <tag>");
		}
		return true;
	}
}
