/*
 * Carries one flag, fixed by the constructor, telling whether a login attempt succeeded.
 */
package com.Renrivo.android.sdk.login.events;

public class OnLoginDoneEvent 
{
	private boolean m_success = false;
	
	public OnLoginDoneEvent(boolean success)
	{
		m_success = success;
	}
	
	public boolean isSuccess()
	{
		return m_success;
	}
}
