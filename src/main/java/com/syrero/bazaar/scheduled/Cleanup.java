/*
 * Periodically removes cooldown entries whose length has passed, doing nothing while the shared
 * data store reports itself disabled.
 */
package com.syrero.bazaar.scheduled;

import com.syrero.bazaar.Bazaar;
import com.syrero.bazaar.shop.Cooldown;

import java.sql.Timestamp;
import java.util.ArrayList;

public class Cleanup {

	Bazaar bazaar;
	
	public Cleanup(Bazaar bazaar) {
		this.bazaar = bazaar;
	}
	
	public void Run() {

		if (!bazaar.data().isEnabled()) {
    		return;
    	}

		if (bazaar.data().getCooldowns() != null && bazaar.data().getCooldowns().size() > 0) {
			// Iterates a copy of the list so removeCooldown can shrink the live collection without
			// disturbing the loop.
			for (Cooldown cooldownEntry : new ArrayList<>(Bazaar.instance().data().getCooldowns())) {
				
				long milliseconds = new Timestamp(System.currentTimeMillis()).getTime() - cooldownEntry.getTimestamp().getTime();
				// Elapsed time is truncated to whole seconds, e.g. 59,999 ms gives 59, so a
				// 60-second cooldown is kept on this pass.
				int seconds = (int) (milliseconds / 1000);

				if (seconds >= cooldownEntry.getCooldownLength()) {
	            	bazaar.data().removeCooldown(cooldownEntry.getUuid(), cooldownEntry.getLocation());
				}
			} 
		}

	}
	
}
