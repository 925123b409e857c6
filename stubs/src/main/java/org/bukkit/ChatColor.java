// Stands in for the Bukkit API: chat colours and formats, printed as § and their code.
package org.bukkit;

public enum ChatColor {
    DARK_BLUE('1'), DARK_GRAY('8'), GRAY('7'), GREEN('a'), AQUA('b'), RED('c'), GOLD('6'), YELLOW('e'), WHITE('f'),
    BOLD('l'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
