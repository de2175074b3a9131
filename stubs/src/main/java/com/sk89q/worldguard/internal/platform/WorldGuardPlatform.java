/* Stand-in for the WorldGuard API: the platform with its regions and sessions. */
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.session.SessionManager;

public interface WorldGuardPlatform {

	SessionManager getSessionManager();

	RegionContainer getRegionContainer();
}
