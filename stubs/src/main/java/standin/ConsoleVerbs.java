/* Stand-in server: console verbs of a stand-in plug-in (eco, rg, clan, domain, holograms). */
package standin;

import java.io.PrintStream;

/**
 * A stand-in plug-in that answers console verbs of its own implements this, and the stand-in
 * server's console hands it every verb it does not know itself.
 */
public interface ConsoleVerbs {

	/**
	 * Runs the verb when it is this plug-in's, printing what it shows to out.
	 *
	 * @return false when the verb is not this plug-in's
	 */
	boolean runVerb(String verb, String[] args, PrintStream out);
}
