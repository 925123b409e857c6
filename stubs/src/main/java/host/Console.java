// Stands in for a Minecraft server's console: starts the plugin in StandInServer and turns each line read
// into one of its actions, until "stop" or the end of input. Not part of the plugin.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryType;

public final class Console {

    private Console() {
    }

    /** The server folder is the first argument, target/server when none is given. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "target/server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("stop")) {
            try {
                run(server, line.stripLeading());
            } catch (RuntimeException e) {
                StandInServer.print("? cannot do '" + line.strip() + "': " + e.getMessage());
            }
        }
        server.stop();
    }

    private static void run(StandInServer server, String line) {
        String[] words = line.strip().split(" +");
        switch (words[0]) {
            case "" -> { }
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(words[1]);
            case "op" -> server.op(words[1]);
            case "chat" -> server.chat(words[1], rest(line));
            case "tab" -> StandInServer.print("[tab " + words[1] + "] "
                    + server.tabComplete(server.player(words[1]), rest(line).replaceFirst("^/", "")));
            case "kill" -> server.kill(words[1], words.length > 2 ? cause(words[2]) : DamageCause.CUSTOM,
                    words.length > 3 ? words[3] : null);
            case "time" -> server.world().setFullTime(Long.parseLong(words[1]));
            case "place" -> server.place(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                    Integer.parseInt(words[4]));
            case "drop" -> server.drop(words[1]);
            case "pickup" -> server.pickup(words[1]);
            case "inv" -> list("[inv " + words[1] + "] ", server.player(words[1]).getInventory().getContents());
            case "items" -> list("[items] ", server.world().getItems());
            case "damage" -> server.damage(server.world().getItems().get(Integer.parseInt(words[1]) - 1), cause(words[2]));
            case "click" -> server.click(words[1], InventoryType.valueOf(words[2].toUpperCase(Locale.ROOT)),
                    words.length > 3 ? words[3] : null);
            case "block" -> server.world().setType(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                    Integer.parseInt(words[3]), Material.valueOf(words[4].toUpperCase(Locale.ROOT)));
            case "wait" -> server.tick(Integer.parseInt(words[1]));
            default -> {
                // Only a line that starts with / runs here as a console command, and the slash is
                // cut off before the server gets it; a Bukkit server console takes commands typed
                // without the slash.
                if (line.startsWith("/")) {
                    server.command(server.console(), line.strip().substring(1));
                } else {
                    StandInServer.print("? unknown: '" + words[0] + "'");
                }
            }
        }
    }

    /** What follows the verb and the name, as typed, a trailing space too. */
    private static String rest(String line) {
        return line.split(" +", 3)[2];
    }

    private static DamageCause cause(String name) {
        return DamageCause.valueOf(name.toUpperCase(Locale.ROOT));
    }

    /** One line each, numbered from 1; the first of an inventory is the held item. */
    private static void list(String prefix, List<?> things) {
        if (things.isEmpty()) {
            StandInServer.print(prefix + "none");
        }
        for (int i = 0; i < things.size(); i++) {
            StandInServer.print(prefix + (i + 1) + ". " + things.get(i));
        }
    }
}
