package com.syrero.bazaar.util;

import org.bukkit.entity.Player;

public class Perms {

    /**
     * Each constant maps to one permission node string passed to Player.hasPermission.
     */
    public enum Type {
        ADMIN("bazaar.admin"),

        CREATE("bazaar.create"),
        CREATE_ADMIN("bazaar.create.admin"),
        CREATE_CLAN("bazaar.create.clan"),
        CREATE_SERVER("bazaar.create.server"),

        REMOVE("bazaar.remove"),
        REMOVE_ADMIN("bazaar.remove.admin"),
        REMOVE_SERVER("bazaar.remove.server"),

        BUY("bazaar.buy"),
        SELL("bazaar.sell");

        private String permType;

        Type(String permType) {
            this.permType  = permType;
        }

        public String getType() {
            return this.permType;
        }
    }


    /**
     *
     * @param player The player object
     * @param permissionType The permission enum to check for
     * @return True if the player is an OP or has specific permission, false otherwise
     */
    public static boolean hasPermission(Player player, Type permissionType) {
        // OP status or bazaar.admin grants every type, so neither can be narrowed by withholding a
        // single node.
        return (
                player.isOp() ||
                player.hasPermission(permissionType.getType()) ||
                player.hasPermission(Type.ADMIN.getType())
        );
    }
}
