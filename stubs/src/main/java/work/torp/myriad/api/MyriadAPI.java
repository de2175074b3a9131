/* Stand-in for the Myriad clans API: clans by tag (any case) and the calls Bazaar makes. */
package work.torp.myriad.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import work.torp.myriad.api.response.ClanResponse;
import work.torp.myriad.api.response.StringResponse;
import work.torp.myriad.api.response.VoidResponse;
import work.torp.myriad.clan.Clan;

public class MyriadAPI {

	private final Map<String, Clan> clans = new LinkedHashMap<>();

	public StringResponse getPlayersClanTag(UUID uuid) {
		for (Clan clan : clans.values()) {
			if (clan.getMembers().contains(uuid)) return new StringResponse(true, clan.getTag());
		}
		return new StringResponse(false, "");
	}

	public ClanResponse getClan(String tag) {
		Clan clan = clans.get(tag.toLowerCase());
		return new ClanResponse(clan != null, clan);
	}

	public VoidResponse updateClan(Clan clan) {
		if (!clans.containsKey(clan.getTag().toLowerCase())) {
			return new VoidResponse(false, "Invalid clan", "No clan with tag " + clan.getTag());
		}
		clans.put(clan.getTag().toLowerCase(), clan);
		return new VoidResponse(true, "", "");
	}

	public VoidResponse createClan(Clan clan) {
		if (clans.containsKey(clan.getTag().toLowerCase())) {
			return new VoidResponse(false, "Clan exists", "A clan with tag " + clan.getTag() + " already exists");
		}
		clans.put(clan.getTag().toLowerCase(), clan);
		return new VoidResponse(true, "", "");
	}
}
