/* Stand-in for the game's options (not the game itself): only the HUD-hidden flag (F1). */
package net.minecraft;

public class class_315 {
    public boolean field_1842;
}
