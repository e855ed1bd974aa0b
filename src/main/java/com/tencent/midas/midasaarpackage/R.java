package com.tencent.midas.midasaarpackage;

public final class R {

    public static final class anim {
        public static final int unipay_anim_in_from_left = 2130771974;
        public static final int unipay_anim_in_from_right = 2130771975;
        public static final int unipay_anim_out_to_left = 2130771976;
        public static final int unipay_anim_out_to_right = 2130771977;
    }

    public static final class drawable {
        public static final int unipay_pic_load = 2131034181;
        public static final int unipay_pic_tipsbg_thin = 2131034182;
    }

    public static final class id {
        public static final int unipay_id_LoadingTxt = 2131099728;
        public static final int unipay_id_ProgressDialog = 2131099729;
        public static final int unipay_id_WebView = 2131099730;
        public static final int unipay_progress = 2131099731;
    }

    public static final class layout {
        public static final int unipay_layout_activity_web = 2131165200;
        public static final int unipay_layout_activity_web_x5 = 2131165201;
        public static final int unipay_layout_loadding = 2131165202;
    }

    public static final class string {
        public static final int app_name = 2131361796;
    }

    public static final class style {
        public static final int unipay_text = 2131427344;
        public static final int unipay_toast = 2131427345;
    }
}
