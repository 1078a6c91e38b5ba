/*
 * The game's and the raid server's part of the stand-in host (neither the game nor the server):
 * the client with its player, world, ticks and HUD frames, and a raid server that sends
 * "pokeraid:bar" messages and prints each "pokeraid:slot" report it takes. One command a line,
 * from the session file or standard input:
 *   join | bar <json> | tick [n] | hud <file.png> | wait <ms> | f1 | slot <n>
 *   | pokemon <alpha: true or false> <scale modifier> <base scale>
 */
package host;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_332;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_9129;

public final class Session {
    private static final class_2960 BAR = class_2960.method_60655("pokeraid", "bar");
    private static final class_2960 SLOT = class_2960.method_60655("pokeraid", "slot");

    public static void main(String[] args) throws Exception {
        List<Path> packs = new ArrayList<>();
        String file = null;
        boolean slotChannel = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--pack" -> packs.add(Path.of(args[++i]));
                case "--no-slot-channel" -> slotChannel = false;
                case "--no-cobblemon" -> { }
                default -> file = args[i];
            }
        }
        class_310 mc = new class_310(new class_3300(packs));
        ClientPlayNetworking.toServer = (channel, buf) ->
                System.out.println("raid server got " + channel + " " + buf.method_10800(Integer.MAX_VALUE));
        Set<class_2960> channels = slotChannel ? Set.of(BAR, SLOT) : Set.of(BAR);

        BufferedReader in = file == null ? new BufferedReader(new InputStreamReader(System.in))
                : Files.newBufferedReader(Path.of(file));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "join" -> {
                        mc.field_1724 = new class_746();
                        mc.field_1687 = new class_638();
                        ClientPlayNetworking.serverChannels = channels;
                        for (var l : ClientPlayConnectionEvents.JOIN.listeners()) l.onPlayReady(null, null, mc);
                        System.out.println("joined the raid server");
                    }
                    case "bar" -> ClientPlayNetworking.receive(BAR, new class_9129().method_10788(arg, Integer.MAX_VALUE));
                    case "tick" -> {
                        for (int n = arg.isEmpty() ? 1 : Integer.parseInt(arg); n > 0; n--) {
                            mc.runTasks();
                            if (mc.field_1724 != null) mc.field_1724.field_6012++;
                            for (var l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(mc);
                        }
                    }
                    case "hud" -> {
                        mc.runTasks();
                        BufferedImage frame = new BufferedImage(960, 540, BufferedImage.TYPE_INT_RGB);
                        class_332 g = new class_332(frame, 2);
                        g.method_25294(0, 0, 480, 270, 0xFF5A7A9A); // the world behind the HUD
                        for (var l : HudRenderCallback.EVENT.listeners()) l.onHudRender(g, null);
                        ImageIO.write(frame, "png", new File(arg));
                        System.out.println("saved HUD frame " + arg);
                    }
                    case "wait" -> Thread.sleep(Long.parseLong(arg));
                    case "f1" -> System.out.println("HUD hidden: " + (mc.field_1690.field_1842 ^= true));
                    case "slot" -> CobblemonClient.INSTANCE.getStorage().setSelectedSlot(Integer.parseInt(arg));
                    case "pokemon" -> {
                        String[] p = arg.split("\\s+");
                        Pokemon mon = new Pokemon(Boolean.parseBoolean(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]));
                        System.out.println("pokemon " + arg + ": effective scale " + mon.getEffectiveScale());
                    }
                    case "" -> { }
                    default -> System.out.println("unknown command: " + line);
                }
            } catch (Exception | LinkageError e) {
                System.out.println("failed: " + line + ": " + e);
            }
        }
    }
}
