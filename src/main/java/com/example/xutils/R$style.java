package com.example.xutils;

/**
 * Style IDs used as dialog themes and window animations.
 */
public final class R$style {
    public static final int bantongming_background_dialog = 2131821281;
    public static final int dialog_bottom_animation = 2131821282;
    public static final int dialog_center_animation = 2131821283;
}
