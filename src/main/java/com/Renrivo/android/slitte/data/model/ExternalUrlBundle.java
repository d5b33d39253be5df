/*
 * Keeps an external URL together with an optional Android Bundle, and keeps the URL copied into
 * the bundle under "INTENT_EXTRA_URL_EXTERN". Callers can compare two instances by URL or by the
 * bundle's "INTENT_SITEID" string, adopt another instance's values, or clear both fields.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Bundle;

import com.renrivo.javaLogger.Log;

public class ExternalUrlBundle
{
	private static final String TAG = ExternalUrlBundle.class.getSimpleName();

	// -----------------------------------------------
	// members
	// -----------------------------------------------
	private Bundle m_bundle = null;
	private String m_url = null;

	public void overrideWith(ExternalUrlBundle urlBundle)
	{
		// The bundle is set before the URL so that setUrl writes the new URL into the freshly
		// copied bundle and not into the old one.
		setBundle(urlBundle.getBundle());
		setUrl(urlBundle.getUrl());
	}

	public void setBundle(Bundle bundle)
	{
		try
		{
			// A deep copy keeps later changes to the caller's bundle out of this one. If copying
			// throws, the error is only logged and the previous bundle stays in place.
			m_bundle = bundle == null ? null : bundle.deepCopy();
		}
		catch (Exception e)
		{
			Log.d(TAG, e, "setBundle failed");
		}
	}

	private String getSiteId()
	{
		return m_bundle == null ? null : m_bundle.getString("INTENT_SITEID");
	}

	public Bundle getBundle()
	{
		return m_bundle;
	}

	public String getUrl()
	{
		return m_url;
	}

	public void setUrl(final String url)
	{
		m_url = url;

		// With no bundle the URL is kept only in m_url.
		if (m_bundle != null)
		{
			m_bundle.putString("INTENT_EXTRA_URL_EXTERN", url);
		}
	}

	public void reset()
	{
		m_bundle = null;
		m_url = null;
	}

	/**
	 * Both ids null counts as unchanged. Old null with new "5" counts as changed, and old "5" with
	 * new null also counts as changed, because equals(null) is false.
	 */
	public boolean siteIdChanged(ExternalUrlBundle newExternalUrlBundle)
	{
		String oldSiteId = getSiteId();
		String newSiteId = newExternalUrlBundle.getSiteId();
		
		boolean siteIdChanged;
		
		if ((oldSiteId == null) && (newSiteId == null))
		{
			siteIdChanged = false;
		}
		else
		{
			// oldSiteId and/or newSiteId != null	
			
			if (oldSiteId == null)
			{
				// oldSiteId == null and newSiteId != null
				// site id changed
				siteIdChanged = true;
			}
			else
			{
				// oldSiteId != null
				siteIdChanged = !oldSiteId.equals(newSiteId);
			}
		}
		
		return siteIdChanged;
	}

	/**
	 * Uses the same null rules as siteIdChanged, so "a" compared with null is a change, and null
	 * compared with null is not.
	 */
	public boolean urlChanged(ExternalUrlBundle newExternalUrlBundle)
	{
		String oldUrl =getUrl();
		String newUrl = newExternalUrlBundle.getUrl();
		
		boolean urlChanged;
		
		if ((oldUrl == null) && (newUrl == null))
		{
			urlChanged = false;
		}
		else
		{
			// oldUrl and/or newUrl != null	
			
			if (oldUrl == null)
			{
				// oldUrl == null and newUrl != null
				// url changed
				urlChanged = true;
			}
			else
			{
				// oldUrl != null
				urlChanged = !oldUrl.equals(newUrl);
			}
		}
		
		return urlChanged;
	}
}
