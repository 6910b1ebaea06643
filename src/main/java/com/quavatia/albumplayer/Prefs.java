/*
 * Shows the settings screen inflated from the prefs XML, removes the autoPlay entry from that
 * screen, and logs an analytics event when the screen is created. The entry stays defined in the
 * XML and is removed again each time the screen is created.
 */
package com.quavatia.albumplayer;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import androidx.test.espresso.idling.CountingIdlingResource;

import com.quavatia.mediaservice.AlbumPlayerApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Prefs extends PreferenceActivity
{
	private static CountingIdlingResource idlingResource = null;
	
	/**
	 * Created lazily on the first call and shared by every later caller.
	 */
	public static CountingIdlingResource getIdlingResourceInstance()
	{
		if (idlingResource == null)
		{
			idlingResource = new CountingIdlingResource("PreferenceActivity") ;
		}
		return idlingResource;
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so that it applies when the window is created.
		setTheme(R.style.PreferencesStyle);
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.prefs);
		Preference removeThis = this.findPreference("autoPlay");
		this.getPreferenceScreen().removePreference(removeThis);
		
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(AlbumPlayerApplication.getAppContext());
		mFirebaseAnalytics.logEvent("PREFERENCEACTIVITY", null);
	}
	
	protected void onResume()
	{
		super.onResume();
	}
}
