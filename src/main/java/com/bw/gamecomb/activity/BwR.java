/*
 * Holds int resource ids grouped into nested classes whose simple names match Android resource
 * types: style, string, layout, id, drawable, color and attr. Each field is named after a
 * resource. BwRHelper.init looks up every field name in the running package, using its class name
 * as the type, and writes the result back. So the names here, not the numbers, decide what each
 * field ends up holding. Fields are static and not final because reflection has to overwrite them.
 * Until init runs, code reading them sees the values written here.
 */
package com.bw.gamecomb.activity;

public class BwR {
    /**
     * The class name serves as the resource type "style". Each field name must match a style
     * defined in the package, or getIdentifier yields 0.
     */
    public static class style {
        public static int Theme_UPPay = 2131099648;
        public static int AlertDialog = 2131099649;
        public static int Dialog_Fullscreen = 2131099650;
    }
    /**
     * Looked up under type "string". After init these values can be passed to Resources.getString,
     * as GcAccount.getStringById does.
     */
    public static class string {
        public static int bw_app_name = 2131034112;

        public static int gc_string_notify = 2131034113;
        public static int gc_string_update = 2131034114;
        
        public static int gc_string_ok = 2131034115;
        public static int gc_string_cancel = 2131034116;
        public static int gc_string_servererror = 2131034117;
        public static int gc_string_wait = 2131034118;
        public static int gc_string_usercancel = 2131034119;
        public static int gc_string_sdcarderror = 2131034120;
        public static int gc_string_loading = 2131034121;

        public static int confirm_title = 2131034122;
        public static int ensure = 2131034123;
        public static int cancel = 2131034124;
        public static int content_description_icon = 2131034125;
        public static int refresh = 2131034126;
        public static int processing = 2131034127;
        public static int download = 2131034128;
        public static int download_fail = 2131034129;
        public static int cancel_install_msp = 2131034130;
        public static int cancel_install_alipay = 2131034131;
        public static int redo = 2131034132;
    }
    
    /**
     * Layout ids used to inflate views. Each field name must match a layout file name.
     */
    public static class layout {
        /**
         * init reports a missing name only through its log line, and the field then holds 0.
         */
        public static int alipay = 2130903040;
        public static int alipay_title = 2130903041;
        
        public static int bw_dialog_charge_end = 2130903042;
        public static int bw_dialog_exit = 2130903043;
        public static int bw_float_window_big = 2130903044;            
        public static int bw_float_window_userinfo = 2130903045;
    
        public static int dialog_alert = 2130903046;
    }
    /**
     * View ids for findViewById. If a view is renamed in a layout, it must be renamed here too, or
     * its field becomes 0 after init.
     */
    public static class id {
		public static int mainView = 2131165184;
		public static int webView = 2131165185;
		public static int btn_refresh = 2131165187;
        public static int AlipayTitle = 2131165186;
        
        public static int bw_btn_dialog_charge_end_ok = 2131165189;
        public static int bw_dialog_charge_end = 2131165188;
        public static int big_window_layout = 2131165191;
        public static int bw_exit_dialog_webview = 2131165190;
        
        public static int image_zhuanpan_bottom = 2131165194;
        public static int image_zhuanpan_left = 2131165195;
        public static int image_zhuanpan_right = 2131165192;
        public static int image_zhuanpan_top = 2131165193;
        
        public static int button_chongzhi = 2131165199;
        public static int button_gengduoyouxi = 2131165197;
        public static int button_luntan = 2131165196;
        public static int button_yonghuzhongxin = 2131165198;
        
        public static int userinfo_window_layout = 2131165200;
        public static int usermain = 2131165201;
        
        /** 通用对话框自定义组件*/
        public static int dialog_title = 2131165202;
        public static int dialog_divider = 2131165203;
        public static int dialog_message = 2131165204;
        public static int dialog_content_view = 2131165205;
        public static int dialog_button_group = 2131165206;
        public static int left_button = 2131165207;
        public static int dialog_split_v = 2131165208;
        public static int right_button = 2131165209;
    }
    
    /**
     * Drawable ids, looked up under type "drawable".
     */
    public static class drawable {
        public static int bw_btn_charge_end1 = 2130837504;
        public static int bw_btn_charge_end2 = 2130837505;
        
        public static int bw_btn_cz = 2130837506;
        public static int bw_btn_gcmain = 2130837507;
        public static int bw_btn_gcmain_tm = 2130837508;
        public static int bw_btn_gdyx = 2130837509;
        public static int bw_btn_lt = 2130837510;
        public static int bw_btn_yhzx = 2130837511;
        
        public static int bw_chargedialog_bg_fail = 2130837512;
        public static int bw_chargedialog_bg_order = 2130837513;
        public static int bw_chargedialog_bg_succ = 2130837514;
        
        public static int bw_dialog_chargebtn_end = 2130837515;
        
        public static int bw_zhuanpan_bottom = 2130837516;
        public static int bw_zhuanpan_left = 2130837517;
        public static int bw_zhuanpan_right = 2130837518;
        public static int bw_zhuanpan_top = 2130837519;
        
        public static int dialog_bg_click = 2130837520;
        public static int dialog_bg_normal = 2130837521;
        public static int dialog_button_colorlist = 2130837522;
        public static int dialog_button_submit = 2130837523;
        public static int dialog_cut_line = 2130837524;
        public static int dialog_split_h = 2130837525;
        public static int dialog_split_v = 2130837526;
        
        public static int ic_launcher = 2130837527;
        public static int popup_bg = 2130837528;
        
        public static int refresh = 2130837529;
        public static int refresh_button = 2130837530;
        public static int refresh_push = 2130837531;
        public static int title = 2130837532;
        public static int title_background = 2130837533;
    }
    
    /**
     * Color resource ids, not color values. Resolve them through Resources before use.
     */
    public static class color {
    	public static int textColorforItemTitle = 2130968581;
    	public static int TextColorBlack = 2130968576;
        public static int ToastBgColor     = 2130968579;

        public static int TextColorWhite  = 2130968577;
        public static int TextColorGray  = 2130968578;
        public static int btnColor  = 2130968580;
        public static int secondbtntextColor  = 2130968582;
        public static int textColorforCheckBox  = 2130968583;
        public static int bgColor  = 2130968584;
        public static int downLoadTextNomal  = 2130968585;
        public static int downLoadTextPressed  = 2130968586;
        public static int downLoadBackNomal  = 2130968587;
        public static int downLoadBackFocus  = 2130968588;
        public static int downLoadBackPressed  = 2130968589;
        public static int dialog_tiltle_blue  = 2130968590;
        public static int bw_transparent  = 2130968591;

    }

    /**
     * Has no fields, so init makes no lookups for this type.
     */
    public static class attr{
    	
    }
   
}
