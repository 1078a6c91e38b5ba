/* Stand-in for Fabric API's event (not Fabric API itself): the listeners, in registration order. */
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) { listeners.add(listener); }

    /** The host's side: the listeners it calls when the event happens. */
    public List<T> listeners() { return listeners; }
}
