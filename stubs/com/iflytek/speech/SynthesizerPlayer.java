/*
 * Stand-in for the cloud speech client's SynthesizerPlayer, which no registry here serves and which
 * could reach no server here: it hands each text to Android's own TextToSpeech.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.Set;

public class SynthesizerPlayer extends UtteranceProgressListener implements TextToSpeech.OnInitListener
{
	private final TextToSpeech mTts;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mReady;
	private String mVoiceName;
	private float mRate = 1f;
	/** Text given before the engine has started, spoken once it has. */
	private String mPending;
	private SynthesizerPlayerListener mListener;
	/** The utterance whose end is reported; a cancelled or replaced one reports nothing. */
	private String mUtterance;
	private int mCount;

	private SynthesizerPlayer(Context context)
	{
		mTts = new TextToSpeech(context, this);
		mTts.setOnUtteranceProgressListener(this);
	}

	/** The params (the app id) are not checked: there is no service to check them against. */
	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params)
	{
		return new SynthesizerPlayer(context);
	}

	public void onInit(int status)
	{
		mReady = status == TextToSpeech.SUCCESS;
		if (mReady && mPending != null)
			speak(mPending);
	}

	public void setVoiceName(String name)
	{
		mVoiceName = name;
	}

	/** Whole numbers, 50 being the normal rate and higher faster; 0 leaves the normal rate. */
	public void setSpeed(int speed)
	{
		mRate = speed == 0 ? 1f : speed / 50f;
	}

	public void playText(String text, String params, SynthesizerPlayerListener listener)
	{
		mListener = listener;
		if (mReady)
			speak(text);
		else
			mPending = text;
	}

	public void cancel()
	{
		mPending = null;
		mUtterance = null;
		mTts.stop();
	}

	public void destroy()
	{
		cancel();
		mTts.shutdown();
	}

	private void speak(String text)
	{
		mPending = null;
		Set<Voice> voices = mTts.getVoices();
		if (voices != null)
			for (Voice voice : voices)
				if (voice.getName().equals(mVoiceName))
					mTts.setVoice(voice);
		mTts.setSpeechRate(mRate);
		mUtterance = String.valueOf(++mCount);
		mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, mUtterance);
	}

	@Override
	public void onStart(String utteranceId)
	{
		report(utteranceId, false, null);
	}

	@Override
	public void onDone(String utteranceId)
	{
		report(utteranceId, true, null);
	}

	@Override
	public void onError(String utteranceId)
	{
		report(utteranceId, true, new SpeechError("TextToSpeech failed on " + utteranceId));
	}

	/**
	 * Only onPlayBegin and onEnd are ever called in this stub; the cloud player also reports
	 * buffering and playing progress through onBufferPercent and onPlayPercent.
	 */
	private void report(final String utteranceId, final boolean end, final SpeechError error)
	{
		mHandler.post(new Runnable() {
			public void run()
			{
				if (!utteranceId.equals(mUtterance))
					return;
				if (!end)
					mListener.onPlayBegin();
				else
				{
					mUtterance = null;
					mListener.onEnd(error);
				}
			}
		});
	}
}
