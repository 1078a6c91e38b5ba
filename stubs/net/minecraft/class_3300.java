/*
 * Stand-in for the game's resource manager (not the game itself): "ns:path" is assets/<ns>/<path>,
 * looked up afresh on each call in the resource-pack folders, in order, then on the class path.
 */
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

public class class_3300 {
    private final List<Path> packs;

    public class_3300(List<Path> packs) { this.packs = packs; }

    public Optional<class_3298> method_14486(class_2960 id) {
        String name = "assets/" + id.namespace() + "/" + id.path();
        try {
            for (Path pack : packs) {
                Path file = pack.resolve(name);
                if (Files.isRegularFile(file)) return Optional.of(new class_3298(file.toUri().toURL()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        URL url = class_3300.class.getClassLoader().getResource(name);
        return Optional.ofNullable(url).map(class_3298::new);
    }
}
