/*
 * Tests the death-ban plugin end to end through StandInServer, which loads and enables it from a
 * temporary folder before each test. Tests act as players and the console (join, kill, chat,
 * place, drop, click, tick) and then check the printed output, the world, inventories and both ban
 * records. Deaths ban and kick the player and drop a marked head. Placing that head on a full-moon
 * night revives the owner; at any other time it is refused. The last three tests check
 * MoonPhaseUtil's time arithmetic directly.
 */
package de.dortato.deathban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dortato.deathban.utils.MoonPhaseUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import host.StandInServer;
import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the plugin as the stand-in server loads and enables it. */
class DeathBanPluginTest {

    /** Night (14000) of the world's first day, a full moon. */
    static final long FULL_MOON_NIGHT = 14000;

    /**
     * JUnit supplies a fresh folder per test, so config.yml and banned_players.yml never carry
     * over from one test to another.
     */
    @TempDir
    File folder;
    StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // Each construction clears the shared output list and re-enables the plugin, so saw() sees
        // only lines printed during the current test.
        server = new StandInServer(folder);
    }

    /** Whether a printed line starts with the prefix and holds the text. */
    boolean saw(String prefix, String text) {
        // Both conditions must hold on the same line, so a text printed to another recipient does
        // not count.
        return server.output().stream().anyMatch(line -> line.startsWith(prefix) && line.contains(text));
    }

    /** The player joins, falls to death and is kicked a tick later; OP Bob is online to take the head. */
    void dies(String name) {
        // Bob is made OP before joining, so his own deaths are bypassed and he receives the
        // OP-only debug and unban notices.
        server.op("Bob");
        server.join("Bob");
        server.join(name);
        server.kill(name, DamageCause.FALL, null);
        // The kick is expected one tick after the death, so without this tick the player would
        // still be online.
        server.tick(1);
    }

    /**
     * Checks both the server's ban list and the plugin's own ban manager, so either record alone
     * counts as banned.
     */
    boolean banned(String name) {
        // Casting to DeathBanPlugin is needed because plugin() returns a plain JavaPlugin.
        return Bukkit.getBanList(org.bukkit.BanList.Type.NAME).isBanned(name)
                || ((DeathBanPlugin) server.plugin()).getBanManager().isPlayerBanned(name);
    }

    @Test
    void enableWritesConfigAndBansAndDisableSavesThem() throws Exception {
        File data = new File(folder, "plugins/DeathBan");
        // Both files must exist right after enabling, before any death has happened.
        String config = Files.readString(new File(data, "config.yml").toPath());
        assertTrue(config.contains("bypass_permission: deathban.bypass"), config);
        assertTrue(config.contains("unban_success"), config);
        assertTrue(new File(data, "banned_players.yml").exists());
        assertTrue(saw("[log INFO] [DeathBan] ", "DeathBanPlugin successfully activated!"));

        dies("Alice");
        // stop() calls onDisable, which is what writes Alice's ban to banned_players.yml.
        server.stop();
        assertTrue(saw("[log INFO] [DeathBan] ", "DeathBanPlugin has been deactivated!"));
        assertTrue(Files.readString(new File(data, "banned_players.yml").toPath()).contains("name: Alice"));

        // A new start reads the bans back, so Alice stays out.
        server = new StandInServer(folder);
        // join returns the player even when login is refused, so isOnline tells whether the saved
        // ban was applied.
        assertFalse(server.join("Alice").isOnline());
    }

    @Test
    void deathDropsTheHeadBansKicksAndTellsOps() {
        dies("Alice");
        // The head is the only item in the world because Alice carried nothing.
        Item head = server.world().getItems().get(0);
        SkullMeta meta = (SkullMeta) head.getItemStack().getItemMeta();
        assertEquals("Alice", meta.getOwningPlayer().getName());
        assertTrue(meta.getDisplayName().contains("Alice's Head"));
        assertTrue(meta.getLore().get(0).contains("Alice"));
        assertTrue(meta.isFireResistant());
        // The lower-case lookup checks that the name ban still matches "Alice" when the case
        // differs.
        assertTrue(Bukkit.getBanList(org.bukkit.BanList.Type.NAME).isBanned("alice"));
        assertTrue(saw("[broadcast] ", "§eAlice §7fell to their death §7and was banned!"));
        assertTrue(saw("[kick Alice] ", "Reason: §fAlice fell to their death"));
        assertFalse(server.player("Alice").isOnline());
        assertTrue(saw("[to Bob] ", "[DEBUG] Alice has died"));
        assertTrue(saw("[to Bob] ", "[DeathBan by SampleDev]"));
    }

    @Test
    void deathByAPlayerNamesTheKiller() {
        server.join("Bob");
        server.join("Alice");
        // ENTITY_ATTACK with a named killer makes the death message name the killer instead of the
        // cause.
        server.kill("Alice", DamageCause.ENTITY_ATTACK, "Bob");
        assertTrue(saw("[broadcast] ", "§eAlice §7was killed by Bob §7and was banned!"));
    }

    @Test
    void bypassKeepsAnOpFromBanAndHead() {
        server.op("Bob");
        server.join("Bob");
        // Bob is OP, so the bypass permission applies; after one tick no head exists, no ban
        // exists and no kick has happened.
        server.kill("Bob", DamageCause.LAVA, null);
        server.tick(1);
        assertTrue(server.world().getItems().isEmpty());
        assertFalse(banned("Bob"));
        assertTrue(server.player("Bob").isOnline());
    }

    @Test
    void deathBannedPlayerIsRefusedAtLogin() {
        dies("Alice");
        server.join("Alice");
        assertFalse(server.player("Alice").isOnline());
        assertTrue(saw("[refused Alice] ", "YOU ARE DEATH-BANNED!"));
        assertTrue(saw("[refused Alice] ", "Type 'moon' in chat"));
    }

    @Test
    void headPlacedAtFullMoonNightRevives() {
        dies("Alice");
        // Bob picks up the dropped head, so it becomes his held item for the placements below.
        server.pickup("Bob");
        server.world().setFullTime(FULL_MOON_NIGHT);

        // A placement that another plugin has already cancelled, e.g. in a protected area, revives no one.
        Block protectedSpot = server.world().getBlockAt(7, 64, 7);
        // The block is set first, as the server does before firing BlockPlaceEvent, so the
        // listener sees a placed head.
        protectedSpot.setType(Material.PLAYER_HEAD);
        BlockPlaceEvent denied = new BlockPlaceEvent(protectedSpot, server.player("Bob"),
                server.player("Bob").getInventory().getItemInMainHand());
        // The event arrives already cancelled, and the listener must leave it alone: no revival
        // and no unban.
        denied.setCancelled(true);
        server.getPluginManager().callEvent(denied);
        assertFalse(saw("[to Bob] ", "REVIVAL SUCCESSFUL"));
        assertTrue(banned("Alice"));

        server.place("Bob", 5, 64, 5);
        assertTrue(saw("[to Bob] ", "REVIVAL SUCCESSFUL"));
        assertTrue(saw("[broadcast] ", "§eAlice §7was revived by §eBob"));
        assertFalse(banned("Alice"));
        // Right after revival the head block still stands; it is cleared later by a delayed task.
        assertEquals(Material.PLAYER_HEAD, server.world().getType(5, 64, 5));
        // Forty ticks are enough for the delayed revival effects to run and to remove the block.
        server.tick(40);
        assertTrue(saw("[broadcast] ", "The moon's power has brought Alice back"));
        assertEquals(Material.AIR, server.world().getType(5, 64, 5));
        assertTrue(saw("[particle] ", "ENCHANT"));
        assertTrue(saw("[sound to Bob] ", "ENTITY_PLAYER_LEVELUP"));
        assertTrue(server.join("Alice").isOnline());
    }

    @Test
    void headPlacedAtAnotherTimeIsRefusedWithCountdowns() {
        dies("Alice");
        server.pickup("Bob");
        // 25000 is day 1 at tick 1000, a morning in phase 1 (Waning Gibbous). Night begins at
        // 13000, which is 12000 ticks away, or 600 seconds at 20 ticks per second, giving the "10
        // minutes" below. The next full moon starts at day 8 (192000), 167000 ticks away, which is
        // shown as 6 days.
        server.world().setFullTime(24000 + 1000);
        server.place("Bob", 5, 64, 5);

        assertTrue(saw("[to Bob] ", "REVIVAL FAILED"));
        assertTrue(saw("[to Bob] ", "Current Time: §fMorning"));
        assertTrue(saw("[to Bob] ", "Current Moon Phase: §fWaning Gibbous"));
        assertTrue(saw("[to Bob] ", "Night starts in: §e10 minutes"));
        assertTrue(saw("[to Bob] ", "Full Moon in: §e6 days"));
        // StandInServer restores the block on a cancelled placement. AIR and an unchanged
        // inventory therefore show that the placement was cancelled.
        assertEquals(Material.AIR, server.world().getType(5, 64, 5));
        assertEquals(1, server.player("Bob").getInventory().getContents().size());
        assertTrue(banned("Alice"));
    }

    @Test
    void headOfAPlayerWhoIsNotBannedIsPlacedAsABlock() {
        server.join("Bob");
        // Carol has never joined; player() creates her on first use, so her head has an owner who
        // was never banned.
        ItemStack head = ((DeathBanPlugin) server.plugin()).getBanManager().createPlayerHead(server.player("Carol"));
        server.player("Bob").getInventory().addItem(head);
        server.world().setFullTime(FULL_MOON_NIGHT);
        // The full-moon night is set so that only the missing ban, not the time, can stop the
        // revival.
        server.place("Bob", 5, 64, 5);
        assertTrue(saw("[to Bob] ", "This head doesn't belong to a banned player!"));
        assertEquals(Material.PLAYER_HEAD, server.world().getType(5, 64, 5));
    }

    @Test
    void moonKeywordIsAnsweredToTheAskerAlone() {
        server.join("Alice");
        server.join("Bob");
        server.world().setFullTime(FULL_MOON_NIGHT);
        server.chat("Alice", "Moon");
        // "Moon" in mixed case is taken as the keyword and cancelled, so the plain text never
        // reaches chat.
        assertFalse(saw("[chat] ", "Moon"));
        assertTrue(saw("[to Alice] ", "MOON PHASE & TIME"));
        assertTrue(saw("[to Alice] ", "🌕 Full Moon"));
        assertTrue(saw("[to Alice] ", "REVIVAL POSSIBLE!"));
        // Every line contains the empty string, so this asserts that Bob received no message at
        // all.
        assertFalse(saw("[to Bob] ", ""));

        // With a trailing "?" the text is not the keyword, so it passes through as ordinary chat.
        server.chat("Alice", "moon?");
        assertTrue(saw("[chat] ", "<Alice> moon?"));
    }

    @Test
    void opUnbansByChat() {
        dies("Alice");
        server.op("Dave");
        server.join("Dave");
        server.chat("Bob", "unban Alice");
        assertFalse(saw("[chat] ", "unban"));
        // The target name is echoed in lower case at once. The outcome follows a tick later, and
        // the OP notice shows the stored case "Alice".
        assertTrue(saw("[to Bob] ", "Processing unban for: §falice"));
        server.tick(1);
        assertTrue(saw("[to Bob] ", "UNBAN SUCCESSFUL"));
        assertTrue(saw("[to Dave] ", "Bob unbanned player: §fAlice"));
        assertFalse(banned("Alice"));
    }

    @Test
    void chatUnbanRefusesAndExplains() {
        dies("Alice");
        server.join("Carol");
        // Carol is not OP, so the "!unban" form is also refused.
        server.chat("Carol", "!unban Alice");
        assertTrue(saw("[to Carol] ", "ACCESS DENIED"));

        Player bob = server.player("Bob");
        // The event is fired directly because server.chat would route a leading "/" to the command
        // instead of the chat listener. The extra argument produces the usage line.
        server.getPluginManager().callEvent(new AsyncPlayerChatEvent(bob, "/unban Alice Carol"));
        assertTrue(saw("[to Bob] ", "Usage: §f/unban <playername>"));
        // "Nobody" has never played, so getOfflinePlayer returns an unknown player. Carol has
        // played but is not banned, which gives the second answer.
        server.chat("Bob", "!unban Nobody");
        server.chat("Bob", "unban Carol");
        // Both answers arrive only after a tick.
        server.tick(1);
        assertTrue(saw("[to Bob] ", "PLAYER NOT FOUND"));
        assertTrue(saw("[to Bob] ", "NOT BANNED"));
        assertTrue(banned("Alice"));
    }

    @Test
    void ownedHeadCannotGoIntoAnEnderChest() {
        dies("Alice");
        server.pickup("Bob");
        // Clicked, put down from the cursor on an empty slot, or swapped in by its hotbar number key:
        // both listeners refuse each.
        for (String how : Arrays.asList(null, "cursor", "key")) {
            // The output is cleared each round, so each round's assertions see only that click
            // method's messages.
            server.output().clear();
            server.click("Bob", InventoryType.ENDER_CHEST, how);
            assertTrue(saw("[to Bob] ", "ENDERCHEST BLOCKED"), how);
            assertTrue(saw("[to Bob] ", "FORBIDDEN"), how);
            // The head stays in the inventory each time, because StandInServer moves the item only
            // when the click is not cancelled.
            assertEquals(1, server.player("Bob").getInventory().getContents().size(), how);
        }
        // A plain chest is not refused, so the head leaves the inventory.
        server.click("Bob", InventoryType.CHEST, null);
        assertTrue(server.player("Bob").getInventory().getContents().isEmpty());
    }

    @Test
    void droppedHeadGlowsWaitsAndWithstandsDamage() {
        dies("Alice");
        server.pickup("Bob");
        server.drop("Bob");
        Item head = server.world().getItems().get(0);
        // The drop listener sets a 20-tick pickup delay on a dropped head.
        assertEquals(20, head.getPickupDelay());
        assertTrue(saw("[to Bob] ", "The mystical head begins to glow"));
        server.damage(head, DamageCause.LAVA);
        server.damage(head, DamageCause.CONTACT);
        assertTrue(head.isValid());
        // The value 0.45 is the upward velocity left on the head after the damage events; 1e-9
        // allows for floating-point error.
        assertEquals(0.45, head.getVelocity().getY(), 1e-9);

        // A head without an owner is a plain item.
        Item plain = new Item(server.world(), new ItemStack(Material.PLAYER_HEAD));
        server.world().getItems().add(plain);
        server.damage(plain, DamageCause.LAVA);
        assertFalse(plain.isValid());
    }

    @Test
    void deathbanCommandServesAdminsAndHidesAdminPartsFromOthers() throws Exception {
        dies("Alice");
        Player bob = server.player("Bob");
        server.join("Carol");
        server.chat("Carol", "/deathban help");
        assertTrue(saw("[to Carol] ", "/deathban mooninfo"));
        // German text: the help for non-admins must not show the admin command section.
        assertFalse(saw("[to Carol] ", "ADMIN BEFEHLE"));
        server.chat("Carol", "/deathban list");
        assertTrue(saw("[to Carol] ", "Du hast keine Berechtigung"));

        // The lower-case prefix "a" still completes to the banned name "Alice".
        assertEquals(List.of("Alice"), server.tabComplete(bob, "deathban unban a"));
        server.chat("Bob", "/deathban list");
        assertTrue(saw("[to Bob] ", "1. §eAlice"));
        server.chat("Bob", "/deathban info");
        assertTrue(saw("[to Bob] ", "Version: §e1.0.0"));
        assertTrue(saw("[to Bob] ", "Autor: §eExampleDev"));
        server.chat("Bob", "/deathban unban Alice");
        assertTrue(saw("[to Bob] ", "Alice wurde erfolgreich entbannt!"));
        assertFalse(banned("Alice"));

        File config = new File(folder, "plugins/DeathBan/config.yml");
        // The file is overwritten with a single message key, so seeing "Neu gelesen" proves that
        // reload rereads the file from disk.
        Files.writeString(config.toPath(), "messages:\n  config_reloaded: Neu gelesen\n");
        server.chat("Bob", "/deathban reload");
        assertTrue(saw("[to Bob] ", "Neu gelesen"));
    }

    @Test
    void moonCommandReportsToPlayersOnly() {
        server.join("Alice");
        // 38000 is the night of day 1, phase Waning Gibbous, so the reply says revival is not
        // possible.
        server.world().setFullTime(24000 + 14000);
        server.chat("Alice", "/moon");
        assertTrue(saw("[to Alice] ", "MONDPHASE & ZEIT"));
        assertTrue(saw("[to Alice] ", "🌖 Waning Gibbous"));
        assertTrue(saw("[to Alice] ", "Wiederbelebung nicht möglich"));
        assertTrue(saw("[to Alice] ", "Vollmond in: "));
        // The console sender is not a Player, so /moon answers "only by players" in German.
        server.command(server.console(), "moon");
        assertTrue(saw("[to console] ", "nur von Spielern"));
    }

    @Test
    void unbanCommandForConsoleAndOpsOnly() {
        dies("Alice");
        server.join("Carol");
        server.chat("Carol", "/unban Alice");
        assertTrue(saw("[to Carol] ", "ACCESS DENIED"));
        server.command(server.console(), "unban Nobody");
        assertTrue(saw("[to console] ", "PLAYER NOT FOUND"));
        assertTrue(banned("Alice"));

        // The lower-case name works, and the OP notice to Bob shows the stored case "Alice".
        server.command(server.console(), "unban alice");
        assertTrue(saw("[to console] ", "UNBAN SUCCESSFUL"));
        assertTrue(saw("[to Bob] ", "CONSOLE unbanned player: §fAlice"));
        assertFalse(banned("Alice"));
        assertTrue(server.join("Alice").isOnline());
    }

    @Test
    void headCannotBeDroppedNextToLava() {
        dies("Alice");
        server.pickup("Bob");
        // Lava is placed at 1,63,0 so that the drop listener cancels the drop; StandInServer then
        // removes the dropped item again and keeps the head in the inventory.
        server.world().setType(1, 63, 0, Material.LAVA);
        server.drop("Bob");
        assertTrue(saw("[to Bob] ", "HEAD PROTECTED"));
        assertTrue(server.world().getItems().isEmpty());
        assertEquals(1, server.player("Bob").getInventory().getContents().size());
    }

    @Test
    void droppedHeadThatVanishesComesBackButOneThatIsPickedUpDoesNot() {
        dies("Alice");
        server.join("Carol");
        server.pickup("Bob");
        server.drop("Bob");
        // Twenty ticks run the 20-tick pickup delay down to zero, so Carol can pick the head up.
        server.tick(20);
        server.pickup("Carol");
        // A head picked up by someone else is not "lost", so it must not reappear for Bob.
        server.tick(10);
        assertFalse(saw("[to Bob] ", "The head materializes back in your inventory"));
        assertTrue(server.player("Bob").getInventory().getContents().isEmpty());
        assertEquals(1, server.player("Carol").getInventory().getContents().size());

        // Carol's dropped head falls out of the world: it is gone, and comes back to her.
        server.drop("Carol");
        // remove() makes the item invalid without a pickup, as if it fell out of the world; within
        // 6 ticks the head is returned to Carol.
        server.world().getItems().get(0).remove();
        server.tick(6);
        assertTrue(saw("[to Carol] ", "The head materializes back in your inventory"));
        assertEquals(1, server.player("Carol").getInventory().getContents().size());
    }

    @Test
    void nightRunsFrom13000To23000() {
        World world = server.world();
        // The range is inclusive at both ends: 13000 and 23000 count as night, while 12999 and
        // 23001 do not.
        for (long time : List.of(12999L, 13000L, 23000L, 23001L)) {
            world.setFullTime(time);
            assertEquals(time >= 13000 && time <= 23000, MoonPhaseUtil.isNight(world), "time " + time);
        }
    }

    @Test
    void fullMoonComesEveryEighthDay() {
        World world = server.world();
        for (int day = 0; day <= 16; day++) {
            // Day 0 and every eighth day after it are full moons, so days 0, 8 and 16 match; each
            // day is checked at its 14000 night.
            world.setFullTime(day * 24000L + FULL_MOON_NIGHT);
            assertEquals(day % 8 == 0, MoonPhaseUtil.isNightAndFullMoon(world), "day " + day);
        }
    }

    @Test
    void countdownsToNightAndFullMoon() {
        World world = server.world();
        // 73000 is day 3 at tick 1000. The next full moon day starts at 8 × 24000 = 192000, which
        // is 119000 = 5 × 24000 − 1000 ticks away. Night starts 13000 − 1000 = 12000 ticks later.
        world.setFullTime(3 * 24000L + 1000);
        assertEquals(5 * 24000L - 1000, MoonPhaseUtil.getTicksUntilFullMoon(world));
        assertEquals(12000, MoonPhaseUtil.getTicksUntilNight(world));
        // At 23500 it is still day 0, a full-moon day, so the full-moon countdown is 0. The next
        // night is 500 ticks to midnight plus 13000, giving 13500.
        world.setFullTime(23500);
        assertEquals(0, MoonPhaseUtil.getTicksUntilFullMoon(world));
        assertEquals(13500, MoonPhaseUtil.getTicksUntilNight(world));
        world.setFullTime(14000);
        // During the night the countdown is 0, not the time until the next night.
        assertEquals(0, MoonPhaseUtil.getTicksUntilNight(world));
    }
}
