/* Stand-in for the WorldGuard API: per-player sessions (here only the bypass switch). */
package com.sk89q.worldguard.session;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.LocalPlayer;

public interface SessionManager {

	boolean hasBypass(LocalPlayer player, World world);
}
