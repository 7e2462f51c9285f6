/*
 * launch finds the package's launcher activity through the package manager and runs it through
 * create, start and resume; every test here starts the app with it. start copies the folder and
 * prints the screen. When open is set, it either prints the folder it entered or runs reader
 * through ReaderTest and prints its rows, its spoken lines and whether it closed.
 */
package org.zenvirio.sd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melnovio.io.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric, as the phone, starts the manifest's launcher on a copy of the folder
 * -Dfolder=DIR in its storage root and prints the screen; -Dopen=NAME taps that row, then prints
 * the next screen and each line spoken.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	static Activity launch() throws Exception
	{
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.melnovio.io");
		String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
	}

	@Test
	public void start() throws Exception
	{
		Path from = Paths.get(System.getProperty("folder"));
		// Files.walk gives a directory before its contents, so each copied folder exists before
		// its files are copied; the source root itself is skipped.
		for (Path p : (Iterable<Path>) Files.walk(from)::iterator)
			if (!p.equals(from))
				Files.copy(p, Environment.getExternalStorageDirectory().toPath().resolve(from.relativize(p).toString()));
		Activity explorer = launch();
		List<String> screen = ExplorerTest.screen(explorer);
		System.out.println(String.join("\n", screen));
		String open = System.getProperty("open");
		if (open == null)
			return;
		// Screen entry 0 is the path, hence the minus one, and folders appear with a leading +.
		// With path, a.txt, +d and open=d: max(-1, 2) - 1 = 1.
		int row = Math.max(screen.indexOf(open), screen.indexOf("+" + open)) - 1;
		shadowOf((ListView) explorer.findViewById(R.id.list)).performItemClick(row);
		Intent next = shadowOf(explorer).getNextStartedActivity();
		// A folder tap starts nothing and lists that folder instead.
		if (next == null)
		{
			System.out.println(String.join("\n", ExplorerTest.screen(explorer)));
			return;
		}
		reader r = ReaderTest.read(next);
		for (int i = 0; i < r.getListView().getCount(); i++)
			System.out.println("row: " + r.m_ListStrings[i]);
		ReaderTest.idle();
		for (String line : ReaderTest.tts().getSpokenTextList())
			System.out.println("spoken: " + line);
		System.out.println(r.isFinishing() ? "reader closed" : "reader open");
	}
}
