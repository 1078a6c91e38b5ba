/*
 * Stand-in for the game's client (not the game itself): options, player and world (null until the
 * host joins a server), text renderer, resource manager, and a queue of tasks that execute() hands
 * to the client's own thread, run by the host at each tick or frame.
 */
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;

    public final class_315 field_1690 = new class_315();
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_327 field_1772 = new class_327();
    private final class_3300 resources;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(class_3300 resources) {
        this.resources = resources;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_3300 method_1478() { return resources; }

    public void execute(Runnable task) { tasks.add(task); }

    /** The client thread's turn: runs the queued tasks. */
    public void runTasks() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }
}
