/*
 * Caches a row's text view so the adapter skips repeated lookups.
 */
package org.zenvirio.sd;

import android.widget.TextView;

class ViewHolder
{
	TextView textLine;
}
