// Stands in for a Minecraft server: it loads the plugin, keeps the players, the world and the ban list,
// and turns what players and the admin do into the events the game fires. Not part of the plugin.
package host;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {

    /** Every line printed since the last server started. */
    private static final List<String> OUTPUT = new ArrayList<>();

    private final Logger logger = logger("");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final BanList banList = new BanList();
    private final World world = new World();
    /** Every player who ever tried to join or was made OP, by lower-case name. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final JavaPlugin plugin;
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[to console] " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }
    };

    /** Starts a server in this folder: loads the plugin that plugin.yml on the classpath names and enables it. */
    public StandInServer(File folder) throws Exception {
        OUTPUT.clear();
        Bukkit.setServer(this);
        plugin = JavaPluginLoader.loadPlugin(this, folder);
        plugin.onEnable();
    }

    /** Prints one line to standard output, newlines shown as \n, and keeps it. */
    public static void print(String line) {
        line = line.replace("\n", "\\n");
        OUTPUT.add(line);
        System.out.println(line);
    }

    /** A logger whose records are printed, each with the prefix. */
    public static Logger logger(String prefix) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[log " + record.getLevel() + "] " + prefix + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    public List<String> output() {
        return OUTPUT;
    }

    public JavaPlugin plugin() {
        return plugin;
    }

    public World world() {
        return world;
    }

    public ConsoleCommandSender console() {
        return console;
    }

    /** Disables the plugin. */
    public void stop() {
        plugin.onDisable();
    }

    // --- what the plugin asks of the server ---

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public BanList getBanList(BanList.Type type) {
        return banList;
    }

    @Override
    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** A player who joined before, whatever the case of the name; else an unknown one. */
    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.hasPlayedBefore() ? player : new Player(name, world);
    }

    @Override
    public int broadcastMessage(String message) {
        print("[broadcast] " + message);
        return getOnlinePlayers().size();
    }

    // --- what players and the admin do ---

    /** The player of this name, made on first use. */
    public Player player(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(name, world));
    }

    /** The player of this name, who must be online. */
    private Player online(String name) {
        Player player = player(name);
        if (!player.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** A player connects; a name on the ban list starts out refused, and a refused player stays offline. */
    public Player join(String name) {
        Player player = player(name);
        boolean banned = banList.isBanned(name);
        PlayerLoginEvent event = new PlayerLoginEvent(player,
                banned ? PlayerLoginEvent.Result.KICK_BANNED : PlayerLoginEvent.Result.ALLOWED,
                banned ? "You are banned from this server." : "");
        pluginManager.callEvent(event);
        if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            print("[refused " + name + "] " + event.getKickMessage());
        } else if (!player.isOnline()) {
            player.setOnline(true);
            broadcastMessage(name + " joined the game");
        }
        return player;
    }

    public void quit(String name) {
        online(name).setOnline(false);
        broadcastMessage(name + " left the game");
    }

    public void op(String name) {
        player(name).setOp(true);
        print("[op] " + name + " is now an operator");
    }

    /** A text starting with / is that player's command; a chat text nobody cancelled reaches every player. */
    public void chat(String name, String text) {
        Player player = online(name);
        if (text.startsWith("/")) {
            command(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            print("[chat] <" + name + "> " + text);
        }
    }

    /** Runs a command line, without its slash, through the commands that plugin.yml declares. */
    public void command(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions for the last word of a command line, without its slash. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The player dies of the cause, by the killer if one is named; the drops then lie in the world. */
    public void kill(String name, DamageCause cause, String killer) {
        Player player = online(name);
        player.setLastDamageCause(new EntityDamageEvent(player, cause), killer == null ? null : player(killer));
        List<ItemStack> drops = new ArrayList<>(player.getInventory().getContents());
        player.getInventory().getContents().clear();
        PlayerDeathEvent event = new PlayerDeathEvent(player, drops, name + " died");
        pluginManager.callEvent(event);
        for (ItemStack drop : event.getDrops()) {
            world.getItems().add(new Item(world, drop));
        }
        if (event.getDeathMessage() != null) {
            broadcastMessage(event.getDeathMessage());
        }
    }

    /** The held item is placed as a block; cancelled, the block is restored and the item kept. */
    public void place(String name, int x, int y, int z) {
        Player player = online(name);
        ItemStack held = held(player);
        Block block = world.getBlockAt(x, y, z);
        Material before = block.getType();
        block.setType(held.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, player, held);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            block.setType(before);
            print("[place " + name + "] cancelled, " + held + " kept");
        } else {
            player.getInventory().getContents().remove(held);
            print("[place " + name + "] " + held.getType() + " placed at " + x + "," + y + "," + z);
        }
    }

    /** The held item is dropped; cancelled, it stays in the inventory. */
    public void drop(String name) {
        Player player = online(name);
        ItemStack held = held(player);
        Item item = new Item(world, held);
        world.getItems().add(item);
        PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            item.remove();
            print("[drop " + name + "] cancelled, " + held + " kept");
        } else {
            player.getInventory().getContents().remove(held);
            print("[drop " + name + "] " + item);
        }
    }

    /** The player picks up every item in the world whose pickup delay has run out, unless that is cancelled. */
    public void pickup(String name) {
        Player player = online(name);
        for (Item item : new ArrayList<>(world.getItems())) {
            if (item.getPickupDelay() > 0) {
                continue;
            }
            EntityPickupItemEvent event = new EntityPickupItemEvent(item);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                item.remove();
                player.getInventory().addItem(item.getItemStack());
                print("[pickup " + name + "] " + item.getItemStack());
            }
        }
    }

    /** The item takes damage of the cause; unless that is cancelled, it is gone. */
    public void damage(Item item, DamageCause cause) {
        EntityDamageEvent event = new EntityDamageEvent(item, cause);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("[damage] " + cause + " cancelled: " + item);
        } else {
            item.remove();
            print("[damage] " + cause + " destroyed " + item.getItemStack());
        }
    }

    /**
     * The player clicks the held item, or, how "cursor", puts it down from the cursor on an empty slot, or,
     * how "key", hovers an empty slot and presses the number key of the held item's hotbar slot, while an
     * inventory of the type is open; not cancelled, it moves into that inventory.
     */
    public void click(String name, InventoryType type, String how) {
        Player player = online(name);
        ItemStack held = held(player);
        InventoryClickEvent event = new InventoryClickEvent(player, new Inventory(type), how == null ? held : null,
                "cursor".equals(how) ? held : null, "key".equals(how) ? 0 : -1);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("[click " + name + "] cancelled, " + held + " kept");
        } else {
            player.getInventory().getContents().remove(held);
            print("[click " + name + "] " + held + " moved into the " + type);
        }
    }

    private static ItemStack held(Player player) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held == null) {
            throw new IllegalArgumentException(player.getName() + " holds nothing");
        }
        return held;
    }

    /** Runs the ticks: the world's time goes on, pickup delays run down, due tasks run. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            world.setFullTime(world.getFullTime() + 1);
            world.getItems().forEach(item -> item.setPickupDelay(Math.max(0, item.getPickupDelay() - 1)));
            scheduler.tick();
        }
    }
}
