package com.Renrivo.android.slitte;

public final class Globals
{
	private Globals()
	{
	}

	/**
	 * The data SlitteDataService fetches or sends; intents carry the ordinal.
	 */
	public enum eDataTypes
	{
		Tabs,
		Suffixes,
		Settings,
		LocationSettings,
		DeviceSettings,
		User,
		UserSettings,
		PushRegistration,
		Ticker,
		Album
	}

	public static final class Pages
	{
		/**
		 * Prefix of the folder (in the app's files) that holds what a site stores.
		 */
		public static final String SITES_BASE_DIR = "site_";

		private Pages()
		{
		}
	}
}
