/*
 * Holds one cached entry: a key, an integer id, a list of ids, an access type from
 * AppCacheManager.AppCacheType and an arbitrary stored object, all set through the full
 * constructor and read back through getters.
 */
package com.Renrivo.android.slitte.data.model;

import com.Renrivo.android.slitte.manager.AppCacheManager;

import java.util.ArrayList;

public class AppCacheValue
{
	private String key;
	private int tappID;
	/**
	 * Defaults to PUBLIC only for the no-argument constructor; the full constructor replaces it
	 * with whatever is passed, null included.
	 */
	private AppCacheManager.AppCacheType type = AppCacheManager.AppCacheType.PUBLIC;
	private ArrayList<Integer> tappIDs;
	private Object object;

	public AppCacheValue()
	{
	}

	public AppCacheValue(String key, int tappID, AppCacheManager.AppCacheType type, ArrayList<Integer> tappIDs, Object value)
	{
		this.key = key;
		this.tappID = tappID;
		this.type = type;
		this.tappIDs = tappIDs;
		this.object = value;
	}

	public String getKey()
	{
		return key;
	}

	public int getTappID()
	{
		return tappID;
	}

	/**
	 * The id is the only field that can change after construction.
	 */
	public void setTappID(int tappID)
	{
		this.tappID = tappID;
	}

	public AppCacheManager.AppCacheType getType()
	{
		return type;
	}

	public ArrayList<Integer> getTappIDs()
	{
		return tappIDs;
	}

	public Object getObject()
	{
		return object;
	}

}
