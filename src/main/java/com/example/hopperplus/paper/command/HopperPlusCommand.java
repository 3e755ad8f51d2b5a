/*
 * Handles the admin command, rejecting senders without the admin permission and dispatching on a
 * case-insensitive first argument to give, reload, stats or debug. Any other input shows help.
 * Give builds a custom hopper or one of two tool items and puts it in the player's inventory.
 * Reload reloads the config, then saves and reloads hopper data and refreshes visual effects.
 * Stats shows per-type counts from the hopper manager. Debug prints either the held item's model
 * data and hopper or tool type, or the filter templates of the hopper the player is looking at.
 * Tab completion applies the same permission gate and offers case-insensitive prefix matches.
 */
package com.example.hopperplus.paper.command;

import com.example.hopperplus.paper.HopperPlusPaper;
import com.example.hopperplus.paper.hopper.HopperType;
import com.example.hopperplus.paper.item.HopperItems;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class HopperPlusCommand implements CommandExecutor, TabCompleter {
    
    private final HopperPlusPaper plugin;
    
    public HopperPlusCommand(HopperPlusPaper plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning true after the denial message keeps Bukkit from also printing the command's
        // usage text.
        if (!sender.hasPermission("hopperplus.admin")) {
            sender.sendMessage(Component.text("You don't have permission to use this command!")
                .color(NamedTextColor.RED));
            return true;
        }
        
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        
        // Lowercasing makes "GIVE" and "give" equivalent; anything unmatched falls through to the
        // help listing.
        switch (args[0].toLowerCase()) {
            case "give" -> handleGive(sender, args);
            case "reload" -> handleReload(sender);
            case "stats" -> handleStats(sender);
            case "debug" -> handleDebug(sender, args);
            default -> sendHelp(sender);
        }
        
        // Always true, because every branch sends its own feedback.
        return true;
    }
    
    private void handleGive(CommandSender sender, String[] args) {
        // Pattern binding gives a Player view of the sender for the inventory call at the end.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("This command can only be used by players!")
                .color(NamedTextColor.RED));
            return;
        }
        
        if (args.length < 2) {
            sender.sendMessage(Component.text("Usage: /hopperplus give <type> [amount]")
                .color(NamedTextColor.RED));
            sender.sendMessage(Component.text("Types: " + getTypesList())
                .color(NamedTextColor.GRAY));
            return;
        }
        
        String typeArg = args[1].toLowerCase();
        int amount = 1;
        
        if (args.length >= 3) {
            try {
                // A non-numeric amount aborts the whole give, while a numeric one is clamped
                // below: "100" becomes 64, and "0" or "-5" becomes 1.
                amount = Integer.parseInt(args[2]);
                amount = Math.max(1, Math.min(64, amount));
            } catch (NumberFormatException e) {
                sender.sendMessage(Component.text("Invalid amount!")
                    .color(NamedTextColor.RED));
                return;
            }
        }
        
        org.bukkit.inventory.ItemStack item;
        
        // Check for special items
        if (typeArg.equals("warp_linker")) {
            item = HopperItems.createWarpLinker(amount);
        } else if (typeArg.equals("hopper_configurator")) {
            item = HopperItems.createHopperConfigurator(amount);
        } else {
            HopperType type = HopperType.fromId(typeArg);
            if (type == null) {
                sender.sendMessage(Component.text("Unknown item type: " + typeArg)
                    .color(NamedTextColor.RED));
                sender.sendMessage(Component.text("Types: " + getTypesList())
                    .color(NamedTextColor.GRAY));
                return;
            }
            item = HopperItems.createHopperItem(type, amount);
        }
        
        // The amount reported below is the requested amount, whatever addItem could actually
        // place.
        player.getInventory().addItem(item);
        sender.sendMessage(Component.text("Gave " + amount + "x " + typeArg)
            .color(NamedTextColor.GREEN));
    }
    
    private void handleReload(CommandSender sender) {
        // The config is reloaded first, then in-memory hopper data is written out before being
        // read back, so unsaved changes are persisted rather than dropped.
        plugin.reloadConfig();
        // Save and reload hopper data
        plugin.getDataManager().saveData();
        plugin.getDataManager().loadData();
        // Refresh visual effects
        if (plugin.getVisualEffectsTask() != null) {
            // Refresh runs after the data reload so effects match the freshly loaded hoppers.
            plugin.getVisualEffectsTask().refreshAll();
        }
        sender.sendMessage(Component.text("HopperPlus config and data reloaded!")
            .color(NamedTextColor.GREEN));
    }
    
    private void handleStats(CommandSender sender) {
        sender.sendMessage(Component.text("=== HopperPlus Stats ===")
            .color(NamedTextColor.GOLD));
        sender.sendMessage(Component.text("Total custom hoppers: " + plugin.getHopperManager().getHopperCount())
            .color(NamedTextColor.YELLOW));
        
        for (HopperType type : HopperType.values()) {
            int count = plugin.getHopperManager().getHopperCount(type);
            // Types with no placed hoppers are left out, so the per-type lines can be fewer than
            // the total suggests.
            if (count > 0) {
                sender.sendMessage(Component.text("  " + type.getDisplayName() + ": " + count)
                    .color(NamedTextColor.GRAY));
            }
        }
    }
    
    private void handleDebug(CommandSender sender, String[] args) {
        // Check for filter subcommand
        if (args.length >= 2 && args[1].equalsIgnoreCase("filter")) {
            handleDebugFilter(sender);
            return;
        }
        
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("This command can only be used by players!")
                .color(NamedTextColor.RED));
            return;
        }
        
        org.bukkit.inventory.ItemStack item = player.getInventory().getItemInMainHand();
        // An empty hand is reported as air, so this stops before reading meta from it.
        if (item.getType().isAir()) {
            sender.sendMessage(Component.text("Hold an item in your main hand!")
                .color(NamedTextColor.RED));
            return;
        }
        
        sender.sendMessage(Component.text("=== Item Debug ===")
            .color(NamedTextColor.GOLD));
        sender.sendMessage(Component.text("Material: " + item.getType())
            .color(NamedTextColor.YELLOW));
        
        if (item.hasItemMeta()) {
            var meta = item.getItemMeta();
            // Custom model data is printed whether or not the item turns out to be a hopper or
            // tool below.
            if (meta.hasCustomModelData()) {
                sender.sendMessage(Component.text("CustomModelData: " + meta.getCustomModelData())
                    .color(NamedTextColor.GREEN));
            } else {
                sender.sendMessage(Component.text("CustomModelData: NOT SET")
                    .color(NamedTextColor.RED));
            }
            
            // Check hopper type
            HopperType type = HopperItems.getHopperType(item);
            // A null type means the item is not one of the custom hoppers; the line is then
            // omitted.
            if (type != null) {
                sender.sendMessage(Component.text("Hopper Type: " + type.getId())
                    .color(NamedTextColor.AQUA));
            }
            
            String toolType = HopperItems.getToolType(item);
            // An item can print both a hopper type and a tool type if both lookups succeed; each
            // is shown independently.
            if (toolType != null) {
                sender.sendMessage(Component.text("Tool Type: " + toolType)
                    .color(NamedTextColor.AQUA));
            }
        } else {
            sender.sendMessage(Component.text("No item meta!")
                .color(NamedTextColor.RED));
        }
    }
    
    private void handleDebugFilter(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("This command can only be used by players!")
                .color(NamedTextColor.RED));
            return;
        }
        
        // Get the block the player is looking at
        org.bukkit.block.Block target = player.getTargetBlockExact(5);
        // Only vanilla hopper blocks pass here, before the custom-hopper lookup at their location.
        if (target == null || target.getType() != org.bukkit.Material.HOPPER) {
            sender.sendMessage(Component.text("Look at a hopper within 5 blocks!")
                .color(NamedTextColor.RED));
            return;
        }
        
        // Check if it's a custom hopper
        com.example.hopperplus.paper.hopper.HopperData data = 
            plugin.getHopperManager().getHopperAt(target.getLocation());
        // A hopper block with no manager entry is an ordinary hopper.
        if (data == null) {
            sender.sendMessage(Component.text("This is not a registered custom hopper!")
                .color(NamedTextColor.RED));
            return;
        }
        
        sender.sendMessage(Component.text("=== Copper Hopper Filter Debug ===")
            .color(NamedTextColor.GOLD));
        sender.sendMessage(Component.text("Type: " + data.getType().getDisplayName())
            .color(NamedTextColor.YELLOW));
        
        // Types whose canFilter is false stop here without reading filter items.
        if (!data.getType().canFilter()) {
            sender.sendMessage(Component.text("This hopper type does not support filtering.")
                .color(NamedTextColor.GRAY));
            return;
        }
        
        // Display filter items
        org.bukkit.inventory.ItemStack[] filterItems = data.getFilterItems();
        boolean hasFilter = false;
        // Slot numbers are shown one-based, so index 0 prints as "Slot 1"; null and air entries
        // are skipped but still advance the count.
        for (int i = 0; i < filterItems.length; i++) {
            org.bukkit.inventory.ItemStack filter = filterItems[i];
            if (filter != null && !filter.getType().isAir()) {
                hasFilter = true;
                sender.sendMessage(Component.text("Slot " + (i + 1) + ": " + filter.getType().name())
                    .color(NamedTextColor.GREEN));
            }
        }
        
        // When every slot is empty, the output says all items are accepted.
        if (!hasFilter) {
            sender.sendMessage(Component.text("No filter set (accepts all items)")
                .color(NamedTextColor.GRAY));
        }
    }
    
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Component.text("=== HopperPlus Commands ===")
            .color(NamedTextColor.GOLD));
        sender.sendMessage(Component.text("/hopperplus give <type> [amount]")
            .color(NamedTextColor.YELLOW)
            .append(Component.text(" - Give a custom hopper or tool")
                .color(NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/hopperplus reload")
            .color(NamedTextColor.YELLOW)
            .append(Component.text(" - Reload plugin data")
                .color(NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/hopperplus stats")
            .color(NamedTextColor.YELLOW)
            .append(Component.text(" - Show hopper statistics")
                .color(NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/hopperplus debug")
            .color(NamedTextColor.YELLOW)
            .append(Component.text(" - Debug item in hand")
                .color(NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/hopperplus debug filter")
            .color(NamedTextColor.YELLOW)
            .append(Component.text(" - Show filter templates on targeted hopper")
                .color(NamedTextColor.GRAY)));
    }
    
    /**
     * Builds the same id list that tab completion offers for give: every HopperType id followed by
     * the two tool ids.
     */
    private String getTypesList() {
        List<String> types = new ArrayList<>();
        for (HopperType type : HopperType.values()) {
            types.add(type.getId());
        }
        types.add("warp_linker");
        types.add("hopper_configurator");
        return String.join(", ", types);
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Unauthorised senders get no suggestions, matching the denial in onCommand.
        if (!sender.hasPermission("hopperplus.admin")) {
            return List.of();
        }
        
        if (args.length == 1) {
            // args has length 1 while the first word is still being typed, so its partial text
            // filters the subcommands.
            return filterStartsWith(List.of("give", "reload", "stats", "debug"), args[0]);
        }
        
        // Only debug and give take a second argument; reload and stats get no further suggestions.
        if (args.length == 2 && args[0].equalsIgnoreCase("debug")) {
            return filterStartsWith(List.of("filter"), args[1]);
        }
        
        if (args.length == 2 && args[0].equalsIgnoreCase("give")) {
            List<String> types = new ArrayList<>();
            for (HopperType type : HopperType.values()) {
                types.add(type.getId());
            }
            types.add("warp_linker");
            types.add("hopper_configurator");
            return filterStartsWith(types, args[1]);
        }
        
        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            // Suggested amounts fall inside the 1 to 64 range that handleGive clamps to, though
            // any number is accepted.
            return filterStartsWith(List.of("1", "16", "32", "64"), args[2]);
        }
        
        return List.of();
    }
    
    private List<String> filterStartsWith(List<String> options, String prefix) {
        // Both sides are lowercased, so prefix "Gi" matches "give", and an empty prefix returns
        // every option.
        return options.stream()
            .filter(s -> s.toLowerCase().startsWith(prefix.toLowerCase()))
            .collect(Collectors.toList());
    }
}
