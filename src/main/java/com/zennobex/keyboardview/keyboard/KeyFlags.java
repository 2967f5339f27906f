/*
 * Mutable holder for a key's enabled, pressed and repeatable flags and an index.
 */
package com.zennobex.keyboardview.keyboard;

public final class KeyFlags
{
    public boolean enabled = false;
    public int index;
    public boolean pressed = false;
    public boolean repeatable = false;
}
