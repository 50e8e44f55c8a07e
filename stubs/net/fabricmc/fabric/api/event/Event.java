// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: the listeners registered for one
// callback type, and an invoker that runs them all in registration order.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** {@code invoker} builds the callback that calls each listener of the (live) list. */
    public Event(Function<List<T>, T> invoker) {
        this.invoker = invoker.apply(listeners);
    }

    /**
     * Fabric's Event can also register a listener under a phase; here listeners run only in
     * registration order.
     */
    public void register(T listener) {
        listeners.add(listener);
    }

    /** What the game calls where the event happens. */
    public T invoker() {
        return invoker;
    }
}
