package com.example.xutils;

/**
 * Resource IDs of the helper library, pinned in res/values/public.xml so that the resource table
 * keeps these numbers.
 */
public final class R {
    /**
     * Resource IDs for colors; each value must match the packaged resource table, so these constants
     * are never edited by hand.
     */
    public static final class color {
        public static final int transparent = 2131099871;
    }
    /**
     * Drawable IDs; values come from the resource table and change whenever the table is rebuilt.
     */
    public static final class drawable {
        public static final int btn_circular_bg = 2131230825;
        public static final int circular_red = 2131230838;
        public static final int circular_white = 2131230839;
    }
    /**
     * View IDs looked up by findViewById in the dialog and list layouts; the numbers are not
     * contiguous, so no code may step from one ID to the next by arithmetic.
     */
    public static final class id {
        public static final int choice_pic_dialog_tv_camera = 2131296699;
        public static final int choice_pic_dialog_tv_cancel = 2131296700;
        public static final int choice_pic_dialog_tv_get_from_local = 2131296701;
        /**
         * The two dialogShiJian list IDs sit next to each other and belong to one layout; renaming one
         * without the layout breaks the lookup.
         */
        public static final int dialogShiJianListViewFenZhong = 2131296744;
        public static final int dialogShiJianListViewXiaoShi = 2131296745;
        public static final int dialogShiJianTvCancel = 2131296746;
        public static final int dialogShiJianTvOk = 2131296747;
        public static final int dialog_choice_date_list_day = 2131296751;
        public static final int dialog_choice_date_list_month = 2131296752;
        public static final int dialog_choice_date_list_year = 2131296753;
        public static final int dialog_choice_date_tv_cancel = 2131296754;
        public static final int dialog_choice_date_tv_ok = 2131296755;
        public static final int dialog_choice_range_list_left = 2131296759;
        public static final int dialog_choice_range_list_right = 2131296760;
        public static final int dialog_choice_range_tv_cancel = 2131296761;
        public static final int dialog_choice_range_tv_ok = 2131296762;
        /**
         * Input dialog IDs skip a value between content and ok, showing another ID lies in that range.
         */
        public static final int input_dialog_tv_cancel = 2131296965;
        public static final int input_dialog_tv_content = 2131296966;
        public static final int input_dialog_tv_ok = 2131296968;
        public static final int input_dialog_tv_title = 2131296969;
        public static final int list_dialog_choice_item_tv_title = 2131297041;
        public static final int loadFootTvBiaoTi = 2131297157;
        public static final int load_dialog_tv_title = 2131297159;
        public static final int refreshHeadTvBiaoTi = 2131297289;
        public static final int title_dialog_tv_cancel = 2131297475;
        public static final int title_dialog_tv_content = 2131297476;
        public static final int title_dialog_tv_line = 2131297477;
        public static final int title_dialog_tv_ok = 2131297478;
        public static final int title_dialog_tv_title = 2131297479;
    }
    /**
     * Layout IDs passed to inflation or setContentView; each value must match a layout file in the
     * packaged resource table.
     */
    public static final class layout {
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
    /**
     * Raw resource ID, opened as a stream by its resource ID.
     */
    public static final class raw {
        public static final int city = 2131689473;
    }
    /**
     * Style IDs used as dialog themes and window animations.
     */
    public static final class style {
        public static final int bantongming_background_dialog = 2131821281;
        public static final int dialog_bottom_animation = 2131821282;
        public static final int dialog_center_animation = 2131821283;
    }
}
