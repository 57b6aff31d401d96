/*
 * Checks SmartBot under Robolectric with ShadowRecordingAudioTrack in place of AudioTrack, so each
 * command's audio write is decoded back into the string the robot hears. Each test calls bot
 * methods, then compares getters and the exact, ordered list of heard commands through
 * assertHeard, which also empties that list. Rejected arguments and calls after release are
 * checked to throw and to add nothing to the list.
 */
package com.seldalor.smartbotsdk;

import static com.seldalor.smartbotsdk.SmartBot.SmartBotPort.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingAudioTrack.class)
public class SmartBotTest
{
	private SmartBot bot;

	@Before
	public void create()
	{
		// The heard list is static in the shadow and so outlives each test; draining it here keeps
		// commands left by an earlier test or bot out of this test's checks.
		ShadowRecordingAudioTrack.take();
		bot = new SmartBot();
	}

	/**
	 * Called with no arguments, this asserts that nothing was heard since the last take.
	 */
	private void assertHeard(String... commands)
	{
		assertEquals(asList(commands), ShadowRecordingAudioTrack.take());
	}

	@Test
	public void drives()
	{
		bot.Stop();
		bot.GoForward();
		bot.GoBackward();
		bot.GoLeft();
		bot.GoRight();
		assertHeard("LJ000", "FR000", "HP000", "IN000", "JL000");
	}

	@Test
	public void drivesDistancesAndTurnsAnglesPaddedToThreeDigits()
	{
		bot.GoForwardDistance(1);
		bot.GoForwardDistance(42);
		bot.GoForwardDistance(999);
		bot.GoBackwardDistance(7);
		bot.GoBackwardDistance(10);
		bot.GoBackwardDistance(100);
		bot.GoLeftAngle(5);
		bot.GoLeftAngle(36);
		bot.GoLeftAngle(720);
		bot.GoRightAngle(9);
		bot.GoRightAngle(90);
		bot.GoRightAngle(180);
		assertHeard("FR00b", "FR0f2", "FRXXX", "HP00z", "HP0b0", "HPb00", "IN00r", "IN0dx", "INz20",
				"JL00X", "JL0X0", "JLb80");

		// Values just outside each range (1 to 999 for distances, 5 to 720 for angles, going by
		// the accepted and rejected calls) must throw before anything is sent, which the empty
		// assertHeard below confirms.
		assertThrows(IllegalArgumentException.class, () -> bot.GoForwardDistance(0));
		assertThrows(IllegalArgumentException.class, () -> bot.GoForwardDistance(1000));
		assertThrows(IllegalArgumentException.class, () -> bot.GoBackwardDistance(0));
		assertThrows(IllegalArgumentException.class, () -> bot.GoBackwardDistance(1000));
		assertThrows(IllegalArgumentException.class, () -> bot.GoLeftAngle(4));
		assertThrows(IllegalArgumentException.class, () -> bot.GoLeftAngle(721));
		assertThrows(IllegalArgumentException.class, () -> bot.GoRightAngle(4));
		assertThrows(IllegalArgumentException.class, () -> bot.GoRightAngle(721));
		assertHeard();
	}

	@Test
	public void setsWheelSpeed()
	{
		bot.LowSpeed(true);
		assertTrue(bot.IsLowSpeed());
		bot.LowSpeed(false);
		assertFalse(bot.IsLowSpeed());
		assertHeard("BZz00", "BZX00");
	}

	@Test
	public void beeps()
	{
		bot.Beep();
		assertHeard("NIrrr");
	}

	@Test
	public void switchesFrontLightAndClearsBlinking()
	{
		bot.Blink(3);
		bot.Frontlight(true);
		assertTrue(bot.IsFrontLightActivated());
		// Switching the front light, on or off, is expected to end blinking and reset its
		// frequency to 0.
		assertFalse(bot.IsBlinking());
		assertEquals(0, bot.BlinkingFrequency());
		bot.Blink(3);
		bot.Frontlight(false);
		assertFalse(bot.IsFrontLightActivated());
		assertFalse(bot.IsBlinking());
		assertEquals(0, bot.BlinkingFrequency());
		assertHeard("NI00d", "NI0XX", "NI00d", "NI000");
	}

	@Test
	public void blinks()
	{
		bot.Blink(0);
		bot.Blink(15);
		assertTrue(bot.IsBlinking());
		assertEquals(15, bot.BlinkingFrequency());
		// A rejected frequency must leave the stored 15 unchanged.
		assertThrows(IllegalArgumentException.class, () -> bot.Blink(-1));
		assertThrows(IllegalArgumentException.class, () -> bot.Blink(16));
		assertEquals(15, bot.BlinkingFrequency());
		assertHeard("NI000", "NI0br");
	}

	@Test
	public void switchesDigitalOutputs()
	{
		bot.DigitalOutput(Port1, true);
		bot.DigitalOutput(Port2, true);
		bot.DigitalOutput(Port3, true);
		bot.DigitalOutput(Port4, true);
		bot.DigitalOutput(Port2, false);
		assertTrue(bot.IsDO1Activated());
		assertFalse(bot.IsDO2Activated());
		assertTrue(bot.IsDO3Activated());
		assertTrue(bot.IsDO4Activated());
		assertHeard("NIbXX", "NI2XX", "NIdXX", "NIfXX", "NI200");
	}

	@Test
	public void setsServosAndWaitsOneSecond()
	{
		// Wall-clock nanoTime is used rather than Robolectric's clock, so the check proves the
		// Servo call really waits at least one second.
		long start = System.nanoTime();
		bot.Servo(Port2, 5);
		assertTrue(System.nanoTime() - start >= 1_000_000_000L);
		bot.Servo(Port4, 99);
		// Servos never set report -127.
		assertEquals(-127, bot.Servo1Position());
		assertEquals(5, bot.Servo2Position());
		assertEquals(-127, bot.Servo3Position());
		assertEquals(99, bot.Servo4Position());
		assertThrows(IllegalArgumentException.class, () -> bot.Servo(Port1, -1));
		assertThrows(IllegalArgumentException.class, () -> bot.Servo(Port1, 100));
		assertEquals(-127, bot.Servo1Position());
		// With the interrupt flag set, the Servo call must still finish and store 7, and the flag
		// must still be set afterwards; Thread.interrupted() then clears it so it cannot leak into
		// later tests.
		Thread.currentThread().interrupt();
		bot.Servo(Port1, 7);
		assertTrue("interrupt kept", Thread.interrupted());
		assertEquals(7, bot.Servo1Position());
		assertHeard("PH20r", "PHfXX", "PHb0z");
	}

	@Test
	public void switchesClscAndWesc()
	{
		bot.CLSC(true);
		bot.CLSC(false);
		bot.WESC(true);
		bot.WESC(false);
		assertHeard("RF888", "RFzzz", "RFxxx", "RFfff");
	}

	@Test
	public void refusesEveryCommandAfterRelease()
	{
		bot.LowSpeed(true);
		bot.Frontlight(true);
		bot.release();
		assertHeard("BZz00", "NI0XX");
		assertThrows(IllegalStateException.class, () -> bot.GoForward());
		assertThrows(IllegalStateException.class, () -> bot.LowSpeed(false));
		assertThrows(IllegalStateException.class, () -> bot.Frontlight(false));
		assertThrows(IllegalStateException.class, () -> bot.Servo(Port1, 5));
		// Rejected calls must leave the state from before release untouched.
		assertTrue(bot.IsLowSpeed());
		assertTrue(bot.IsFrontLightActivated());
		assertEquals(-127, bot.Servo1Position());
		assertHeard();
	}
}
