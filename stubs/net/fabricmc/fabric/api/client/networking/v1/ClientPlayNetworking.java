/*
 * Stand-in for Fabric API's client networking (not Fabric API itself). The host sets the server's
 * side on join: the channels it accepts and where a sent payload goes; it hands each message from
 * the server to receive(), which decodes it with the registered codec for its receiver.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8710.class_9154;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

@SuppressWarnings("unchecked")
public final class ClientPlayNetworking {
    private static final Map<class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    public static Set<class_2960> serverChannels = Set.of();
    public static BiConsumer<class_2960, class_9129> toServer;

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {}

    public static <T extends class_8710> void registerGlobalReceiver(class_9154<T> id, PlayPayloadHandler<T> handler) {
        RECEIVERS.put(id, handler);
    }

    public static boolean canSend(class_9154<?> id) {
        return serverChannels.contains(id.id()) && PayloadTypeRegistry.playC2S().codecs.containsKey(id);
    }

    public static void send(class_8710 payload) {
        class_9129 buf = new class_9129();
        ((class_9139<class_9129, class_8710>) PayloadTypeRegistry.playC2S().codecs.get(payload.method_56479()))
                .encode(buf, payload);
        toServer.accept(payload.method_56479().id(), buf);
    }

    /** The host's side: one message from the server on that channel. */
    public static void receive(class_2960 channel, class_9129 buf) {
        class_9154<?> id = new class_9154<>(channel);
        class_8710 payload = (class_8710) PayloadTypeRegistry.playS2C().codecs.get(id).decode(buf);
        ((PlayPayloadHandler<class_8710>) RECEIVERS.get(id)).receive(payload, null);
    }
}
