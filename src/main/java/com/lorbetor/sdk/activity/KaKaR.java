/*
 * Holds static int resource ids grouped by Android resource type (drawable, id, layout); init
 * passes the KaKaR class to KaKaRHelper.init before any dialog is built. The fields are not final
 * and start at 0, so any lookup made before they are assigned gets 0.
 */
package com.lorbetor.sdk.activity;

public class KaKaR {

	/**
	 * Drawable ids, in the drawable group.
	 */
	public static final class drawable {
		public static int kaka_ali_btn_player_play;
		public static int kaka_ali_btn_player_pause;
		public static int kaka_ali_title_encoding;
		public static int kaka_ali_title_encoding_timeout;
		public static int kaka_ali_translucent;
		public static int kaka_btn_floatview_start_normal;
		public static int kaka_btn_floatview_start_pressed;
		public static int kaka_btn_floatview_stop_normal;
		public static int kaka_btn_floatview_stop_pressed;
		public static int kaka_btn_floatview_start_tran;
		public static int kaka_btn_floatview_stop_tran;
	}

	/**
	 * View ids, in the id group.
	 */
	public static final class id {
		public static int kaka_ali_text_progress;
		public static int kaka_ali_videothumb;
		public static int kaka_ali_flipper;
		public static int kaka_ali_btn_cancel;
		public static int kaka_ali_btn_cancelupload;
		public static int kaka_ali_btn_resumeupload;
		public static int kaka_ali_edit;
		public static int kaka_ali_btn_ok;
		public static int kaka_ali_btn_retry;
		public static int kaka_ali_btn_save;
		public static int kaka_ali_btn_back;
		public static int kaka_ali_btn_play;
		public static int kaka_ali_btn_share;
		public static int kaka_ali_btn_close_share;
		public static int kaka_ali_btn_weibo;
		public static int kaka_ali_btn_weixin;
		public static int kaka_ali_btn_pengyouquan;
		public static int kaka_ali_btn_close_save;

		public static int kaka_ali_player_surfaceview;
		public static int kaka_ali_player_control_layout;
		public static int kaka_ali_btn_player_control;
		public static int kaka_ali_player_control_timeline;
		public static int kaka_ali_player_time_last;
		public static int kaka_ali_player_time_total;
		public static int kaka_ali_player_title_layout;
		public static int kaka_ali_encoding_title;
	}

	/**
	 * Layout ids, in the layout group.
	 */
	public static final class layout {
		public static int kaka_ali_encoding;
		public static int kaka_ali_notwifi;
		public static int kaka_ali_uploading;
		public static int kaka_ali_failed;
		public static int kaka_ali_save;
		public static int kaka_ali_share;
		public static int kaka_ali_videoplayer;
		public static int kaka_ali_how2share;
	}
}
