package com.example.xutils;

/**
 * Drawable IDs; values come from the resource table and change whenever the table is rebuilt.
 */
public final class R$drawable {
    public static final int btn_circular_bg = 2131230825;
    public static final int circular_red = 2131230838;
    public static final int circular_white = 2131230839;
}
