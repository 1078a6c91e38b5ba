/*
 * Each job run through the start (stubs/host/Main.java) in a JVM of its own, as a user runs it:
 * the loader's manifest and entrypoint, the mixin, the codecs, receiver, tick and HUD callbacks.
 * HUD frames are 480x270 GUI pixels saved at scale 2.
 */
package com.drarivik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    private static final int BACKGROUND = 0x5A7A9A, PLAIN_FILL = 0xD63A3A, TRACK = 0x2A2A2A;

    @TempDir Path dir;

    private static String run(String session, String... options) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-Dorg.slf4j.simpleLogger.logFile=System.out",
                "-cp", System.getProperty("java.class.path"), "host.Main"));
        cmd.addAll(List.of(options));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            in.write(session.getBytes(StandardCharsets.UTF_8));
        }
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.startsWith("loaded mod drarivik"), out);
        assertTrue(!out.contains("failed"), out);
        return out;
    }

    /** The color at GUI pixel (x, y) of a saved frame. */
    private int pixel(String frame, int x, int y) throws Exception {
        return ImageIO.read(new File(dir.toFile(), frame)).getRGB(2 * x, 2 * y) & 0xFFFFFF;
    }

    private String hud(String frame) {
        return "hud " + dir.resolve(frame) + "\n";
    }

    @Test
    void loadedModDrawsTheBarTheServerSends() throws Exception {
        run("join\nbar {\"id\":\"a\",\"title\":\"Boss\",\"pct\":0.5}\n" + hud("f.png"));
        // the plain bar: 220 px wide at x 130, y 14, filled to 110 px
        assertEquals(PLAIN_FILL, pixel("f.png", 140, 17));
        assertEquals(TRACK, pixel("f.png", 280, 17));
    }

    @Test
    void messagesOverwriteAndRemoveBarsAndThoseWithoutIdOrMalformedAreIgnored() throws Exception {
        run("join\nbar {\"id\":\"a\",\"pct\":1}\nbar {\"pct\":1}\nbar {bad\nbar {\"id\":\"a\",\"pct\":0}\n"
                + hud("one.png") + "bar {\"id\":\"a\",\"remove\":true}\n" + hud("two.png"));
        assertEquals(TRACK, pixel("one.png", 140, 17));
        assertEquals(BACKGROUND, pixel("one.png", 140, 56)); // no second bar below
        assertEquals(BACKGROUND, pixel("two.png", 140, 17));
    }

    @Test
    void nothingIsDrawnBeforeJoiningWithTheHudHiddenOrOnceTheBarIsStale() throws Exception {
        run("bar {\"id\":\"a\",\"pct\":1}\n" + hud("before.png") + "join\nf1\n" + hud("hidden.png")
                + "f1\n" + hud("shown.png") + "wait 4100\n" + hud("stale.png"));
        assertEquals(BACKGROUND, pixel("before.png", 140, 17));
        assertEquals(BACKGROUND, pixel("hidden.png", 140, 17));
        assertEquals(PLAIN_FILL, pixel("shown.png", 140, 17));
        assertEquals(BACKGROUND, pixel("stale.png", 140, 17));
    }

    @Test
    void stylesDrawTexturedOrnateOrPlainBars() throws Exception {
        run("join\nbar {\"id\":\"g\",\"style\":\"gold\",\"pct\":1}\nbar {\"id\":\"r\",\"style\":\"royal\",\"pct\":1}\n"
                + "bar {\"id\":\"p\",\"style\":\"none\",\"pct\":1}\n" + hud("f.png"), "--pack", "example/pack");
        assertEquals(0xE8B020, pixel("f.png", 140, 24));     // gold_fill.png, at y 14
        assertEquals(0xD62D2C, pixel("f.png", 170, 58));     // royal: recipe bar, base band, at y 53
        assertEquals(PLAIN_FILL, pixel("f.png", 140, 95));   // no textures: rectangles, at y 92
    }

    @Test
    void selectedSlotIsSentWhenItChangesAndAfterEachJoin() throws Exception {
        String out = run("join\nslot 2\ntick\ntick\nslot 3\ntick\njoin\ntick\n");
        assertEquals(List.of("raid server got pokeraid:slot 2", "raid server got pokeraid:slot 3",
                "raid server got pokeraid:slot 3"), out.lines().filter(l -> l.startsWith("raid server")).toList());
    }

    @Test
    void serverWithoutTheSlotChannelGetsNothingAndTheLogSaysSoOnceAfter200Ticks() throws Exception {
        String out = run("join\nslot 2\ntick 200\nf1\ntick 50\n", "--no-slot-channel");
        assertEquals(1, out.split("does not accept the party-slot report").length - 1, out);
        assertTrue(out.indexOf("does not accept") > out.indexOf("HUD hidden"), out);
        assertTrue(!out.contains("raid server got"), out);
    }

    @Test
    void withoutCobblemonOneWarningAndNothingSent() throws Exception {
        String out = run("join\ntick 30\n", "--no-cobblemon");
        assertEquals(1, out.split("Cannot read Cobblemon's selected party slot").length - 1, out);
        assertTrue(!out.contains("raid server got"), out);
    }

    @Test
    void alphaPokemonTakeTheirScaleModifier() throws Exception {
        String out = run("pokemon true 1.5 0.8\npokemon false 1.5 0.8\npokemon true 1.0 0.8\npokemon true 0.05 2\n");
        assertTrue(out.contains("pokemon true 1.5 0.8: effective scale 1.5\n"), out);
        assertTrue(out.contains("pokemon false 1.5 0.8: effective scale 1.2"), out);
        assertTrue(out.contains("pokemon true 1.0 0.8: effective scale 0.8"), out);
        assertTrue(out.contains("pokemon true 0.05 2: effective scale 0.1\n"), out);
    }
}
