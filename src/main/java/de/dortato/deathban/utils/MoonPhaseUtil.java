package de.dortato.deathban.utils;

import org.bukkit.World;

/**
 * Hilfsfunktionen für die Phasen des Mondes in Minecraft
 */
public class MoonPhaseUtil {

    /**
     * Überprüft, ob aktuell Nacht und Vollmond ist
     */
    public static boolean isNightAndFullMoon(World world) {
        return isNight(world) && isFullMoon(world);
    }

    /**
     * Überprüft, ob aktuell Nacht ist (Minecraft-Zeit 13000-23000)
     */
    public static boolean isNight(World world) {
        // getTime is the time of day. Both ends of the 13000–23000 range count as night.
        long time = world.getTime();
        // Nacht in Minecraft: 13000-23000 Ticks (umfasst Dusk, Nacht und Dawn)
        return time >= 13000 && time <= 23000;
    }

    /**
     * Überprüft, ob aktuell Vollmond ist
     * Minecraft hat 8 verschiedene Mondphasen und zyklisch alle 8 Nächte ein Vollmond
     */
    public static boolean isFullMoon(World world) {
        long fullTime = world.getFullTime();

        // Finden Sie heraus, zu welcher Phase dieser Tag gehört
        // Ein Minecraft-Tag hat 24000 Ticks.
        // Vollmond ist jede 8. Nacht
        long daysSinceStart = (fullTime / 24000) % 8;

        // Vollmond ist in Phase 0
        return daysSinceStart == 0;
    }

    /**
     * Ermittelt den aktuellen Mondzustand als Zeichenfolge
     */
    public static String getMoonPhase(World world) {
        long fullTime = world.getFullTime();
        long daysSinceStart = (fullTime / 24000) % 8;

        // The index is 0–7 for a non-negative fullTime, so the cast is lossless and the default is
        // not reached.
        switch ((int) daysSinceStart) {
            case 0: return "Full Moon";
            case 1: return "Waning Gibbous";
            case 2: return "Last Quarter";
            case 3: return "Waning Crescent";
            case 4: return "New Moon";
            case 5: return "Waxing Crescent";
            case 6: return "First Quarter";
            case 7: return "Waxing Gibbous";
            default: return "Unknown";
        }
    }

    /**
     * Gibt die aktuelle Zeit als lesbaren String zurück
     */
    public static String getTimeString(World world) {
        long time = world.getTime();

        // These bands differ from isNight. A time of 13000–13799 or 22200–23000 is reported as
        // Dusk or Dawn while isNight is true.
        if (time >= 0 && time < 6000) {
            return "Morning";
        } else if (time >= 6000 && time < 12000) {
            return "Day";
        } else if (time >= 12000 && time < 13800) {
            return "Dusk";
        } else if (time >= 13800 && time < 22200) {
            return "Night";
        } else {
            return "Dawn";
        }
    }

    /**
     * Berechnet die verbleibende Zeit bis zum nächsten Vollmond (in Ticks)
     */
    public static long getTicksUntilFullMoon(World world) {
        long fullTime = world.getFullTime();
        long daysSinceStart = (fullTime / 24000) % 8;

        if (daysSinceStart == 0) {
            return 0; // Aktuell Vollmond
        }

        // Counts whole days from the current day's index, less the part of today already
        // elapsed. For example, index 3 at 1000 ticks into the day gives 5 × 24000 - 1000 = 119000.
        long daysUntilFullMoon = 8 - daysSinceStart;
        return daysUntilFullMoon * 24000 - fullTime % 24000;
    }

    /**
     * Berechnet die verbleibende Zeit bis zur nächsten Nacht (in Ticks)
     */
    public static long getTicksUntilNight(World world) {
        long time = world.getTime() % 24000;

        if (isNight(world)) {
            return 0; // Aktuell Nacht
        }

        if (time < 13000) {
            return 13000 - time;
        } else {
            // Only reached after 23000. For example, 23500 gives 500 + 13000 = 13500.
            return (24000 - time) + 13000;
        }
    }
}
