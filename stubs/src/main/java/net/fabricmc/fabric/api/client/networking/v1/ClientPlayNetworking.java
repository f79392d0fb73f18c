/*
 * Stand-in for Fabric API's ClientPlayNetworking: payloads cross as bytes through their registered
 * codecs, to and from the game server stand-in.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Encodes the payload with its client-to-server codec and hands the bytes to the server. */
    public static void send(class_8710 payload) {
        class_310 client = class_310.method_1551();
        if (client == null || client.server() == null) throw new IllegalStateException("Cannot send packets when not in game!");
        client.server().receive(payload.method_56479(), encode(PayloadTypeRegistry.playC2S(), payload));
    }

    /**
     * Stand-in plumbing: bytes from the server are decoded with the server-to-client codec and
     * handed to the receiver registered for the id, on the calling thread.
     */
    public static <T extends class_8710> void deliver(class_8710.class_9154<T> id, byte[] bytes) {
        T payload = PayloadTypeRegistry.playS2C().codec(id).decode(new class_9129(Unpooled.wrappedBuffer(bytes)));
        @SuppressWarnings("unchecked")
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(id);
        if (handler != null) handler.receive(payload, class_310::method_1551);
    }

    /** Stand-in plumbing: a payload's bytes through the codec registered for its id. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> byte[] encode(PayloadTypeRegistry<class_9129> registry, T payload) {
        class_9139<? super class_9129, T> codec = registry.codec((class_8710.class_9154<T>) payload.method_56479());
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.unwrap().readBytes(bytes);
        return bytes;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
