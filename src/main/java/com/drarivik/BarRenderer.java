/*
 * Draws each live boss bar from BarState, stacked downward from y = 14 and centered on the width
 * given by g.method_51421(). For every style, meta() looks up and caches a JSON recipe. When a
 * recipe loads, drawOrnate scales the frame and draws a three-band phase bar with drawBanded.
 * Otherwise drawBar draws the style's textures, or plain rectangles. Both caches, META and
 * HAS_TEXTURES, are keyed by style and cleared together from render every 30 seconds, so each
 * style's resources are looked up at most once per period.
 */
package com.drarivik;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3298;
import net.minecraft.class_3300;
import net.minecraft.class_332;

/**
 * Draws the raid boss bars at the top of the HUD.
 *
 * A style with a JSON recipe ("<style>.json") next to its frame
 * ("<style>_frame.png") gets the ornate layout: the frame scaled by the
 * recipe, a banded bar in the phase colors at the recipe's bar rect, and the
 * HP, timer and title under it. Otherwise the style's frame and fill textures
 * ("<style>_frame.png", "<style>_fill.png") are drawn, or plain colored
 * rectangles if those are missing.
 */
final class BarRenderer {
    // Texture size and on-screen size of the plain bar.
    private static final int TEX_W = 256;
    private static final int TEX_H = 24;
    /**
     * W sets the fill width, the horizontal centering and the text anchors in drawBar; H is the
     * drawn height of both fill and frame, so a 256x24 texture is squeezed to 220x21.
     */
    private static final int W = 220;
    private static final int H = 21;

    /**
     * Keyed by style only, so the first frame/fill pair checked for a style decides the answer
     * until the next 30-second clear.
     */
    private static final Map<String, Boolean> HAS_TEXTURES = new HashMap<>();

    private BarRenderer() {}

    static void render(class_332 g) {
        class_310 mc = class_310.method_1551();
        // Nothing is drawn while mc.field_1690.field_1842 is set or while mc.field_1724 is null.
        if (mc.field_1690.field_1842 || mc.field_1724 == null) return;

        // live() also drops bars not refreshed in the last four seconds, so a bar vanishes once
        // the server stops sending it.
        List<BarState.Bar> bars = BarState.live();
        if (bars.isEmpty()) return;

        // Re-scan textures every now and then so freshly dropped packs show up
        // without a relog.
        long now = System.currentTimeMillis();
        // lastReload starts at 0, so the first call always clears the caches; after that, styles
        // whose resources were missing are looked up again at most every 30 seconds.
        if (now - lastReload > 30_000) {
            HAS_TEXTURES.clear();
            META.clear();
            lastReload = now;
        }
        class_327 font = mc.field_1772;
        // x centers the fixed 220-px plain bar; ornate bars are centered on half the width
        // instead, because their width depends on the recipe.
        int x = (g.method_51421() - W) / 2;
        int y = 14;
        for (BarState.Bar b : bars) {
            Meta m = meta(b.style);
            // An ornate bar advances y by the height it reports plus 6; a plain bar always takes
            // 39 (24 + 15), which leaves room for the next title drawn 11 px above its bar.
            if (m != null) y += drawOrnate(g, font, b, g.method_51421() / 2, y, m) + 6;
            else { drawBar(g, font, b, x, y); y += 24 + 15; }
        }
    }

    /**
     * Millisecond time of the last cache clear; only render reads or writes it.
     */
    private static long lastReload;

    // ---- Ornate layout: JSON recipe + frame texture ----

    private record Meta(int tw, int th, int bx, int by, int bw, int bh, float scale,
                        int[] over, boolean barOver) {}

    /**
     * Optional.empty() is stored for styles without a usable recipe, so computeIfAbsent does not
     * retry them until the next clear; meta() turns that into null.
     */
    private static final Map<String, Optional<Meta>> META = new HashMap<>();

    private static Meta meta(String style) {
        return META.computeIfAbsent(style, s -> {
            try {
                class_3300 rm = class_310.method_1551().method_1478();
                Optional<class_3298> json =
                    rm.method_14486(class_2960.method_60655(
                        "drarivik", "textures/gui/bar/" + s + ".json"));
                Optional<class_3298> frame =
                    rm.method_14486(class_2960.method_60655(
                        "drarivik", "textures/gui/bar/" + s + "_frame.png"));
                // The recipe and the frame must both exist; a recipe without its frame leaves the
                // style on drawBar.
                if (json.isEmpty() || frame.isEmpty()) return Optional.empty();
                try (BufferedReader reader = json.get().method_43039()) {
                    // Recipe keys, all in texture pixels: "size" [w, h] of the frame texture,
                    // "bar" [x, y, w, h] of the bar inside it, optional "scale", optional "over"
                    // [x, y, w, h] and optional "barOver".
                    JsonObject o = JsonParser.parseReader(reader).getAsJsonObject();
                    JsonArray size = o.getAsJsonArray("size");
                    JsonArray bar = o.getAsJsonArray("bar");
                    float scale = o.has("scale") ? o.get("scale").getAsFloat() : 1f;
                    int[] over = null;
                    if (o.has("over")) {
                        JsonArray ov = o.getAsJsonArray("over");
                        over = new int[]{ov.get(0).getAsInt(), ov.get(1).getAsInt(),
                                         ov.get(2).getAsInt(), ov.get(3).getAsInt()};
                    }
                    // Scale is floored at 0.1, so a zero or negative value still gives a visible
                    // frame. A missing key, short array or wrong type throws and is caught below,
                    // leaving the style on the plain layout.
                    return Optional.of(new Meta(size.get(0).getAsInt(), size.get(1).getAsInt(),
                            bar.get(0).getAsInt(), bar.get(1).getAsInt(),
                            bar.get(2).getAsInt(), bar.get(3).getAsInt(),
                            Math.max(0.1f, scale), over, o.has("barOver") && o.get("barOver").getAsBoolean()));
                }
            } catch (Exception e) {
                return Optional.empty();
            }
        }).orElse(null);
    }

    /** Centers the scaled frame on cx, with the HP/timer line and the title
     *  under it. Returns the height used below y. */
    private static int drawOrnate(class_332 g, class_327 font, BarState.Bar b, int cx, int y, Meta m) {
        // Clamping keeps a server value outside 0..1 from overdrawing or inverting the fill.
        float pct = Math.max(0f, Math.min(1f, b.pct));
        int fw = Math.round(m.tw() * m.scale());
        int fh = Math.round(m.th() * m.scale());
        int fx = cx - fw / 2;
        // The frame starts 24 px above y, so part of it sits above the slot render passed in; the
        // returned height is still measured from y.
        int fy = y - 24;
        // The bar rect from the recipe is scaled together with the frame.
        int barX = fx + Math.round(m.bx() * m.scale());
        int barY = fy + Math.round(m.by() * m.scale());
        int barW = Math.round(m.bw() * m.scale());
        int barH = Math.round(m.bh() * m.scale());
        int fillW = Math.round(barW * pct);
        int titleColor = switch (b.phase) {
            case "PREPARE" -> 0xFFFFD35A;
            case "CATCH" -> 0xFF7CE08A;
            default -> 0xFFFF6B6B;
        };
        class_2960 frame =
            class_2960.method_60655(
                "drarivik", "textures/gui/bar/" + b.style + "_frame.png");
        int[][] pal = switch (b.phase) {
            case "PREPARE" -> new int[][]{{255, 226, 130}, {232, 172, 42}, {122, 82, 22}};
            case "CATCH" -> new int[][]{{150, 235, 150}, {52, 186, 72}, {26, 92, 42}};
            default -> new int[][]{{238, 109, 110}, {214, 45, 44}, {111, 35, 42}};
        };
        // The phase bar draws behind the frame by default; with "barOver" it
        // is drawn on top of the frame instead.
        if (!m.barOver()) drawBanded(g, barX, barY, barW, barH, fillW, pal);
        // The source rect is the whole texture, so the frame is stretched to fw x fh.
        g.method_25293(frame, fx, fy, fw, fh, 0, 0, m.tw(), m.th(), m.tw(), m.th());
        if (m.barOver()) drawBanded(g, barX, barY, barW, barH, fillW, pal);
        // Redraw the frame's "over" region on top of the bar.
        if (m.barOver() && m.over() != null) {
            int ox = Math.round(m.over()[0] * m.scale());
            int oy = Math.round(m.over()[1] * m.scale());
            int ow = Math.round(m.over()[2] * m.scale());
            int oh = Math.round(m.over()[3] * m.scale());
            g.method_25293(frame, fx + ox, fy + oy, ow, oh,
                   m.over()[0], m.over()[1], m.over()[2], m.over()[3], m.tw(), m.th());
        }
        // HP and timer on one line near the bottom of the frame, the boss
        // name below it in the phase color.
        String line = b.hp + (b.hp.isEmpty() || b.timer.isEmpty() ? "" : "  •  ")
                + b.timer;
        // Text starts 12 px above the frame's bottom. Example: hp "120/300" and timer "1:20" give
        // "120/300  •  1:20". If either is empty the separator is dropped; if both are empty the
        // line is skipped and the title moves up into its place.
        int textY = fy + fh - 12;
        if (!line.isEmpty()) {
            g.method_25300(font, line, cx, textY, 0xFFFFFFFF);
            textY += 11;
        }
        g.method_25300(font, b.title, cx, textY, titleColor);
        // The result includes the title's 9 px; render adds the 6-px gap.
        return (textY + 9) - y;
    }

    /** Fills the bar in three horizontal bands (highlight, base, shadow) of
     *  the palette; the empty part uses dimmed colors. */
    private static void drawBanded(class_332 g, int x, int y, int w, int h, int fillW, int[][] pal) {
        // Zero or negative height draws nothing.
        if (h < 1) return;
        // 2/7 highlight, the rest base, 1/7 shadow; bars under 3 px are base only.
        int hi, dk;
        if (h >= 3) {
            // Example: h 7 gives hi 2, dk 1, mid 4; h 3 gives 1, 1, 1 because each band is at
            // least 1; h 2 gives 0, 0, 2.
            hi = Math.max(1, Math.round(h * 2f / 7f));
            dk = Math.max(1, Math.round(h / 7f));
        } else hi = dk = 0;
        int mid = h - hi - dk;
        int[] heights = {hi, mid, dk};
        int top = 0;
        for (int i = 0; i < 3; i++) {
            // Zero-height bands are skipped, which is how a bar under 3 px gets only the base
            // band.
            if (heights[i] <= 0) continue;
            int c = rgb(pal[i], 1f);
            int e = rgb(pal[i], 0.22f);     // empty part: dimmed
            // Each band is split at fillW, with the palette color on the left and the dimmed color
            // on the right; the checks skip empty rectangles at 0% and 100%.
            if (fillW > 0) g.method_25294(x, y + top, x + fillW, y + top + heights[i], c);
            if (fillW < w) g.method_25294(x + fillW, y + top, x + w, y + top + heights[i], e);
            top += heights[i];
        }
    }

    private static int rgb(int[] c, float strength) {
        // Any strength other than 1 scales the color and lifts it slightly.
        int r = c[0], g = c[1], b = c[2];
        // Example: base (214, 45, 44) at 0.22 becomes (67, 30, 30), since 214 * 0.22 + 20 = 67.08
        // rounds to 67; the cap at 255 keeps a channel from spilling into the next byte.
        if (strength != 1f) {
            r = Math.min(255, Math.round(r * strength + 20f));
            g = Math.min(255, Math.round(g * strength + 20f));
            b = Math.min(255, Math.round(b * strength + 20f));
        }
        // Alpha is always fully opaque.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static void drawBar(class_332 g, class_327 font, BarState.Bar b, int x, int y) {
        float pct = Math.max(0f, Math.min(1f, b.pct));
        // fillW is in screen pixels, and the texture source width is computed separately from
        // TEX_W so the cut matches. At pct 0.5 the fill is drawn 110 px wide from the left 128
        // texture pixels.
        int fillW = Math.round(W * pct);

        class_2960 frame =
            class_2960.method_60655(
                "drarivik", "textures/gui/bar/" + b.style + "_frame.png");
        class_2960 fill =
            class_2960.method_60655(
                "drarivik", "textures/gui/bar/" + b.style + "_fill.png");

        int titleColor = switch (b.phase) {
            case "PREPARE" -> 0xFFFFD35A; // amber
            case "CATCH" -> 0xFF7CE08A;   // green
            default -> 0xFFFF6B6B;        // red
        };

        // Title above the bar, always in the phase color.
        g.method_25300(font, b.title, x + W / 2, y - 11, titleColor);

        // Both _frame and _fill must exist; if either is missing, the rectangle fallback is used.
        if (hasTextures(b.style, frame, fill)) {
            // Fill and frame are drawn at the same size; the fill is cut to
            // the filled fraction.
            if (fillW > 0) g.method_25293(fill, x, y, fillW, H, 0, 0, Math.round(TEX_W * pct), TEX_H, TEX_W, TEX_H);
            g.method_25293(frame, x, y, W, H, 0, 0, TEX_W, TEX_H, TEX_W, TEX_H);
        } else {
            int fillColor = switch (b.phase) {
                case "PREPARE" -> 0xFFE0B030;
                case "CATCH" -> 0xFF3FB950;
                default -> 0xFFD63A3A;
            };
            int track = 0xFF2A2A2A;
            int border = 0xFF000000;
            // Border first, one pixel larger on every side, then the track, then the fill on top,
            // so later rectangles cover earlier ones.
            g.method_25294(x - 1, y - 1, x + W + 1, y + H + 1, border);
            g.method_25294(x, y, x + W, y + H, track);
            if (fillW > 0) g.method_25294(x, y, x + fillW, y + H, fillColor);
            // Gloss line along the top edge.
            g.method_25294(x, y, x + W, y + 1, 0x40FFFFFF);
        }

        // HP counter inside the bar (only if the source provides one).
        // y + 6 puts the text inside the 21-px bar.
        if (!b.hp.isEmpty()) g.method_25300(font, b.hp, x + W / 2, y + 6, 0xFFFFFFFF);

        // Timer, right, light gray.
        if (!b.timer.isEmpty()) {
            // The measured text width right-aligns the timer 6 px from the bar's right edge.
            int tw = font.method_1727(b.timer);
            g.method_25303(font, b.timer, x + W - 6 - tw, y + 6, 0xFFE0E0E0);
        }
    }

    /**
     * The frame and fill passed on a style's first check decide the cached answer.
     */
    private static boolean hasTextures(String style, class_2960 frame, class_2960 fill) {
        return HAS_TEXTURES.computeIfAbsent(style, s -> {
            class_3300 rm = class_310.method_1551().method_1478();
            return rm.method_14486(frame).isPresent() && rm.method_14486(fill).isPresent();
        });
    }
}
