// Stand-in for the Minecraft server, there so the plugin runs without one.
package standin;

import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

/**
 * An online player of the console server; what it receives is printed and recorded.
 */
public class StandInPlayer implements Player {
    private final ConsoleServer server;
    private final String name;
    private final UUID uniqueId;

    public StandInPlayer(ConsoleServer server, String name, UUID uniqueId) {
        this.server = server;
        this.name = name;
        this.uniqueId = uniqueId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public void sendMessage(String message) {
        server.deliver(name, message);
    }

    @Override
    public boolean hasPermission(String node) {
        return server.hasPermission(name, node);
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent... components) {
                server.deliver(name, components);
            }
        };
    }
}
