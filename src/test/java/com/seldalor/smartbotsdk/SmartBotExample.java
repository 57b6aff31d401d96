/*
 * Runs a SmartBot under Robolectric with the recording shadow in place of AudioTrack, and after
 * each call prints the commands decoded from its audio writes, then three state getters, and
 * finally releases the bot.
 */
package com.seldalor.smartbotsdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/* Example: drives a SmartBot and prints what the robot hears. Run it with mvn -q test -Dtest=SmartBotExample */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingAudioTrack.class)
public class SmartBotExample
{
	@Test
	public void run()
	{
		SmartBot bot = new SmartBot();
		bot.GoForwardDistance(42);
		// Since take() empties the shared list, each printed list holds only the commands of the
		// call just made.
		System.out.println("GoForwardDistance(42) -> " + ShadowRecordingAudioTrack.take());
		bot.GoRightAngle(90);
		System.out.println("GoRightAngle(90) -> " + ShadowRecordingAudioTrack.take());
		bot.Frontlight(true);
		System.out.println("Frontlight(true) -> " + ShadowRecordingAudioTrack.take());
		bot.Servo(SmartBot.SmartBotPort.Port1, 50);
		System.out.println("Servo(Port1, 50) -> " + ShadowRecordingAudioTrack.take());
		System.out.println("IsFrontLightActivated: " + bot.IsFrontLightActivated()
				+ ", Servo1Position: " + bot.Servo1Position() + ", IsLowSpeed: " + bot.IsLowSpeed());
		bot.release();
	}
}
