package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** J14: the G.722.1 codec as the phone uses it, over the G7221 stand-in. */
public class G7221CodecTest extends PhoneTestBase
{
	PhoneCore session;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream stdout = System.out;

	@Before
	public void makeSession()
	{
		session = new PhoneCore();
		session.logLevel = 3;
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreStdout()
	{
		System.setOut(stdout);
	}

	/** one 20 ms frame of 16 kHz, 16-bit little endian PCM: a 400 Hz tone */
	static byte[] tone(int amplitude)
	{
		byte[] pcm = new byte[640];
		for (int i = 0; i < 320; i++)
		{
			int v = (int) (amplitude * Math.sin(i * Math.PI / 20));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	/** mean absolute difference of two PCM frames; against silence, the frame's level */
	static int distance(byte[] a, byte[] b)
	{
		long sum = 0;
		for (int i = 0; i < a.length; i += 2)
		{
			sum += Math.abs((short) ((a[i] & 0xff) | (a[i + 1] << 8)) - (short) ((b[i] & 0xff) | (b[i + 1] << 8)));
		}
		return (int) (sum / (a.length / 2));
	}

	G7221Codec opened(int isencoder)
	{
		G7221Codec codec = new G7221Codec(session);
		assertTrue(codec.open(isencoder, 24000, 16000));
		return codec;
	}

	void assertLogged(String line)
	{
		assertTrue(out.toString(), out.toString().contains(line));
		out.reset();
	}

	@Test
	public void aFrameEncodesTo60BytesAndDecodesBackFollowingTheInput()
	{
		G7221Codec encoder = opened(1), decoder = opened(0);
		byte[] silence = new byte[640];
		for (int amplitude : new int[] {16000, 300})
		{
			byte[] pcm = tone(amplitude), coded = new byte[100], back = new byte[640];
			assertEquals(60, encoder.encode(pcm, 640, coded));
			assertEquals(640, decoder.decode(coded, 60, back));
			int level = distance(pcm, silence);
			assertEquals(level, distance(back, silence), level / 10);
			assertTrue(distance(pcm, back) < level / 2);
		}
	}

	@Test
	public void wrongUseGivesZeroWithItsLogLine()
	{
		byte[] pcm = tone(1000), coded = new byte[100];
		// an open that fails leaves the codec not opened, even one that was open before
		G7221Codec notOpened = opened(1);
		assertFalse(notOpened.open(1, 24000, 8000));
		assertLogged("ERROR,G7221Codec init failed");
		assertEquals(0, notOpened.encode(pcm, 640, coded));
		assertLogged("ERROR,G7221 using unitialized codec on encode");

		assertEquals(0, opened(0).encode(pcm, 640, coded));
		assertLogged("ERROR,G7221 using encoder on decoder codec");
		assertEquals(0, opened(1).decode(coded, 60, pcm));
		assertLogged("ERROR,G7221 using decoder on encoder codec");
		assertEquals(0, opened(1).encode(pcm, 100, coded));
		assertLogged("ERROR,invalid pcm to G7221 packet length 100");
	}

	@Test
	public void closeGivesTrueOnceThenFalse()
	{
		G7221Codec codec = opened(1);
		assertTrue(codec.close());
		assertFalse(codec.close());
	}
}
