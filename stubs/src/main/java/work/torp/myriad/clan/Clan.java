/* Stand-in for the Myriad clans API: a clan with its tag, members and cash. */
package work.torp.myriad.clan;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Clan {

	private final String tag;
	private final List<UUID> members;
	private double cash;

	public Clan(String tag, List<UUID> members) {
		this.tag = tag;
		this.members = new ArrayList<>(members);
	}

	public String getTag() { return tag; }

	public List<UUID> getMembers() { return members; }

	public double getCash() { return cash; }

	public void setCash(double cash) { this.cash = cash; }
}
