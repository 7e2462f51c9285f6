/*
 * Drives the launcher through a prepared storage tree. It checks the root listing, the parent
 * button stopping at the root, entering and leaving a folder, and a file tap that starts reader
 * for a result, after which the list is read again. screen flattens the visible path and rows into
 * strings, so each state is one assertion; Start prints it too.
 */
package org.zenvirio.sd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melnovio.io.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExplorerTest
{
	/** The path, then each row's name, a folder's marked with "+". */
	static List<String> screen(Activity explorer)
	{
		ListView list = explorer.findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		rows.add(((TextView) explorer.findViewById(R.id.path)).getText().toString());
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// Asking the adapter for each row, with no view to reuse, gets every bound row, not
			// only the visible ones.
			View row = adapter.getView(i, null, list);
			// The ImageView holds only a drawable, so the Robolectric shadow gives back the
			// resource id it was created from.
			int icon = shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
			rows.add((icon == R.drawable.folder ? "+" : "") + ((TextView) row.findViewById(R.id.file_name)).getText());
		}
		return rows;
	}

	@Test
	public void browsesStorageAndOpensFileInReader() throws Exception
	{
		String root = Environment.getExternalStorageDirectory().getPath();
		new File(root, "d").mkdir();
		new File(root, "d/x.txt").createNewFile();
		new File(root, "a.txt").createNewFile();
		new File(root, "b.dat").createNewFile();
		Activity explorer = Start.launch();
		ListView list = explorer.findViewById(R.id.list);
		View parent = explorer.findViewById(R.id.parent);
		assertEquals(List.of(root, "a.txt", "b.dat", "+d"), screen(explorer));
		parent.performClick();
		assertEquals("parent stays at the storage root", root, screen(explorer).get(0));

		// Row 2 is folder d, after a.txt and b.dat.
		shadowOf(list).performItemClick(2);
		assertEquals(List.of(root + "/d", "x.txt"), screen(explorer));
		parent.performClick();
		assertEquals(root, screen(explorer).get(0));

		shadowOf(list).performItemClick(0);
		Intent started = shadowOf(explorer).getNextStartedActivityForResult().intent;
		assertEquals(reader.class.getName(), started.getComponent().getClassName());
		assertEquals(root + "/a.txt", started.getStringExtra("FilePath"));
		// Created while reader is open, it appears only because the result makes the explorer list
		// the folder again.
		new File(root, "c.txt").createNewFile();
		shadowOf(explorer).receiveResult(started, Activity.RESULT_OK, null);
		assertEquals(List.of(root, "a.txt", "b.dat", "c.txt", "+d"), screen(explorer));
	}
}
