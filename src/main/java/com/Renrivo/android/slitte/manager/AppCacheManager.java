/*
 * Keeps a list of AppCacheValue entries in memory and mirrors it as JSON in the preference
 * PREF_APP_CACHE. The list is loaded once when the singleton is built and rewritten in full after
 * every change. getValue finds an entry by key and type and then applies a tapp-ID rule for that
 * type. setValue replaces or deletes a matching entry. checkCache prunes entries on a background
 * thread, using the same instance lock as getValue and setValue.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.os.AsyncTask;

import com.Renrivo.android.slitte.data.model.AppCacheValue;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

public class AppCacheManager {
	public final static String PREF_APP_CACHE = "PREF_APP_CACHE";
	
	private static AppCacheManager INSTANCE = null;
	/**
	 * Static and overwritten on every getINSTANCE call, so the constructor and saveAppCache use
	 * whichever context was passed last.
	 */
	private static Context m_context = null;
	private ArrayList<AppCacheValue> m_appCache = null;
	private Gson m_gson = new Gson();
	private Type m_cacheType = null;
	
	public static AppCacheManager getINSTANCE(Context context){
		// Assigned before construction because the constructor reads m_context.
		m_context = context;
		if(INSTANCE == null){
			INSTANCE = new AppCacheManager();
		}
		return INSTANCE;
	}
	
	public void clearInstance(){
		// The next getINSTANCE reloads the list from preferences; references already handed out
		// keep the old list.
		INSTANCE = null;
	}
	
	private AppCacheManager(){
		String cache = Preferences.getPreference(m_context, PREF_APP_CACHE, null);
		m_appCache = new ArrayList<AppCacheValue>();
		// A TypeToken is needed because the generic list type is erased at runtime.
		m_cacheType = new TypeToken<ArrayList<AppCacheValue>>(){}.getType();
		if(cache != null){
			m_appCache = m_gson.fromJson(cache, m_cacheType);
		}
	}
	
	/**
	 * Scans every entry without stopping, so the last match wins. PUBLIC ignores tappID, PRIVATE
	 * needs the owner's tappID, and PROTECTED also accepts IDs in getTappIDs(). Example: a
	 * PROTECTED entry owned by 5 with list [7, 9] is returned for tappID 9.
	 */
	public synchronized AppCacheValue getValue(String key, int tappID, AppCacheType type){
		AppCacheValue value = null;
		if(key != null && type != null){
			for(int i = 0; i < m_appCache.size(); i++){
				if(m_appCache.get(i).getKey().equals(key) && m_appCache.get(i).getType() == type){
					switch(m_appCache.get(i).getType()){
					case PUBLIC:
						value = m_appCache.get(i);
						break;
					case PROTECTED:
						if(m_appCache.get(i).getTappID() == tappID){
							value = m_appCache.get(i);
						} else {
							if(m_appCache.get(i).getTappIDs() != null){
								for(int j = 0; j < m_appCache.get(i).getTappIDs().size(); j++){
									if(m_appCache.get(i).getTappIDs().get(j) == tappID){
										value = m_appCache.get(i);
										// Leaves only the ID loop; the outer scan keeps going.
										break;
									}
								}
							}
						}
						break;
					case PRIVATE:
						if(m_appCache.get(i).getTappID() == tappID){
							value = m_appCache.get(i);
						}
						break;
					}
				}
			}
		}
		return value;
	}
	
	/**
	 * A null object deletes the match. Otherwise the match is replaced and the old owner's tappID
	 * is kept. Example: a PROTECTED entry owned by 5 and written with tappID 9 stays owned by 5.
	 * The cache is saved even when nothing matched.
	 */
	public synchronized void setValue(AppCacheValue value){
		if(value != null){
			AppCacheValue oldValue = getValue(value.getKey(), value.getTappID(), value.getType());
			if(oldValue != null){
				m_appCache.remove(oldValue);
			}
			if(value.getObject() != null){
				if(oldValue != null && value.getTappID() != oldValue.getTappID()){
					value.setTappID(oldValue.getTappID());
				}
				m_appCache.add(value);
			}
			saveAppCache();
		}
	}
	
	public void checkCache(){
		CheckAppCacheTask task = new CheckAppCacheTask();
		// Fire-and-forget, so several checks can run at once; the synchronized block below runs
		// them one after another.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private class CheckAppCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// nothing to check when the cache is empty or no tapp IDs are available
			if(m_appCache == null || m_appCache.size() <= 0){
				return null;
			}
			// With a null ID list nothing is removed.
			ArrayList<Integer> tappIDs = TabManager.getINSTANCE().getTappIds();
			if(tappIDs == null){
				return null;
			}
			
			synchronized(AppCacheManager.this){
			// Removals are collected and applied after the loop, because removing while indexing
			// would skip the next entry.
			ArrayList<AppCacheValue> removeCache = null;
			// iterate through app cache
			for(int i = 0; i < m_appCache.size(); i++){
				boolean found = false;
				// iterate through tapp IDs
				for(int j = 0; j < tappIDs.size(); j++){
					// check if cache entry has the same tapp id
					if(m_appCache.get(i).getTappID() == tappIDs.get(j)){
						// check passed, tapp cache found
						found = true;
						break;
					} else {
						// check if the current cache entry is protected and therefore
						// can have multiple IDs
						if(m_appCache.get(i).getType() == AppCacheType.PROTECTED){
							// only check if there are multiple IDs
							if(m_appCache.get(i).getTappIDs() != null){
								// iterate through the multiple and check if they match
								for(int k = 0; k < m_appCache.get(i).getTappIDs().size(); k++){
									// Objects.equals compares Integer values; == on two Integer
									// objects would compare references.
									if(Objects.equals(m_appCache.get(i).getTappIDs().get(k), tappIDs.get(j))){
										found = true;
										break;
									}
								}
							}
						}
					}
				}
				if(!found){
					if(removeCache == null){
						removeCache = new ArrayList<AppCacheValue>();
					}
					removeCache.add(m_appCache.get(i));
				}
			}
			if(removeCache != null){
				for(int i = 0; i < removeCache.size(); i++){
					m_appCache.remove(removeCache.get(i));
				}
				// Saved only when something was removed.
				saveAppCache();
			}
			}
			
			return null;
		}
		
	}
	
	private void saveAppCache(){
		Preferences.setPreference(m_context, PREF_APP_CACHE, m_gson.toJson(m_appCache));
	}

	public enum AppCacheType {
		/**
		 * Gson stores these strings, not the constant names, so changing them makes earlier saved
		 * caches unreadable.
		 */
		@SerializedName("0")
		PUBLIC,
		@SerializedName("1")
		PROTECTED,
		@SerializedName("2")
		PRIVATE
	}
}
