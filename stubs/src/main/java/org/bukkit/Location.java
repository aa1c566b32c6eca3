// Stand-in for the Minecraft server's API (Bukkit), there so the plugin runs without a server.
package org.bukkit;

/**
 * A position in a world; the stand-in has no world, so it carries nothing.
 */
public class Location {
}
