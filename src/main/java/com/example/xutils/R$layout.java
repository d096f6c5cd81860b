package com.example.xutils;

/**
 * Layout IDs passed to inflation or setContentView; each value must match a layout file in the
 * packaged resource table.
 */
public final class R$layout {
    public static final int choice_pic_dialog = 2131492956;
    public static final int dialog_choice_date = 2131492974;
    public static final int dialog_choice_range = 2131492976;
    public static final int dialog_time = 2131492991;
    public static final int input_dialog = 2131493006;
    public static final int list_date_choice_item = 2131493024;
    public static final int load_dialog = 2131493052;
    public static final int load_foot = 2131493053;
    public static final int refresh_head = 2131493116;
    public static final int title_dialog = 2131493140;
}
