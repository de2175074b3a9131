/* Stand-in for the ProtocolLib API: the packet manager (Bazaar only checks that it exists). */
package com.comphenix.protocol;

public interface ProtocolManager {
}
