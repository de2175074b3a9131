/* Stand-in for the Myriad clans API: a call's success and its text value. */
package work.torp.myriad.api.response;

public class StringResponse {

	private final boolean success;
	private final String value;

	public StringResponse(boolean success, String value) {
		this.success = success;
		this.value = value;
	}

	public boolean isSuccess() { return success; }

	public String getValue() { return value; }
}
