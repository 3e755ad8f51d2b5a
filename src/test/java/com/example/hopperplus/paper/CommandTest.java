/*
 * Drives the /hopperplus command as the operator player and as a console sender, and checks the
 * exact text each subcommand replies with. It covers give, stats, debug, debug filter, the help
 * fallback, tab completion and permission denial. Replies are read through the inherited command
 * helper, which joins every message the player received for one line with newlines. Each test
 * builds on the hoppers it places itself, because every test gets a fresh server and plug-in.
 */
package com.example.hopperplus.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.hopperplus.paper.hopper.HopperType;
import com.example.hopperplus.paper.item.HopperItems;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTestBase {

    /**
     * Asks the registered command for suggestions as the player. The args are the words typed so
     * far, and the last one is the word being completed.
     */
    List<String> complete(String... args) {
        return server.getPluginCommand("hopperplus").tabComplete(player, "hopperplus", args);
    }

    @Test
    void giveHandsOutTaggedItems() {
        // Besides the hopper material, the item carries a display name, lore, a hopper-type tag
        // and custom model data, and HopperItems can read the type back from that tag.
        assertEquals("Gave 2x copper_hopper", command("hopperplus give copper_hopper 2"));
        ItemStack given = player.getInventory().getItem(0);
        ItemMeta meta = given.getItemMeta();
        assertEquals(Material.HOPPER, given.getType());
        assertEquals(2, given.getAmount());
        assertEquals("Copper Hopper", plain(meta.displayName()));
        assertEquals("Can filter specific items", plain(meta.lore().get(0)));
        assertEquals(HopperType.COPPER, HopperItems.getHopperType(given));
        assertEquals(1, meta.getCustomModelData());

        // The type name is matched regardless of case: "WARP_LINKER" is accepted and reported back
        // in lower case.
        assertEquals("Gave 1x warp_linker", command("hopperplus give WARP_LINKER"));
        assertTrue(HopperItems.isWarpLinker(player.getInventory().getItem(1)));
    }

    @Test
    void giveClampsTheAmountAndReportsErrors() {
        // Out-of-range amounts are clamped rather than refused: 500 becomes a full stack of 64,
        // and 0 becomes 1.
        assertEquals("Gave 64x golden_hopper", command("hopperplus give golden_hopper 500"));
        assertEquals("Gave 1x void_hopper", command("hopperplus give void_hopper 0"));
        assertEquals("Invalid amount!", command("hopperplus give void_hopper lots"));
        // Only the start of the usage and unknown-type replies is checked, so the list of types
        // that follows can grow without breaking these assertions.
        assertTrue(command("hopperplus give").startsWith("Usage: /hopperplus give <type> [amount]\nTypes: copper_hopper, "));
        assertTrue(command("hopperplus give nothing").startsWith("Unknown item type: nothing\nTypes: "));

        List<String> consoleSaw = new ArrayList<>();
        // A minimal sender that holds every permission but is not a player. It proves the
        // player-only check runs after the permission check and produces a single message.
        CommandSender console = new CommandSender() {
            public void sendMessage(Component message) {
                consoleSaw.add(plain(message));
            }

            public boolean hasPermission(String permission) {
                return true;
            }

            public String getName() {
                return "CONSOLE";
            }
        };
        server.dispatchCommand(console, "hopperplus give copper_hopper");
        assertEquals(List.of("This command can only be used by players!"), consoleSaw);
    }

    @Test
    void statsCountsHoppersPerType() {
        place(HopperType.COPPER, 0, 64, 0);
        place(HopperType.COPPER, 2, 64, 0);
        place(HopperType.VOID, 4, 64, 0);
        // The per-type lines list copper before void, and a type with no placed hoppers gets no
        // line.
        assertEquals("=== HopperPlus Stats ===\nTotal custom hoppers: 3\n  Copper Hopper: 2\n  Void Hopper: 1",
            command("hopperplus stats"));
    }

    @Test
    void debugDescribesTheHeldItem() {
        command("hopperplus give netherite_hopper");
        // The debug reply for a hopper shows its model data and type id, read from the held item's
        // meta.
        assertEquals("=== Item Debug ===\nMaterial: HOPPER\nCustomModelData: 5\nHopper Type: netherite_hopper",
            command("hopperplus debug"));
        player.getInventory().setItemInMainHand(HopperItems.createHopperConfigurator());
        // Tools report "Tool Type" instead of "Hopper Type", with their own model data.
        assertTrue(command("hopperplus debug").endsWith("CustomModelData: 101\nTool Type: hopper_configurator"));
        player.getInventory().setItemInMainHand(new ItemStack(Material.DIRT));
        // Plain dirt has no meta here, so the report stops after the material line.
        assertEquals("=== Item Debug ===\nMaterial: DIRT\nNo item meta!", command("hopperplus debug"));
        player.getInventory().setItemInMainHand(null);
        assertEquals("Hold an item in your main hand!", command("hopperplus debug"));
    }

    @Test
    void debugFilterShowsTheTemplatesOfTheHopperInSight() {
        // With nothing targeted, debug filter asks the player to look at a hopper within 5 blocks.
        assertEquals("Look at a hopper within 5 blocks!", command("hopperplus debug filter"));
        Block copper = place(HopperType.COPPER, 0, 64, 0);
        // Filter index 1 is reported as "Slot 2", so slots are numbered from one in the reply.
        data(copper).setFilterItem(1, new ItemStack(Material.STONE));
        player.setTargetBlock(copper);
        assertEquals("=== Copper Hopper Filter Debug ===\nType: Copper Hopper\nSlot 2: STONE", command("hopperplus debug filter"));

        player.setTargetBlock(place(HopperType.GOLDEN, 2, 64, 0));
        // Golden hoppers are registered but cannot filter, so the header lines are printed before
        // the refusal.
        assertTrue(command("hopperplus debug filter").endsWith("This hopper type does not support filtering."));
        player.setTargetBlock(place(new ItemStack(Material.HOPPER), 4, 64, 0));
        // A hopper placed from a plain item is not registered, which gives its own message.
        assertEquals("This is not a registered custom hopper!", command("hopperplus debug filter"));
    }

    @Test
    void helpPermissionAndTabCompletion() {
        assertTrue(command("hopperplus").startsWith("=== HopperPlus Commands ===\n/hopperplus give <type> [amount]"));
        // An unknown subcommand falls back to the same help text as no subcommand.
        assertTrue(command("hopperplus fly").startsWith("=== HopperPlus Commands ==="));
        // An empty first word offers all four subcommands, in this order.
        assertEquals(List.of("give", "reload", "stats", "debug"), complete(""));
        // Completion filters by prefix without regard to case, so "W" matches both warp items.
        assertEquals(List.of("warp_hopper", "warp_linker"), complete("give", "W"));
        // Amount suggestions are filtered by prefix too: "1" keeps 1 and 16.
        assertEquals(List.of("1", "16"), complete("give", "copper_hopper", "1"));
        assertEquals(List.of("filter"), complete("debug", ""));

        // Without op the player lacks the command permission. Commands are then refused, and
        // completion returns nothing at all.
        player.setOp(false);
        assertEquals("You don't have permission to use this command!", command("hopperplus stats"));
        assertEquals(List.of(), complete(""));
    }
}
