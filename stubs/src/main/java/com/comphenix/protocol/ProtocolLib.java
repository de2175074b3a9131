/* Stand-in for the ProtocolLib plug-in: provides the protocol manager from onLoad. */
package com.comphenix.protocol;

import org.bukkit.plugin.java.JavaPlugin;

public class ProtocolLib extends JavaPlugin {

	public ProtocolLib() {
		ProtocolLibrary.manager = null;
	}

	@Override
	public void onLoad() {
		ProtocolLibrary.manager = new ProtocolManager() {};
	}
}
