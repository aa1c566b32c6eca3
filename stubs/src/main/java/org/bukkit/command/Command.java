// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit.command;

/**
 * A command known to the server.
 */
public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
