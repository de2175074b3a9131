/* Stand-in for the Myriad clans API: a call's success with a short message and details. */
package work.torp.myriad.api.response;

public class VoidResponse {

	private final boolean success;
	private final String returnMessage;
	private final String details;

	public VoidResponse(boolean success, String returnMessage, String details) {
		this.success = success;
		this.returnMessage = returnMessage;
		this.details = details;
	}

	public boolean isSuccess() { return success; }

	public String getReturnMessage() { return returnMessage; }

	public String getDetails() { return details; }
}
