// Stand-in for NeoForge's RegisterClientPayloadHandlersEvent: only what evvaza calls.
package net.neoforged.neoforge.client.network.event;

import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Posted on the mod bus: mods attach client handlers to the payload types they registered. */
public class RegisterClientPayloadHandlersEvent extends Event {
    private final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> handlers;

    public RegisterClientPayloadHandlersEvent(Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> handlers) {
        this.handlers = handlers;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, IPayloadHandler<T> handler) { handlers.put(type, handler); }
}
