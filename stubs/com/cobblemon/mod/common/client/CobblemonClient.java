/* Stand-in for Cobblemon's client (not Cobblemon itself): its party storage. */
package com.cobblemon.mod.common.client;

import com.cobblemon.mod.common.client.storage.ClientStorage;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();
    private final ClientStorage storage = new ClientStorage();

    public ClientStorage getStorage() { return storage; }
}
