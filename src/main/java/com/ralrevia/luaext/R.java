package com.ralrevia.luaext;

public final class R {
	private R() {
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

		public static final int webview = 2130968580;
	}

	public static final class id {

		private id() {
		}

		public static final int closeButton = 2130903040;
		public static final int titleImage = 2130903041;
		public static final int webView = 2130903047;
	}

	public static final class drawable {

		private drawable() {
		}

		public static final int close = 2130837504;
		public static final int ic_launcher = 2130837505;
		public static final int title = 2130837506;
	}
}
