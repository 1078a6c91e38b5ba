/* Stand-in for the game's client player (not the game itself): only its age in ticks. */
package net.minecraft;

public class class_746 {
    public int field_6012;
}
