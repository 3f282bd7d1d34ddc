package com.ralrevia.luaevt;

public final class R {
	private R() {
	}

	public static final class style {

		private style() {
		}

		public static final int unipay_text = 2131165187;
		public static final int unipay_toast = 2131165188;
	}

	public static final class string {

		private string() {
		}

		public static final int app_name = 2131099648;
		public static final int close_button = 2131099649;
		public static final int title_button = 2131099651;
	}

	public static final class layout {

		private layout() {
		}

		public static final int activity_pay_h5_sample = 2130968576;
		public static final int unipay_layout_activity_web = 2130968577;
		public static final int unipay_layout_activity_web_x5 = 2130968578;
		public static final int unipay_layout_loadding = 2130968579;
		public static final int webview = 2130968580;
	}

	public static final class id {

		private id() {
		}

		public static final int closeButton = 2130903040;
		public static final int titleImage = 2130903041;
		public static final int unipay_id_LoadingTxt = 2130903042;
		public static final int unipay_id_ProgressDialog = 2130903043;
		public static final int unipay_id_WebView = 2130903044;
		public static final int unipay_progress = 2130903045;
		public static final int webView = 2130903047;
	}

	public static final class drawable {

		private drawable() {
		}

		public static final int close = 2130837504;
		public static final int ic_launcher = 2130837505;
		public static final int title = 2130837506;
		public static final int unipay_pic_load = 2130837507;
		public static final int unipay_pic_tipsbg_thin = 2130837508;
	}

	public static final class anim {

		private anim() {
		}

		public static final int unipay_anim_in_from_left = 2130771968;
		public static final int unipay_anim_in_from_right = 2130771969;
		public static final int unipay_anim_out_to_left = 2130771970;
		public static final int unipay_anim_out_to_right = 2130771971;
	}
}
