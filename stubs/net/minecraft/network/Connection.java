// Stand-in for Minecraft's Connection: the client's link to the server; the stand-in game sends nothing over it.
package net.minecraft.network;

public class Connection {
}
