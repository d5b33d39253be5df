/*
 * An IntentService that runs queued data refresh and save requests on its worker thread.
 * onHandleIntent first classifies each request by its extras, and drops user-related ones with a
 * warning while a logged-in user's web token is expired. Otherwise it refreshes the connector's
 * access token and dispatches. Data-type requests mostly hand connector calls to TaskExecutor and
 * then post an OnUpdateCompleteEvent, while the other extras call the connector directly.
 * DataIntentFactory builds the intents, and both it and the Tabs branch read the static context,
 * so initialize must run before they are used.
 */
package com.Renrivo.android.slitte.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.grpc.PageManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;
import com.renrivo.loggerInterface.LogstashData;

public class SlitteDataService extends IntentService
{
	public static final String TAG = SlitteDataService.class.getName();
	// Data type going to be downloaded
	public static final String SLITTE_DATA_TYPE                   = "SLITTE_DATA_TYPE";

	public static final String EXTRA_TAPP_ID                      = "EXTRA_TAPP_ID";

	public static final String EXTRA_CHAYNS_AREA_ID               = "EXTRA_CHAYNS_AREA_ID";


	// Intent to store the gathered push settings
	public static final String SLITTE_SETTING                     = "SLITTE_SETTING";


	// Intent to store if the user wants to receive chayns push
	public static final String SLITTE_MYCHAYNS_PUSH               = "SLITTE_MYCHAYNS_PUSH";
	// Intent to save the device name
	public static final String SLITTE_SAVE_DEVICE_NAME            = "SLITTE_SAVE_DEVICE_NAME";
	// Intent to store local tapps
	public static final String CHAYNS_SAVE_LOCAL_TAPPS            = "CHAYNS_SAVE_LOCAL_TAPPS";
	// Intent to download chayns push
	public static final String GET_MYCHAYNS_PUSH                  = "GET_MYCHAYNS_PUSH";

	/**
	 * Process-wide context set by initialize and null until then; the factory and the preference
	 * and settings lookups read it.
	 */
	private static Context context;

	private SlitteDataConnector m_sdcDataService;

	public SlitteDataService()
	{
		super("SlitteDataService");
		Log.v(TAG, "SlitteDataConnector");
		// One connector per service instance, shared by every task this instance schedules.
		m_sdcDataService = new SlitteDataConnector();
	}

	public static void initialize(Context context)
	{
		SlitteDataService.context = context;
	}

	// -------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	// Service Lifecycle
	// -------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate()
	{
		Log.v(TAG, "onCreate");
		super.onCreate();
		// Registered for the service's lifetime and removed again in onDestroy.
		EventBus.getInstance().register(this);
	}

	@Override
	public void onDestroy()
	{
		Log.v(TAG, "onDestroy");
		super.onDestroy();
		EventBus.getInstance().unregister(this);
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		Log.v(TAG, "onHandleIntent");
		if(intent == null)
		{
			return;
		}
		LogstashData loggingData = new LogstashData();
		// Only user related requests are blocked while the web token is expired
		boolean checkToken = true;
		try
		{
			if(intent.hasExtra(SLITTE_DATA_TYPE))
			{
				// The extra holds an enum ordinal written by DataIntentFactory, so values()[n]
				// maps it back; for example 0 gives the first constant of Globals.eDataTypes.
				final Globals.eDataTypes dataTypesToRefresh = Globals.eDataTypes.values()[intent.getIntExtra(SLITTE_DATA_TYPE, 0)];
				// Only these four data types are user related and stay subject to the
				// expired-token check below.
				if(dataTypesToRefresh == Globals.eDataTypes.User || dataTypesToRefresh == Globals.eDataTypes.PushRegistration || dataTypesToRefresh == Globals.eDataTypes.UserSettings || dataTypesToRefresh == Globals.eDataTypes.Suffixes)
				{
					loggingData.add("type", dataTypesToRefresh);
				}
				else
				{
					// Tabs, Settings, LocationSettings, DeviceSettings and any other type skip the
					// token check.
					checkToken = false;
				}
			}
			else if(intent.hasExtra(SLITTE_MYCHAYNS_PUSH))
			{
				loggingData.add("type", SLITTE_MYCHAYNS_PUSH);
			}
			else if(intent.hasExtra(GET_MYCHAYNS_PUSH))
			{
				loggingData.add("type", GET_MYCHAYNS_PUSH);
			}
			else if(intent.hasExtra(SLITTE_SETTING))
			{
				loggingData.add("type", SLITTE_SETTING);
			}
			else
			{
				// An intent with none of the known extras ends here, before the access token is
				// refreshed.
				return;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e, "Failed to detect type while token expired");
			// If classification throws, the token check is skipped and the request goes on.
			checkToken = false;
		}
		// Blocks only when all three hold; a logged-out user passes this check.
		if(checkToken && LoginManager.Companion.getInstance().isLoggedIn() && LoginManager.Companion.getInstance().isWebTokenExpired())
		{
			String personID = LoginManager.Companion.getInstance().getPersonID();
			if(personID != null)
			{
				loggingData.setPersonId(personID);
			}
			loggingData.add("isLoggedIn", LoginManager.Companion.getInstance().isLoggedIn());
			loggingData.add("isExpired", LoginManager.Companion.getInstance().isWebTokenExpired());
			if(SlitteActivity.getInstance() != null)
			{
				// Records the blocked request on the running activity, if there is one, so it can
				// act on it later.
				SlitteActivity.getInstance().setWasChaynsSVCTokenExpired(true);
			}
			Log.w(TAG, "Token expired or missing. Prevent chaynsSVC request.", loggingData);
			return;
		}
		// Runs before every branch below so that each connector call uses a current token.
		m_sdcDataService.updateAccessToken();
		if(intent.hasExtra(SLITTE_DATA_TYPE))
		{
			final Globals.eDataTypes dataTypesToRefresh = Globals.eDataTypes.values()[intent.getIntExtra(SLITTE_DATA_TYPE, 0)];
			try
			{
				Log.v(TAG, dataTypesToRefresh.name());

				switch(dataTypesToRefresh)
				{
					case Tabs:
					{
						if(LoginManager.Companion.getInstance().isLoggedIn())
						{
							// Integer.MIN_VALUE marks a missing tapp id: createTappRequest sets
							// the extra, createDataRequestIntent does not, so a plain Tabs request
							// fetches the navigation items instead of one page.
							int tappID = intent.getIntExtra(EXTRA_TAPP_ID, Integer.MIN_VALUE);
							if(tappID > Integer.MIN_VALUE)
							{
								PageManager.Companion.getInstance().fetchPage(tappID);
							}
							else
							{
								PageManager.Companion.getInstance().fetchNavigationItems();
							}

							PageManager pageManager = PageManager.Companion.getInstance();
							// The extra connector fetch runs only when an extended menu tab exists
							// and the preference is on; the preference defaults to false.
							if(pageManager.getExtendedMenuTab() != null && Preferences.getPreference(context, "PREF_ENABLE_ADVANCED_SIDE_MENU", false))
							{
								final int mTappId = tappID;
								TaskExecutor.executeAsynchronous(() -> {

									if(mTappId > Integer.MIN_VALUE)
									{
										// Mirrors the PageManager choice above: one tapp when an
										// id was given, all tapps otherwise.
										m_sdcDataService.getTapp(mTappId);
									}
									else
									{
										m_sdcDataService.getTapps();
									}
								});
							}


						}
						break;
					}
					case User:
					{
						// The two calls run in order inside one task, so push settings are
						// requested before the push messages.
						TaskExecutor.executeAsynchronous(new Runnable()
						{
							@Override
							public void run()
							{
								// Abruf der Einstellungen
								m_sdcDataService.getUserPushSettings();
								// Push Messages von ChaynsManager herunterladen
								m_sdcDataService.getMyChaynsPush();
							}
						});

						break;
					}

					case Settings:
					{
						// Abruf der Einstellungen
						TaskExecutor.executeAsynchronous(new Runnable()
						{
							@Override
							public void run()
							{
								m_sdcDataService.getLocationSettings();
							}
						});
						TaskExecutor.executeAsynchronous(new Runnable()
						{
							@Override
							public void run()
							{
								m_sdcDataService.getDeviceSettings();
							}
						});
						// Speichern der Einstellungen - sofern diese nicht schon gespeichert wurden
						if(!SettingsManager.getINSTANCE(context).isPushSaved())
						{
							// Saving is scheduled only while SettingsManager reports the push
							// settings as not yet saved, so repeated Settings requests do not save
							// again.
							TaskExecutor.executeAsynchronous(new Runnable()
							{
								@Override
								public void run()
								{
									m_sdcDataService.savePushSettings();
								}
							});
						}


						break;
					}
					case Suffixes:
					{
						TaskExecutor.executeAsynchronous(new Runnable()
						{
							@Override
							public void run()
							{
								m_sdcDataService.getTappSuffixes();
							}
						});
						break;
					}
					case PushRegistration:
					{
						// Speicherung des Gerätetokens
						TaskExecutor.executeAsynchronous(new Runnable()
						{
							@Override
							public void run()
							{
								m_sdcDataService.saveDeviceToken();
							}
						});
						break;
					}
					case LocationSettings:
					{
						TaskExecutor.executeAsynchronous(new Runnable()
						{
							@Override
							public void run()
							{
								m_sdcDataService.getLocationSettings();
							}
						});
						break;
					}
					case DeviceSettings:
					{
						TaskExecutor.executeAsynchronous(new Runnable()
						{
							@Override
							public void run()
							{
								m_sdcDataService.getDeviceSettings();
							}
						});
						break;
					}
					case UserSettings:
					{
						// Abruf der Einstellungen
						TaskExecutor.executeAsynchronous(new Runnable()
						{
							@Override
							public void run()
							{
								m_sdcDataService.getUserPushSettings();
							}
						});
						break;
					}
					default:
						break;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, "onHandleIntent", new LogData().add("ex_message", e.getMessage()));
			}
			// Posted once the work is scheduled, also after an exception caught above; the
			// scheduled tasks may still be running.
			EventBus.getInstance().post(new OnUpdateCompleteEvent(dataTypesToRefresh, true));
		}
		else if(intent.hasExtra(SLITTE_SETTING))
		{
			// This and the two branches below call the connector synchronously on the service's
			// worker thread rather than through TaskExecutor.
			m_sdcDataService.savePushSettings();
		}
		else if(intent.hasExtra(SLITTE_MYCHAYNS_PUSH))
		{
			m_sdcDataService.saveMyChaynsPush();
		}
		else if(intent.hasExtra(GET_MYCHAYNS_PUSH))
		{
			Log.v(TAG, "getMyChaynsPush");
			m_sdcDataService.getMyChaynsPush();
		}

	}


	/**
	 * Builds the intents this service handles, using the static context, so initialize must be
	 * called first.
	 */
	public static class DataIntentFactory
	{
		/**
		 * Erzeugt einen Request Intent für einen bestimmten Datentyp.
		 *
		 * @param dataTypeToRefresh Datentyp für den der Request durchgeführt werden soll.
		 *
		 * @return Komplett ausgefüllter Intent.
		 */
		public static Intent createDataRequestIntent(Globals.eDataTypes dataTypeToRefresh)
		{
			Log.v(TAG, "createDataRequestIntent");
			Intent intent = new Intent(context, SlitteDataService.class);
			// Stored as the ordinal, which onHandleIntent turns back into the enum through
			// values().
			intent.putExtra(SLITTE_DATA_TYPE, dataTypeToRefresh.ordinal());

			return intent;
		}

		/**
		 * Erzeugt einen Request Intent für ein bestimmtes Tapp.
		 *
		 * @param tappID ID des Tapps, welches gefetched werden soll.
		 *
		 * @return Komplett ausgefüllter Intent.
		 */
		public static Intent createTappRequest(int tappID)
		{
			Log.v(TAG, "createTappRequest");
			Intent intent = new Intent(context, SlitteDataService.class);
			intent.putExtra(SLITTE_DATA_TYPE, Globals.eDataTypes.Tabs.ordinal());
			// Any id above Integer.MIN_VALUE makes the Tabs branch fetch that single page.
			intent.putExtra(EXTRA_TAPP_ID, tappID);

			return intent;
		}

		public static Intent createDataRequestIntent(Globals.eDataTypes tabs, int areaID)
		{
			Intent intent = new Intent(context, SlitteDataService.class);
			intent.putExtra(SLITTE_DATA_TYPE, tabs.ordinal());
			// The area id travels under EXTRA_CHAYNS_AREA_ID next to the data type ordinal.
			intent.putExtra(EXTRA_CHAYNS_AREA_ID, areaID);

			return intent;
		}
	}

}
