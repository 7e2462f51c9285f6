/*
 * Tests reader by what it shows and does: the rows built from a text file, the lines handed to
 * Android's TextToSpeech through the SynthesizerPlayer stub, the looping background MediaPlayer,
 * the result it returns, and the settings it rereads on resume. read sets up what reader needs,
 * and open reaches reader as a user would, by tapping a.txt in the launcher. idle runs queued
 * main-looper work, which is where the stub posts each line's end and reader moves to the next
 * line.
 */
package org.zenvirio.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.KeyEvent;
import android.widget.ListView;

import com.iflytek.speech.SpeechError;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.melnovio.io.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest
{
	/** Starts reader as the host would: test_cbr known to the media player, the speech engine up. */
	static reader read(Intent intent)
	{
		// ShadowMediaPlayer prepares only sources it has been told of; test_cbr gets a 1000 ms
		// duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://org.melnovio.io/" + R.raw.test_cbr),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		reader r = Robolectric.buildActivity(reader.class, intent).setup().get();
		// The init callback marks the stub's engine ready, so any text reader gave while starting
		// is spoken now.
		tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return r;
	}

	/** Opens the file from the launcher's list, as the app does. */
	static reader open(String text) throws Exception
	{
		// GBK with no byte-order mark, the case that decodesByFirstBytes also covers.
		Files.write(new File(Environment.getExternalStorageDirectory(), "a.txt").toPath(), text.getBytes("GBK"));
		Activity explorer = Start.launch();
		shadowOf((ListView) explorer.findViewById(R.id.list)).performItemClick(0);
		return read(shadowOf(explorer).getNextStartedActivity());
	}

	static ShadowTextToSpeech tts()
	{
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MediaPlayer music(reader r)
	{
		// Read by field name, so renaming that field in reader breaks these tests.
		return ReflectionHelpers.getField(r, "mMediaPlayer");
	}

	@Test
	public void readsEachLineAloudThenReturnsOk() throws Exception
	{
		reader r = open("one\ntwo\nthree\n");
		assertEquals(3, r.getListView().getCount());
		assertEquals(0, ((MyAdapter) r.getListView().getAdapter()).getSelectItem());
		// Only the first line is spoken before idling; each later line waits for the previous
		// line's end, which is posted to the main looper.
		assertEquals(List.of("one"), tts().getSpokenTextList());
		idle();
		assertEquals(List.of("one", "two", "three"), tts().getSpokenTextList());
		assertTrue(r.isFinishing());
		// RESULT_OK after the last line is what makes the explorer list its folder again.
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		r.onDestroy();
		assertTrue(tts().isShutdown() && shadowOf(music(r)).getState() == ShadowMediaPlayer.State.END);
	}

	@Test
	public void lineEndingWithErrorStopsReading() throws Exception
	{
		reader r = open("one\ntwo\n");
		// This is the error end the stub sends after a TextToSpeech failure: no later line is
		// spoken and reader stays open.
		r.onEnd(new SpeechError("engine"));
		assertEquals(List.of("one"), tts().getSpokenTextList());
		assertFalse(r.isFinishing());
	}

	@Test
	public void decodesByFirstBytes() throws Exception
	{
		reader r = open("");
		assertEquals("a file of no lines has no rows", 0, r.getListView().getCount());
		assertTrue(tts().getSpokenTextList().isEmpty());
		File f = new File(Environment.getExternalStorageDirectory(), "b.TXT");
		String text = "一行\n二行\n";
		for (String code : new String[] {"UTF-8", "UTF-16LE", "UTF-16BE", "GBK"})
		{
			// Every encoding but GBK starts with a byte-order mark in its own encoding, so the
			// first bytes tell them apart; any mark left in the decoded text is removed before
			// comparing.
			Files.write(f.toPath(), ((code.equals("GBK") ? "" : "\uFEFF") + text).getBytes(code));
			assertEquals(code, text, r.convertCodeAndGetText(f.getPath()).replace("\uFEFF", ""));
		}
		assertFalse(r.isFinishing());
		// b.TXT passed above, so an upper-case .TXT is accepted; a .doc name finishes reader.
		r.convertCodeAndGetText(f.getPath() + ".doc");
		assertTrue("a name not ending in .txt closes reader", r.isFinishing());
	}

	@Test
	public void tappedRowIsSpokenAndReadingGoesOn() throws Exception
	{
		reader r = open("one\ntwo\nthree\nfour\n");
		// Tapping row 2 while line one is speaking jumps there, so two is skipped.
		shadowOf(r.getListView()).performItemClick(2);
		idle();
		assertEquals(List.of("one", "three", "four"), tts().getSpokenTextList());
	}

	@Test
	public void musicLoopsWhileReadingAndBackClosesReader() throws Exception
	{
		reader r = open("one\ntwo\n");
		assertTrue(music(r).isPlaying() && music(r).isLooping());
		r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		r.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(music(r).isPlaying());
		assertTrue(r.isFinishing());
		idle();
		// The cancelled utterance reports no end, so nothing follows one.
		assertEquals("speech stops on the line it was at", List.of("one"), tts().getSpokenTextList());
	}

	@Test
	public void menuOpensSettingsWhoseChoicesReaderUses() throws Exception
	{
		// Registered so that the stub finds this voice by name the next time it speaks.
		ShadowTextToSpeech.addVoice(new Voice("cmn-cn-x-ccd-local", null, 400, 200, false, null));
		reader r = open("one\ntwo\n");
		r.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		assertTrue(tts().isStopped());
		assertFalse(music(r).isPlaying());
		Intent settings = shadowOf(r).getNextStartedActivity();
		assertEquals(setting.class.getName(), settings.getComponent().getClassName());

		// Set through the settings screen itself, so the values land in the package-named file
		// that reader reads.
		setting s = Robolectric.buildActivity(setting.class, settings).setup().get();
		((ListPreference) s.findPreference(r.getString(R.string.preference_key_tts_role))).setValue("cmn-cn-x-ccd-local");
		((ListPreference) s.findPreference(r.getString(R.string.soundspeedkey))).setValue("100");
		((CheckBoxPreference) s.findPreference(r.getString(R.string.backgroundmusickey))).setChecked(false);
		// Resuming applies the voice, speed and music and speaks the current line again, hence one
		// twice.
		r.onResume();
		assertEquals("cmn-cn-x-ccd-local", tts().getCurrentVoice().getName());
		assertEquals("100", r.speed);
		assertFalse(music(r).isPlaying());
		assertEquals(List.of("one", "one"), tts().getSpokenTextList());
	}

	@Test
	public void noNetworkShowsToast() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		open("one\n");
		assertEquals("请打开 网络连接 或 连接WIFI", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adapterHighlightsSelectedRow()
	{
		MyAdapter adapter = new MyAdapter(RuntimeEnvironment.getApplication(),
				List.of(new HashMap<String, String>(), new HashMap<String, String>()));
		adapter.setSelectItem(1);
		assertEquals(Color.BLUE, ((ColorDrawable) adapter.getView(1, null, null).getBackground()).getColor());
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) adapter.getView(0, null, null).getBackground()).getColor());
		final int[] refreshes = {0};
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged()
			{
				refreshes[0]++;
			}
		});
		// From row 1, up moves to 0 and then stays there; down moves to 1 and then stays there.
		// Each of the four calls notifies observers, whether or not it changed anything.
		assertEquals(0, adapter.setSelectUp());
		assertEquals(0, adapter.setSelectUp());
		assertEquals(1, adapter.setSelectDown());
		assertEquals(1, adapter.setSelectDown());
		assertEquals(4, refreshes[0]);
	}
}
