/*
 * Stand-in for Fabric API's Event: a listener list whose invoker calls every listener.
 */
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Unlike Fabric's, this Event has no listener phases.
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** The invoker is built once over the live listener list. */
    public Event(Function<List<T>, T> invokerOverListeners) {
        this.invoker = invokerOverListeners.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
