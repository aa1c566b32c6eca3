// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit.command;

import java.util.List;

/**
 * A command known to the server, by name and aliases.
 */
public abstract class Command {
    private final String name;
    private final List<String> aliases;

    protected Command(String name, List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
