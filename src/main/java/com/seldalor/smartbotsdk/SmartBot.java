package com.seldalor.smartbotsdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/*
 * Name : SmartBot.java
 * Role : Main library class. 
 */

public class SmartBot
{	
	//member 
	private String Commande;
	private char[] TableaudeLettre;
	private short[] CharEnBinaire; 
	private short[] Buffer16b;

	private static int bufferSize = 610;
	private AudioTrack audioTrack; 

	//states saving member 
	private boolean isFrontLightActivated;
	private boolean isDOActivated[] = new boolean[4];
	private int servoPosition[] = new int[4]; 
	private boolean lowSpeed;
	private int blinkingFrequency;
	private boolean isBlinking;
	private boolean released;
	
	//constructor
	public SmartBot()
	{
		//Create a new AudioTrack object
		int sampleRate=9600;
		int AudioChannelConfig=AudioFormat.CHANNEL_OUT_MONO;
		int AudioEncodingPCM=AudioFormat.ENCODING_PCM_16BIT;

		//Set the buffer size 
		int audioTrackBufferSize= bufferSize;

		// The requested size is raised to the platform minimum when it is smaller, because
		// AudioTrack rejects a buffer below that size.
		int minBufferSize=AudioTrack.getMinBufferSize(sampleRate,AudioChannelConfig,AudioEncodingPCM);
		if (audioTrackBufferSize<minBufferSize)
			audioTrackBufferSize=minBufferSize;

		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,sampleRate,AudioChannelConfig,AudioEncodingPCM,audioTrackBufferSize,AudioTrack.MODE_STREAM);
		
		//set the initial state for each outputs
		this.isFrontLightActivated = false;
		for (int i=0;i<isDOActivated.length;i++)
		{
			isDOActivated[i] = false;
			// -127 lies outside the 0..99 range that Servo accepts, so it shows that no position
			// has been sent yet.
			servoPosition[i] = -127;
		}
		this.lowSpeed = false;
		this.blinkingFrequency = 0;
		this.isBlinking = false;
		
		this.released = false;
	}

	// private method
	private void SendMessage(String Message)
	{
		// Once release() has run, the AudioTrack can no longer be used, so every command fails
		// from then on.
		if (this.released)
			throw new IllegalStateException("SmartBot is released.");
		else
		{
			// Build the command 
			Message=Message.replace('1','b');
			// Digits are swapped for letters before encoding. '0', '2' and '8' are left as they
			// are, so the padded numeric fields below are affected by this mapping.
			Message=Message.replace('3','d');
			Message=Message.replace('4','f');
			Message=Message.replace('5','r');
			Message=Message.replace('6','x');
			Message=Message.replace('7','z');
			Message=Message.replace('9','X');

			Commande="";

			// The whole command is sent three times in a row within a single buffer.
			for(int i=0;i<3; i++){ //Repeating command 3x
				Commande = Commande + Message;
			}

			//Split in an array of char the string command
			TableaudeLettre=Commande.toCharArray();

			//Create a 16bit array of short to conceptualize audio signal
			Buffer16b = new short[bufferSize];

			short LettreEnCours;
			int repos=40;

			//Put the BIT OFF before the wave starts
			for(int i=0;i<repos;i++)
				Buffer16b[i]=Short.MIN_VALUE;

			//Set to BIT OFF the rest of the array
			for(int i=repos+TableaudeLettre.length*10;i<bufferSize;i++)
				Buffer16b[i]=Short.MIN_VALUE;

			// Each character takes 10 samples starting after the 40 rest samples. The tripled
			// command must fit in bufferSize: (610-40)/10 = 57 characters, so a Message can be at
			// most 19 characters. The usual 5-character commands use 40+150 = 190 samples.
			for(int j=0;j<TableaudeLettre.length;j++) /*For each char forming the message*/
			{
				//get the char
				LettreEnCours=(short)TableaudeLettre[j];

				//Create array representing the signal
				CharEnBinaire= new short[8];	

				//Parse the char and convert it into bit
				for(int i=7;i>=0;i--)
				{
					//Set to BIT ON
					CharEnBinaire[i]=Short.MAX_VALUE; 

					// Each bit i of the character is tested from the highest down, so after the
					// loop CharEnBinaire[i] holds bit i. A set bit becomes -32768 and a clear bit
					// stays 32767, so the levels are inverted. For example, 'F' (70 = 64+4+2)
					// gives -32768 at indexes 6, 2 and 1.
					if(LettreEnCours>=Math.pow(2,i))
					{
						LettreEnCours-=Math.pow(2,i);
						//Flip to BIT OFF
						CharEnBinaire[i]=Short.MIN_VALUE; 
					}
				}

				//Strip the data stream
				Buffer16b[repos+j*10+0]=Short.MAX_VALUE; //START BIT	

				// 8 PAYLOAD BITS
				for(int i=0;i<8;i++)
				{		
					// Bit 0 goes out first, so each frame is sent least significant bit first: a
					// start sample, eight data samples, then a stop sample.
					Buffer16b[repos+j*10+i+1]= CharEnBinaire[i];
				}

				Buffer16b[repos+j*10+9]=Short.MIN_VALUE; //STOP BIT
			}

			//Set volume max to left audio channel and min to right audio channel
			audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMinVolume());

			// In stream mode, write blocks until the samples are queued. stop() then lets the
			// queued data finish playing rather than dropping it, as pause or flush would.
			audioTrack.play();

			audioTrack.write(Buffer16b, 0, Buffer16b.length);

			audioTrack.stop();
		}
	}
	
	public void release()
	{
		this.released = true;
		
		audioTrack.stop();
		audioTrack.release();
	}

	/*Moving action*/

	public void Stop()
	{
		SendMessage("LJ000");
	}

	public void GoForward()
	{
		SendMessage("FR000");
	}

	public void GoForwardDistance(int distance)
	{
		if (distance>999 || distance <1)
			throw new IllegalArgumentException("distance from 1 to 999");
		else
		{
			// The value is zero-padded to three digits so every command is five characters long.
			// For example, 7 gives "FR007" and 42 gives "FR042".
			if (distance<10)
				SendMessage("FR00"+String.valueOf(distance));
			else
				if (distance>=100)
					SendMessage("FR"+String.valueOf(distance));
				else
					SendMessage("FR0"+String.valueOf(distance));
		}
	}

	public void GoBackward()
	{
		SendMessage("HP000");
	}

	public void GoBackwardDistance(int distance)
	{
		if (distance>999 || distance <1)
			throw new IllegalArgumentException("distance from 1 to 999");
		else
		{
			if (distance<10)
				SendMessage("HP00"+String.valueOf(distance));
			else
				if (distance>=100)
					SendMessage("HP"+String.valueOf(distance));
				else
					SendMessage("HP0"+String.valueOf(distance));
		}
	}

	public void GoLeft()
	{
		SendMessage("IN000");
	}

	public void GoLeftAngle(int angle)
	{
		if (angle>720 || angle <5)
			throw new IllegalArgumentException("angle from 5 to 720");
		else
		{
			if (angle<10)
				SendMessage("IN00"+String.valueOf(angle)); 
			else
				if (angle>=100)
					SendMessage("IN"+String.valueOf(angle));
				else
					SendMessage("IN0"+String.valueOf(angle));
		}
	}

	public void GoRight()
	{
		SendMessage("JL000");
	}

	public void GoRightAngle(int angle)
	{
		if (angle>720 || angle <5)
			throw new IllegalArgumentException("angle from 5 to 720");
		else
		{
			if (angle<10)
				SendMessage("JL00"+String.valueOf(angle)); 
			else
				if ( angle>=100 )
					SendMessage("JL"+String.valueOf(angle));
				else
					SendMessage("JL0"+String.valueOf(angle));
		}
	}

	/*Set wheel speed : highspeed false, lowspeed true*/
	public void LowSpeed(boolean speed)
	{
		if (speed)
			SendMessage("BZ700"); //Low Speed
		else
			SendMessage("BZ900"); //High Speed

		// The state is saved only after the command has been sent, so a released instance keeps
		// its previous value.
		lowSpeed = speed;
	}

	/*Special pin action*/
	public void Beep()
	{
		SendMessage("NI555");
	}

	public void Frontlight(boolean activated)
	{
		if (activated)
		{	
			SendMessage("NI099");
			this.isFrontLightActivated = true;
		}
		else
		{
			SendMessage("NI000");
			this.isFrontLightActivated = false;
		}

		// Setting the light on or off also clears the saved blink state.
		this.blinkingFrequency = 0;
		this.isBlinking = false;
	}

	public void Blink(int frequency)
	{
		if (frequency>15 || frequency <0)
			throw new IllegalArgumentException("frequency from 0 to 15");
		else
		{
			// The frequency fills the last two digits. For example, 5 gives "NI005" and 12 gives
			// "NI012".
			if (frequency<10)
				SendMessage("NI00"+String.valueOf(frequency));
			else
				SendMessage("NI0"+String.valueOf(frequency));

			this.blinkingFrequency = frequency;
			this.isBlinking = true;
		}
	}

	public void DigitalOutput(SmartBotPort Port,boolean activated)
	{
		if (activated){
			SendMessage("NI"+String.valueOf(Port.getValue())+"99");
			// Port values run from 1 to 4, so subtracting 1 maps them to the four-element state
			// arrays.
			this.isDOActivated[Port.getValue()-1] = true;
		}
		else
		{
			SendMessage("NI"+String.valueOf(Port.getValue())+"00");
			this.isDOActivated[Port.getValue()-1] = false;
		}
	}

	public void Servo(SmartBotPort Port,int position)
	{
		// The position is sent as two digits after the port number. For example, Port2 with
		// position 5 gives "PH205".
		if (position>99 || position <0)
			throw new IllegalArgumentException("position from 0 to 99");
		else
		{
			if (position<10)
				SendMessage("PH"+String.valueOf(Port.getValue())+"0"+String.valueOf(position));
			else
				SendMessage("PH"+String.valueOf(Port.getValue())+String.valueOf(position));

			//Wait one second after sending the Servo command
			try
			{
				// This blocks the calling thread for one second after every servo command. If the
				// wait is interrupted, the stored position is still updated and the thread's
				// interrupt flag is set again for the caller.
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}

			this.servoPosition[Port.getValue()-1] = position;
		}   
	}

	public void CLSC(boolean activated)
	{
		if (activated)
			SendMessage("RF888"); 
		else
			SendMessage("RF777");
	}

	public void WESC(boolean activated)
	{
		if (activated)
			SendMessage("RF666");
		else
			SendMessage("RF444");
	}

	/*Getter for each output states saving properties*/
	public boolean IsFrontLightActivated()
	{
		return this.isFrontLightActivated;
	}

	public boolean IsBlinking()
	{
		return this.isBlinking;
	}

	public int BlinkingFrequency()
	{
		return this.blinkingFrequency;
	}

	public boolean IsDO1Activated()
	{
		return this.isDOActivated[0];
	}

	public boolean IsDO2Activated()
	{
		return this.isDOActivated[1];
	}

	public boolean IsDO3Activated()
	{
		return this.isDOActivated[2];
	}

	public boolean IsDO4Activated()
	{
		return this.isDOActivated[3];
	}

	public int Servo1Position()
	{
		return this.servoPosition[0];
	}

	public int Servo2Position()
	{
		return this.servoPosition[1];
	}

	public int Servo3Position()
	{
		return this.servoPosition[2];
	}

	public int Servo4Position()
	{
		return this.servoPosition[3];
	}

	public boolean IsLowSpeed()
	{
		return this.lowSpeed;
	}
	
	public enum SmartBotPort
	{
		Port1(1), Port2(2), Port3(3), Port4(4);

		private final int value;

		SmartBotPort(int value)
		{
			this.value = value;
		}

		public int getValue()
		{
			return value;
		}
	}
}
