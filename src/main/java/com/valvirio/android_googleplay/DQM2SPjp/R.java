package com.valvirio.android_googleplay.DQM2SPjp;

public final class R
{
	private R()
	{
	}
	
	public static final class mipmap
	{
		public static int ic_launcher;
		public static int icon_background;
		public static int icon_front;
		
		private mipmap()
		{
		}
		
		static
		{
			ic_launcher = 2131230720;
			icon_background = 2131230721;
			icon_front = 2131230722;
		}
	}
	
	public static final class string
	{
		public static int app_id;
		public static int app_name;
		public static int app_name_short;
		public static int default_web_client_id;
		public static int firebase_database_url;
		public static int gcm_defaultSenderId;
		public static int google_api_key;
		public static int google_app_id;
		public static int google_crash_reporting_api_key;
		public static int google_storage_bucket;
		public static int project_id;
		
		private string()
		{
		}
		
		static
		{
			app_id = 2131296256;
			app_name = 2131296257;
			app_name_short = 2131296258;
			default_web_client_id = 2131296277;
			firebase_database_url = 2131296278;
			gcm_defaultSenderId = 2131296279;
			google_api_key = 2131296280;
			google_app_id = 2131296281;
			google_crash_reporting_api_key = 2131296282;
			google_storage_bucket = 2131296283;
			project_id = 2131296289;
		}
	}
}
