/*
 * Shows the preference screen from R.xml.setting and stores its values under a preferences name
 * equal to the package name.
 */
package org.zenvirio.sd;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import org.melnovio.io.R;

/**
 * Voice, speed and background music settings, kept in the preferences file named by the package,
 * the one reader reads.
 */
public class setting extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before addPreferencesFromResource so the screen binds to that file.
		getPreferenceManager().setSharedPreferencesName(getPackageName());
		addPreferencesFromResource(R.xml.setting);
	}
}
