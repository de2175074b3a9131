/* Stand-in for the WorldEdit API: something that holds blocks (here only worlds). */
package com.sk89q.worldedit.extent;

public interface Extent {
}
