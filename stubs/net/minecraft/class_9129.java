/*
 * Stand-in for the game's packet buffer (not the game itself): strings go as a byte count and their
 * UTF-8 bytes, read back in the order written; a string longer than the given cap is refused.
 */
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class class_9129 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int read;

    public class_9129 method_10788(String s, int max) {
        byte[] bytes = capped(s, max).getBytes(StandardCharsets.UTF_8);
        written.writeBytes(ByteBuffer.allocate(4).putInt(bytes.length).array());
        written.writeBytes(bytes);
        return this;
    }

    public String method_10800(int max) {
        ByteBuffer in = ByteBuffer.wrap(written.toByteArray(), read, written.size() - read);
        byte[] bytes = new byte[in.getInt()];
        in.get(bytes);
        read = in.position();
        return capped(new String(bytes, StandardCharsets.UTF_8), max);
    }

    private static String capped(String s, int max) {
        if (s.length() > max) throw new IllegalArgumentException("String too big (" + s.length() + " > " + max + ")");
        return s;
    }
}
