/*
 * The example start, a stand-in host (no Paper server here, see README): boots the server stand-in
 * with the world "world" and one operator player, loads and enables the plug-in from plugin.yml,
 * runs each line of standard input as a command typed by that player, prints what the player was
 * sent as plain text, runs 20 ticks after each line, and disables the plug-in at the end of input.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class ExampleStart {
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.createWorld("world");
        Player player = new Player("Steve");
        player.setOp(true);
        PluginManager plugins = server.getPluginManager();
        JavaPlugin plugin = plugins.loadPlugin(new File("target/plugins"));
        plugins.enablePlugin(plugin);

        List<Component> messages = player.getMessages();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            int seen = messages.size();
            server.dispatchCommand(player, line);
            server.getScheduler().tick(20);
            messages.subList(seen, messages.size())
                .forEach(message -> System.out.println(PlainTextComponentSerializer.plainText().serialize(message)));
        }
        plugins.disablePlugin(plugin);
    }
}
