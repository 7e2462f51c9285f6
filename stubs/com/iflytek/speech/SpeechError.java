/*
 * Stand-in for the cloud speech client's SpeechError, which no registry here serves: why a line
 * ended early, here an error of Android's TextToSpeech.
 */
package com.iflytek.speech;

public class SpeechError extends Exception
{
	public SpeechError(String message)
	{
		super(message);
	}
}
