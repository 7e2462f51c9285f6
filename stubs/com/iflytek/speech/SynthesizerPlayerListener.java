/*
 * Stand-in for the cloud speech client's listener, which no registry here serves: what
 * SynthesizerPlayer reports of each line, on the main thread.
 */
package com.iflytek.speech;

public interface SynthesizerPlayerListener
{
	void onBufferPercent(int percent, int beginPos, int endPos);

	void onEnd(SpeechError error);

	void onPlayBegin();

	void onPlayPaused();

	void onPlayPercent(int percent, int beginPos, int endPos);

	void onPlayResumed();
}
