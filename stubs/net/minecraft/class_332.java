/*
 * Stand-in for the game's draw context (not the game's renderer): it paints on a java.awt image,
 * in GUI pixels scaled by the GUI scale, so that a HUD frame can be saved as PNG. Textures are the
 * PNG files the resource manager finds; one that is missing is not drawn.
 */
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;
import javax.imageio.ImageIO;

public class class_332 {
    private final Graphics2D g;
    private final int width;

    public class_332(BufferedImage image, int scale) {
        g = image.createGraphics();
        g.scale(scale, scale);
        width = image.getWidth() / scale;
    }

    public int method_51421() { return width; }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void method_25293(class_2960 texture, int x, int y, int w, int h, float u, float v,
                             int regionW, int regionH, int texW, int texH) {
        Optional<class_3298> res = class_310.method_1551().method_1478().method_14486(texture);
        if (res.isEmpty()) return;
        try {
            BufferedImage img = ImageIO.read(res.get().url);
            double sx = img.getWidth() / (double) texW, sy = img.getHeight() / (double) texH;
            g.drawImage(img, x, y, x + w, y + h, (int) Math.round(u * sx), (int) Math.round(v * sy),
                    (int) Math.round((u + regionW) * sx), (int) Math.round((v + regionH) * sy), null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void method_25300(class_327 font, String text, int cx, int y, int color) {
        method_25303(font, text, cx - font.method_1727(text) / 2, y, color);
    }

    public void method_25303(class_327 font, String text, int x, int y, int color) {
        g.setFont(font.font);
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + font.metrics.getAscent());
    }
}
