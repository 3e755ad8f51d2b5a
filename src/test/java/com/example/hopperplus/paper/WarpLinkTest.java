/*
 * Checks the warp linker tool and the manager's link bookkeeping. The first right-click picks a
 * sender and the second links a receiver, while a sneak-click clears a link. Wrong targets are
 * refused, and link ids count on across restarts. Breaking either end removes its links from the
 * other hopper, both in memory and in the database. Link ids are compared as lists, so both their
 * order and their numbering are checked.
 */
package com.example.hopperplus.paper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.hopperplus.paper.hopper.HopperData;
import com.example.hopperplus.paper.hopper.HopperType;
import com.example.hopperplus.paper.item.HopperItems;

import java.util.List;

import org.bukkit.block.Block;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WarpLinkTest extends ServerTestBase {

    @BeforeEach
    void holdLinker() {
        player.getInventory().setItemInMainHand(HopperItems.createWarpLinker());
    }

    String click(Block block) {
        int seen = player.getMessages().size();
        // Every linker click on a hopper must be cancelled, so no hopper inventory opens. The
        // reply is the messages sent for that click.
        assertTrue(rightClick(block).isCancelled());
        return said(seen);
    }

    static List<Integer> outgoingIds(HopperData data) {
        return data.getOutgoingLinks().stream().map(HopperData.WarpLink::getLinkId).toList();
    }

    @Test
    void linkerLinksSenderToReceiverAndSneakClickClears() {
        Block sender = place(HopperType.WARP, 0, 64, 0);
        Block receiver = place(HopperType.WARP, 4, 64, 0);
        assertEquals("Selected first hopper (sender). Right-click the receiving hopper.", click(sender));
        // The second click links the two hoppers, with the first as sender, and the new link gets
        // id 1. Both ends are saved at once, which stored confirms.
        assertEquals("Successfully linked Warp Hoppers!", click(receiver));

        assertEquals(receiver.getLocation(), data(sender).getOutgoingLinks().get(0).getTargetLocation());
        assertEquals(List.of(1), outgoingIds(stored(sender)));
        assertEquals(List.of(1), stored(receiver).getIncomingLinkIds());
        // The name tags show the hopper's role, with an arrow for sending or receiving.
        assertEquals("■ → Warp Hopper [SENDER]", plain(standAbove(sender).customName()));
        assertEquals("■ ← Warp Hopper [RECEIVER]", plain(standAbove(receiver).customName()));

        player.setSneaking(true);
        // Sneak-clicking either end removes the link from both hoppers. A later sneak-click on the
        // former sender then reports it as not linked.
        assertEquals("Cleared warp link!", click(receiver));
        assertFalse(data(sender).isLinked());
        assertFalse(data(receiver).isLinked());
        assertFalse(stored(sender).isLinked());
        assertEquals("This hopper is not linked!", click(sender));
    }

    @Test
    void linkerRefusesOtherHoppersItselfAndAVanishedFirstHopper() {
        Block copper = place(HopperType.COPPER, 0, 64, 0);
        Block first = place(HopperType.WARP, 2, 64, 0);
        Block second = place(HopperType.WARP, 4, 64, 0);
        assertEquals("This is not a Warp Hopper!", click(copper));

        click(first);
        // Clicking the selected hopper a second time is refused.
        assertEquals("Cannot link a hopper to itself!", click(first));
        breakBlock(first);
        // If the selected first hopper was broken, the next click reports it and drops the
        // selection. A further click on the same hopper then starts a new selection.
        assertEquals("First hopper is no longer valid!", click(second));
        assertEquals("Selected first hopper (sender). Right-click the receiving hopper.", click(second));
    }

    @Test
    void linkIdsContinueAfterRestartAndBreakingAHopperDropsItsLinks() throws Exception {
        Block a = place(HopperType.WARP, 0, 64, 0);
        Block b = place(HopperType.WARP, 2, 64, 0);
        Block c = place(HopperType.WARP, 4, 64, 0);
        plugin.getHopperManager().linkWarpHoppers(a.getLocation(), b.getLocation());
        restart();
        // Ids continue after a restart, so the two new links get 2 and 3, not 1 again.
        plugin.getHopperManager().linkWarpHoppers(a.getLocation(), c.getLocation());
        plugin.getHopperManager().linkWarpHoppers(c.getLocation(), b.getLocation());
        assertEquals(List.of(1, 2), outgoingIds(data(a)));
        assertEquals(List.of(1, 3), data(b).getIncomingLinkIds());

        breakBlock(a);
        // Breaking a removes links 1 and 2 from their receivers b and c. Only c's link 3 to b is
        // left.
        assertEquals(List.of(3), data(b).getIncomingLinkIds());
        assertEquals(List.of(3), stored(b).getIncomingLinkIds());
        assertEquals(List.of(), data(c).getIncomingLinkIds());
        // A manual unlink also updates the database copy right away.
        plugin.getHopperManager().unlinkWarpHopper(c.getLocation(), b.getLocation());
        assertEquals(List.of(), stored(b).getIncomingLinkIds());
        plugin.getHopperManager().linkWarpHoppers(c.getLocation(), b.getLocation());
        // Breaking the receiver b also clears the sender c, both in memory and in the database.
        breakBlock(b);
        assertFalse(data(c).isLinked());
        assertFalse(stored(c).isLinked());
    }
}
