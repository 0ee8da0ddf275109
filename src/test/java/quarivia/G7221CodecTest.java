/*
 * Checks G7221Codec's open, encode, decode and close, reading the error text that the codec logs
 * to standard output. Each test starts with a fresh PhoneCore session at log level 3, a cleared
 * handlesInUse table and System.out captured into a buffer, which the After method restores.
 * opened builds an open codec with 1 for an encoder or 0 for a decoder. assertLogged checks the
 * buffer and then empties it, so each check sees only the lines written since the one before.
 */
package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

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
		// each test starts with no codec open
		Arrays.fill(G7221Codec.handlesInUse, false);
		// Autoflush is on, so each line written is in the buffer before assertLogged reads it.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreStdout()
	{
		System.setOut(stdout);
	}

	G7221Codec opened(int isencoder)
	{
		G7221Codec codec = new G7221Codec(session);
		assertTrue(codec.open(isencoder, 24000, 16000));
		return codec;
	}

	void assertLogged(String line)
	{
		// The whole buffer is the failure message, so a missing line shows what was logged
		// instead. The reset stops an earlier line from satisfying a later check.
		assertTrue(out.toString(), out.toString().contains(line));
		out.reset();
	}

	@Test
	public void aFrameEncodesTo60BytesAndDecodesBackTo640()
	{
		byte[] pcm = new byte[640], coded = new byte[100], back = new byte[640];
		for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) i;
		assertEquals(60, opened(1).encode(pcm, 640, coded));
		// The encoder and decoder are separate instances: 640 PCM bytes go into one and come out
		// as 60 coded bytes, and those 60 go into the other and come back as 640.
		assertEquals(640, opened(0).decode(coded, 60, back));
	}

	@Test
	public void wrongUseGivesZeroWithItsLogLine()
	{
		byte[] pcm = new byte[640], coded = new byte[100];
		// an open that fails leaves the codec not opened, even one that was open before
		G7221Codec notOpened = opened(1);
		// Changing the last argument from 16000 to 8000 makes open return false, even on this
		// codec that was already open.
		assertFalse(notOpened.open(1, 24000, 8000));
		assertLogged("ERROR,G7221Codec init failed");
		assertEquals(0, notOpened.encode(pcm, 640, coded));
		assertLogged("ERROR,G7221 using unitialized codec on encode");

		assertEquals(0, opened(0).encode(pcm, 640, coded));
		assertLogged("ERROR,G7221 using encoder on decoder codec");
		assertEquals(0, opened(1).decode(coded, 60, pcm));
		assertLogged("ERROR,G7221 using decoder on encoder codec");
		// A PCM length of 100 instead of 640 is refused with a zero result.
		assertEquals(0, opened(1).encode(pcm, 100, coded));
		assertLogged("ERROR,invalid pcm to G7221 packet length 100");
	}

	@Test
	public void nineCodecsOpenAtOnceAndATenthWaitsForAFreeHandle()
	{
		byte[] pcm = new byte[640], coded = new byte[100];
		G7221Codec[] open = new G7221Codec[9];
		// Nine opens succeed and a tenth is refused, so closing open[0] must free its handle for
		// the tenth to reuse.
		for (int i = 0; i < 9; i++) open[i] = opened(1);
		G7221Codec tenth = new G7221Codec(session);
		assertFalse(tenth.open(1, 24000, 16000));
		assertTrue(open[0].close());
		assertTrue(tenth.open(1, 24000, 16000));
		// closing one codec leaves the others working
		assertTrue(tenth.close());
		for (int i = 1; i < 9; i++) assertEquals(60, open[i].encode(pcm, 640, coded));
	}

	@Test
	public void closeGivesTrueOnceThenFalse()
	{
		G7221Codec codec = opened(1);
		assertTrue(codec.close());
		// A second close on the same codec returns false.
		assertFalse(codec.close());
	}
}
