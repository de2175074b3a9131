/* Stand-in for the Domain API: the entry point Domain.getAPI() returns. */
package work.torp.domain.api;

public class DomainAPI {

	private final FlagFunctions flagFunctions = new FlagFunctions();

	public FlagFunctions flagFunctions() {
		return flagFunctions;
	}
}
