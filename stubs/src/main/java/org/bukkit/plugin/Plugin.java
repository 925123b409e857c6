// Stands in for the Bukkit API: a plugin as the server knows it.
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

    Logger getLogger();
}
