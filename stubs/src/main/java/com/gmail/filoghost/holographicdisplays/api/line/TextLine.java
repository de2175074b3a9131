/* Stand-in for the HolographicDisplays API: a line of text. */
package com.gmail.filoghost.holographicdisplays.api.line;

public interface TextLine extends HologramLine {

	String getText();
}
