/* Stand-in for Cobblemon's client party storage (not Cobblemon itself): the selected slot, 0-based. */
package com.cobblemon.mod.common.client.storage;

public final class ClientStorage {
    private int selectedSlot;

    public int getSelectedSlot() { return selectedSlot; }

    public void setSelectedSlot(int slot) { selectedSlot = slot; }
}
