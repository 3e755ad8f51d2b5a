/*
 * Stand-in for the Paper API (no Paper server here, see README): loads a plug-in from the
 * plugin.yml on the class path, enables and disables it, keeps its permission defaults, and runs
 * event handlers by priority.
 */
package org.bukkit.plugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler info) {
    }

    private final Server server;
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Creates the plugin.yml's main class with the data folder pluginsFolder/name, and registers
     * its commands and permissions.
     */
    public JavaPlugin loadPlugin(File pluginsFolder) throws ReflectiveOperationException, IOException {
        ClassLoader loader = PluginManager.class.getClassLoader();
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
            .getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(pluginsFolder, name));
        for (Object command : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()) {
            server.registerCommand(new PluginCommand((String) command));
        }
        ((Map<?, ?>) description.getOrDefault("permissions", Map.of())).forEach((permission, info) ->
            permissionDefaults.put((String) permission, String.valueOf(((Map<?, ?>) info).get("default"))));
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.onEnable();
    }

    /**
     * Calls onDisable, then drops the plug-in's listeners and tasks.
     */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        handlers.removeIf(handler -> handler.plugin() == plugin);
        server.getScheduler().cancelTasks(plugin);
    }

    /**
     * A permission's declared default: true, false, op or not op; one declared without a default,
     * or not declared, is for operators.
     */
    public boolean defaultPermission(String permission, boolean op) {
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(plugin, listener, method, info));
            }
        }
    }

    public void unregisterAll(Listener listener) {
        handlers.removeIf(handler -> handler.listener() == listener);
    }

    /**
     * Runs the handlers for this event from LOWEST to MONITOR; one marked ignoreCancelled is
     * skipped once the event is cancelled. A handler that throws is logged and the rest still run.
     */
    public void callEvent(Event event) {
        List<Handler> targets = handlers.stream()
            .filter(handler -> handler.method().getParameterTypes()[0].isInstance(event))
            .sorted(Comparator.comparing(handler -> handler.info().priority()))
            .toList();
        for (Handler handler : targets) {
            if (handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                handler.plugin().getLogger().log(Level.SEVERE,
                    "Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
