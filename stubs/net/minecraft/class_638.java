/* Stand-in for the game's client world (not the game itself): it only has to exist once joined. */
package net.minecraft;

public class class_638 {
}
