/*
 * Registers the two payloads at client init and hands each incoming bar message to BarState
 * through mc.execute. BarRenderer draws the bars on every HUD render. On every client tick, the
 * selected party slot is read from Cobblemon by reflection and sent to the server when it changes.
 * lastSlot, failures and warnedNoChannel are shared across these tick calls. lastSlot is reset to
 * -2 on each join, so the current slot is sent again on every server.
 */
package com.drarivik;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrariVikMod implements ClientModInitializer {
    /** Boss-bar data pushed by the server ("pokeraid:bar"). */
    public record BarPayload(String json) implements class_8710 {
        public static final class_8710.class_9154<BarPayload> ID =
                new class_8710.class_9154<>(class_2960.method_60655("pokeraid", "bar"));
        /**
         * Writer and reader use the same 262144-character cap.
         */
        public static final class_9139<class_9129, BarPayload> CODEC =
                class_9139.method_56438(
                        (v, b) -> b.method_10788(v.json(), 262144),
                        b -> new BarPayload(b.method_10800(262144)));

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    /** Client→server party-slot report ("pokeraid:slot"). */
    public record SlotPayload(String slot) implements class_8710 {
        public static final class_8710.class_9154<SlotPayload> ID =
                new class_8710.class_9154<>(class_2960.method_60655("pokeraid", "slot"));
        /**
         * The slot travels as a decimal string, capped at 16 characters on both sides.
         */
        public static final class_9139<class_9129, SlotPayload> CODEC =
                class_9139.method_56438(
                        (v, b) -> b.method_10788(v.slot(), 16),
                        b -> new SlotPayload(b.method_10800(16)));

        @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
    }

    private static final Logger LOG =
        LoggerFactory.getLogger("drarivik");

    /**
     * -2 never equals a real slot or the -1 failure value, so the first valid read after a join is
     * always sent.
     */
    private static int lastSlot = -2;
    /**
     * Counts every failed read; only the first one logs, and reportSlot stops reading after more
     * than 20.
     */
    private static int failures;
    private static boolean warnedNoChannel;
    /**
     * These reflection handles are cached after the first lookup so later ticks only invoke them.
     */
    private static Method getStorage;
    private static Method getSelectedSlot;
    private static Field selectedSlotField;
    private static Object cobblemonClient;

    /** Reads the selected party slot from Cobblemon's client storage via
     *  reflection. Returns -1 on failure and warns on the first one. */
    private static int selectedSlot() {
        try {
            if (cobblemonClient == null) {
                Class<?> c = Class.forName("com.cobblemon.mod.common.client.CobblemonClient");
                cobblemonClient = c.getField("INSTANCE").get(null);
                getStorage = c.getMethod("getStorage");
            }
            Object storage = getStorage.invoke(cobblemonClient);
            // A public getSelectedSlot() method is preferred; if the storage class has none, its
            // declared selectedSlot field is read directly.
            if (getSelectedSlot == null && selectedSlotField == null) {
                try {
                    getSelectedSlot = storage.getClass().getMethod("getSelectedSlot");
                } catch (NoSuchMethodException e) {
                    selectedSlotField = storage.getClass().getDeclaredField("selectedSlot");
                    selectedSlotField.setAccessible(true);
                }
            }
            return getSelectedSlot != null
                ? (int) getSelectedSlot.invoke(storage)
                : selectedSlotField.getInt(storage);
        } catch (Throwable t) {
            // Any Throwable ends here, including a missing Cobblemon class.
            if (failures++ == 0)
                LOG.warn("Cannot read Cobblemon's selected party slot (the raid will lead with another Pokémon): {}", t.toString());
            return -1;
        }
    }

    private static void reportSlot(class_310 mc) {
        if (mc.field_1724 == null) return;
        // canSend is false when the server has not registered the slot channel.
        if (!ClientPlayNetworking.canSend(SlotPayload.ID)) {
            // Tell once if the server can't take the report.
            if (!warnedNoChannel && mc.field_1687 != null && mc.field_1724.field_6012 > 200) {
                warnedNoChannel = true;
                LOG.info("This server does not accept the party-slot report (PokeRaid server too old?)");
            }
            return;
        }
        if (failures > 20) return; // give up quietly after repeated failures
        // Report only when the selected slot changed.
        int s = selectedSlot();
        // A -1 failure is never sent and does not overwrite lastSlot.
        if (s < 0 || s == lastSlot) return;
        lastSlot = s;
        // Logged 1-based, while the payload carries the 0-based value.
        LOG.info("Reporting selected party slot {} to the raid server", s + 1);
        ClientPlayNetworking.send(new SlotPayload(String.valueOf(s)));
    }

    @Override
    public void onInitializeClient() {
        PayloadTypeRegistry.playS2C().register(BarPayload.ID, BarPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SlotPayload.ID, SlotPayload.CODEC);

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> lastSlot = -2);
        ClientTickEvents.END_CLIENT_TICK.register(DrariVikMod::reportSlot);

        ClientPlayNetworking.registerGlobalReceiver(BarPayload.ID, (payload, ctx) -> {
            // BarState's map is not synchronized, so the update goes through mc.execute instead of
            // running inside the receiver.
            class_310.method_1551().execute(() -> BarState.update(payload.json()));
        });

        HudRenderCallback.EVENT.register((g, counter) -> BarRenderer.render(g));
    }
}
