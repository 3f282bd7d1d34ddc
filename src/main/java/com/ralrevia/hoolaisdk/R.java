package com.ralrevia.hoolaisdk;

public final class R
{
	private R()
	{
	}

	public static final class drawable
	{
		public static final int close = 0x7f020000;
		public static final int ic_launcher = 0x7f020001;
		public static final int title = 0x7f020002;

		private drawable()
		{
		}
	}

	public static final class id
	{
		public static final int closeButton = 0x7f030000;
		public static final int titleImage = 0x7f030001;
		public static final int webView = 0x7f030007;

		private id()
		{
		}
	}

	public static final class layout
	{
		public static final int webview = 0x7f040004;

		private layout()
		{
		}
	}

	public static final class string
	{
		public static final int app_name = 0x7f060000;
		public static final int close_button = 0x7f060001;
		public static final int title_button = 0x7f060003;

		private string()
		{
		}
	}
}
