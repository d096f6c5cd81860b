package com.example.xutils;

/**
 * Resource IDs for colors; each value must match the packaged resource table, so these constants
 * are never edited by hand.
 */
public final class R$color {
    public static final int transparent = 2131099871;
}
