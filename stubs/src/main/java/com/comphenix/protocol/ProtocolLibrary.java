/* Stand-in for the ProtocolLib API: static access to the manager, set when the ProtocolLib plug-in loads. */
package com.comphenix.protocol;

public class ProtocolLibrary {

	static ProtocolManager manager;

	public static ProtocolManager getProtocolManager() {
		return manager;
	}
}
