package quarivia;

/**
 * Stand-in for the native G.722.1 codec library, which no package registry serves. It keeps the
 * library's calls and frame sizes (20 ms frames, bitrate/400 encoded bytes per frame) with a
 * plain lossy mapping: each encoded byte holds the mean level of a run of 16-bit little endian
 * samples, and decoding spreads it back over the run, so the decoded PCM follows the input.
 */
public class G7221
{
	static int ginitok = 0;
	static final int MAXHANDLES = 10;
	static int[] bitrates = new int[MAXHANDLES];
	static int[] samplerates = new int[MAXHANDLES];
	static int[] encoders = new int[MAXHANDLES];

	PhoneCore session = null;

	public G7221(PhoneCore session)
	{
		this.session = session;
	}

	public boolean init()
	{
		ginitok = 1;
		return true;
	}

	public static synchronized int G7221Init(int handle, int isencoder, int bitrate, int samplerate)
	{
		if (handle < 1 || handle >= MAXHANDLES) return -1;
		if (samplerate != 16000 && samplerate != 32000) return -2;
		if (bitrate < 16000 || bitrate > 48000 || bitrate % 400 != 0) return -3;
		bitrates[handle] = bitrate;
		samplerates[handle] = samplerate;
		encoders[handle] = isencoder;
		return 1;
	}

	public static synchronized int G7221Destroy(int handle)
	{
		if (handle < 1 || handle >= MAXHANDLES || bitrates[handle] == 0) return -1;
		bitrates[handle] = 0;
		return 1;
	}

	/** PCM bytes in one 20 ms frame */
	static int pcmFrame(int handle) { return samplerates[handle] / 50 * 2; }

	/** encoded bytes in one 20 ms frame */
	static int codedFrame(int handle) { return bitrates[handle] / 400; }

	public static synchronized int G7221Encode(int handle, byte[] pcm, int len, byte[] out)
	{
		if (handle < 1 || handle >= MAXHANDLES || bitrates[handle] == 0 || encoders[handle] < 1) return -1;
		int frames = len / pcmFrame(handle);
		int samples = pcmFrame(handle) / 2;
		int coded = codedFrame(handle);
		if (out == null || out.length < frames * coded) return -2;
		for (int f = 0; f < frames; f++)
		{
			for (int i = 0; i < coded; i++)
			{
				int from = i * samples / coded, to = (i + 1) * samples / coded;
				long sum = 0;
				for (int s = from; s < to; s++)
				{
					int p = (f * samples + s) * 2;
					sum += (short) ((pcm[p] & 0xff) | (pcm[p + 1] << 8));
				}
				out[f * coded + i] = (byte) Math.min(127, (sum / Math.max(1, to - from) + 128) >> 8);
			}
		}
		return frames * coded;
	}

	public static synchronized int G7221Decode(int handle, byte[] data, int len, byte[] out)
	{
		if (handle < 1 || handle >= MAXHANDLES || bitrates[handle] == 0 || encoders[handle] > 0) return -1;
		int coded = codedFrame(handle);
		int frames = len / coded;
		int samples = pcmFrame(handle) / 2;
		if (out == null || out.length < frames * pcmFrame(handle)) return -2;
		for (int f = 0; f < frames; f++)
		{
			for (int s = 0; s < samples; s++)
			{
				int v = data[f * coded + s * coded / samples] << 8;
				int p = (f * samples + s) * 2;
				out[p] = (byte) v;
				out[p + 1] = (byte) (v >> 8);
			}
		}
		return frames * pcmFrame(handle);
	}
}
