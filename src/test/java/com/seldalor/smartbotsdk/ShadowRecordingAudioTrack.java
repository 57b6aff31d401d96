package com.seldalor.smartbotsdk;

import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;
import android.os.SystemClock;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/*
 * Test helper: a shadow of AudioTrack that keeps what is written as 16-bit samples, which
 * Robolectric's own shadow drops, and reads each write back into the command that the robot hears,
 * checking the framing as it goes. A write plays for its length at 9600 samples/s on Robolectric's
 * clock, and a flush before that drops the command that it holds.
 */
@Implements(AudioTrack.class)
public class ShadowRecordingAudioTrack extends ShadowAudioTrack
{
	private static final short HIGH = 32767, LOW = -32768;
	private static final List<String> heard = new ArrayList<>();
	private long playsUntil;

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean isBlocking)
	{
		// Each write is a fixed 610 samples.
		assertEquals("samples in a write", 610, size);
		StringBuilder received = new StringBuilder();
		int at = offset + 40;
		for (int i = offset; i < at; i++)
			assertEquals("rest sample " + i, LOW, data[i]);
		// After 40 LOW rest samples, each letter takes 10 samples: a HIGH start, 8 bits least
		// significant first, then a LOW stop. The first sample that is not HIGH ends the letters.
		while (at < offset + size && data[at] == HIGH)
		{
			int letter = 0;
			for (int bit = 0; bit < 8; bit++)
			{
				short sample = data[at + 1 + bit];
				if (sample != HIGH && sample != LOW)
					throw new AssertionError("bit sample " + sample);
				// A LOW sample is a 1 bit.
				if (sample == LOW)
					letter |= 1 << bit;
			}
			assertEquals("stop sample", LOW, data[at + 9]);
			received.append((char) letter);
			at += 10;
		}
		for (; at < offset + size; at++)
			assertEquals("trailing sample " + at, LOW, data[at]);
		// The letters must be one command repeated three times. An empty write counts as an empty
		// command.
		String command = received.substring(0, received.length() / 3);
		assertEquals("command sent three times", command + command + command, received.toString());
		heard.add(command);
		// The time is rounded up to whole milliseconds: 610 samples give 64 ms.
		playsUntil = SystemClock.uptimeMillis() + (size * 1000L + 9599) / 9600;
		return size;
	}

	@Implementation
	protected void flush()
	{
		// A flush while the last write is still playing means the robot never heard it.
		if (SystemClock.uptimeMillis() < playsUntil && !heard.isEmpty())
			heard.remove(heard.size() - 1);
		super.flush();
	}

	/* The commands heard since the last call, in order. */
	public static List<String> take()
	{
		List<String> taken = new ArrayList<>(heard);
		heard.clear();
		return taken;
	}
}
