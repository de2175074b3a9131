/* Stand-in for the Myriad clans API: a call's success and the clan it found. */
package work.torp.myriad.api.response;

import work.torp.myriad.clan.Clan;

public class ClanResponse {

	private final boolean success;
	private final Clan clan;

	public ClanResponse(boolean success, Clan clan) {
		this.success = success;
		this.clan = clan;
	}

	public boolean isSuccess() { return success; }

	public Clan getClan() { return clan; }
}
