/*
 * Manages one G7221 encoder or decoder on a G7221 instance shared through PhoneCore, identified by
 * a small handle number. open has to succeed before anything else works: it creates and
 * initializes the shared instance under session.g7221Lock on first use, claims a free handle from
 * a table shared by all instances, and passes it to G7221Init. encode and decode check state and
 * direction, pass the buffers to the static G7221 calls and range-check the lengths those calls
 * return. close destroys the handle and gives it back to the table.
 */
package quarivia;

public class G7221Codec {
	/**
	 * Holds isencoder from the last successful open and is -1 before then; encode needs 1 or more,
	 * while decode refuses only exactly 1.
	 */
	int direction = -1;
	PhoneCore  session = null;

	/**
	 * Last handle number given out, shared by every instance; each search for a handle starts just
	 * after it.
	 */
	static int sequence = 0;
	/** the handles that open codecs hold, by number */
	static boolean[] handlesInUse = new boolean[10];
	/**
	 * 0 means no handle is held; handles run 1..9, so slot 0 of handlesInUse is never used.
	 */
	int codecHandle = 0;
	int state = 0;  // 0 - closed, 1 - open, 2 - open in progress
	
	public G7221Codec(PhoneCore s)
	{
		session = s;
	}

	/**
	 * Opens the codec, creating the shared G7221 instance on first use.
	 * @param isencoder
	 * @param bitrate
	 * @param samplerate
	 * @return true if codec was opened correctly
	 */
	synchronized public boolean open(int isencoder, int bitrate, int samplerate)
	{
		try {
			// A failed open leaves state at 2, not 0, so encode, decode and close keep refusing
			// this codec until an open succeeds.
			state = 2;
			synchronized(session.g7221Lock) {
				if (session.g7221 == null) {
					//initialize global codec
					if (session.logLevel >= 5) session.log(5, "EVENT,G7221Codec create global instance");				
					session.g7221 = new G7221(session);
					if (session.g7221.init()) {
						if (session.logLevel >= 5) session.log(5, "EVENT,G7221Codec global instance initialized " + PhoneCore.intToStr(G7221.ginitok));
					}
					else {
						if (session.logLevel >= 5) session.log(5, "EVENT,G7221Codec global instance initialization failed " + PhoneCore.intToStr(G7221.ginitok));						
					}
				}
			}
			// The shared instance is stored before init runs, so after a failed init later opens
			// skip creating it and fail here on the static ginitok flag.
			if (G7221.ginitok != 1) {
				if (session.logLevel >= 5) session.log(5, "EVENT,G7221Codec global instance init failed " + PhoneCore.intToStr(G7221.ginitok));
				return false;
			}

			// The handle counter is static and shared by all instances. It cycles 1..9 and skips
			// the handles that open codecs hold; 0, when all are held, opens nothing. Opening an
			// open codec again gives its handle back first.
			synchronized (G7221Codec.class) {
				if (codecHandle > 0) handlesInUse[codecHandle] = false;
				codecHandle = 0;
				// Nine tries reach each of 1..9 once; for example, with sequence 8 and handles 9
				// and 1 held, the tries land on 9, then wrap to 1, then take 2.
				for (int i = 0; i < 9 && codecHandle == 0; i++) {
					sequence++;
					if (sequence >= 10) sequence = 1;
					if (!handlesInUse[sequence]) codecHandle = sequence;
				}
				if (codecHandle > 0) handlesInUse[codecHandle] = true;
			}

			if (session.logLevel >= 5) session.log(5, "EVENT,G7221Codec init: isencoder: " + PhoneCore.intToStr(isencoder) + ", bitrate: " + PhoneCore.intToStr(bitrate) + ", samplerate: " + PhoneCore.intToStr(samplerate));
			// Without a handle the init call is skipped, op stays 0 and the failure path releases
			// nothing.
			int op = codecHandle > 0 ? G7221.G7221Init(codecHandle, isencoder, bitrate, samplerate) : 0;
			if (op > 0) {
				if (session.logLevel >= 3) session.log(3, "EVENT,G7221Codec initialized ok. isencoder: " + PhoneCore.intToStr(isencoder) + ", bitrate: " + PhoneCore.intToStr(bitrate) + ", samplerate: " + PhoneCore.intToStr(samplerate));
				direction = isencoder;
				state = 1;
				return true;
			}
			session.log(2, "ERROR,G7221Codec init failed");
		} catch (Throwable e) {
			session.logException(3, "G7221Codec", e);
		}
		// a codec that did not open holds no handle
		synchronized (G7221Codec.class) { if (codecHandle > 0) handlesInUse[codecHandle] = false; }
		codecHandle = 0;
		return false;
	}
	
	synchronized public boolean close()
	{
		try {
			if (state != 1) return false;
			state = 0;
			
			if (G7221.ginitok != 1) return false;
			try {
				// The finally block gives the handle back even when destroy returns 0 or throws;
				// the outer catch swallows the exception and close returns false.
				if (G7221.G7221Destroy(codecHandle) > 0) {
					return true;
				}
			} finally {
				synchronized (G7221Codec.class) { handlesInUse[codecHandle] = false; }
				codecHandle = 0;
			}
		}
		catch (Throwable e) {
		}
		return false;	
	}
	
	public int encode(byte[] data, int srclen, byte[] result)
	{
		try {
			if (state != 1) {
				if (session.logLevel >= 3) session.log(3, "ERROR,G7221 using unitialized codec on encode");
				return 0;
			}
			if (direction < 1) {
				if (session.logLevel >= 3) session.log(3, "ERROR,G7221 using encoder on decoder codec");
				return 0;
			}	
			// 0 is the only failure value for callers: PCM input must be 320..9000 bytes, and the
			// encoded length must come back as 32..9000.
			if (srclen < 320 || srclen > 9000) {
				if (session.logLevel >= 3) session.log(3, "ERROR,invalid pcm to G7221 packet length " + PhoneCore.intToStr(srclen));
				return 0;
			}
			int resultlen = G7221.G7221Encode(codecHandle, data, srclen, result);
			if (resultlen >= 32 && resultlen <= 9000) {
				return resultlen;
			}
			// The null check only decides whether the log line can include the buffer length.
			if (result != null) {
				if (session.logLevel >= 3) session.log(3, "ERROR,invalid pcm to G7221 packet length2 " + PhoneCore.intToStr(resultlen) + " " + PhoneCore.intToStr(result.length));
			}
			else {
				if (session.logLevel >= 3) session.log(3, "ERROR,invalid pcm to G7221 packet length2 " + PhoneCore.intToStr(resultlen));				
			}
		} catch (Throwable e) {
			session.logException(3, "g7221encode", e);
		}
		return 0;
	}
	
	public int decode(byte[] data, int srclen, byte[] result)
	{
		try {
			if (state != 1) {
				if (session.logLevel >= 3) session.log(3, "ERROR,G7221 using unitialized codec on decode");
				return 0;
			}
			if (direction == 1) {
				if (session.logLevel >= 3) session.log(3, "ERROR,G7221 using decoder on encoder codec");
				return 0;
			}	
			// Encoded input must be 32..3000 bytes and the decoded PCM length 320..9000, which
			// mirrors the ranges in encode.
			if (srclen < 32 || srclen > 3000) {
				if (session.logLevel >= 3) session.log(3, "ERROR,invalid G7221 to pcm packet length " + PhoneCore.intToStr(srclen));
				return 0;
			}
			int resultlen = G7221.G7221Decode(codecHandle, data, srclen, result);
			if (resultlen >= 320 && resultlen <= 9000) {
				return resultlen;
			}
			if (result != null) {
				if (session.logLevel >= 3) session.log(3, "ERROR,invalid G7221 to pcm packet length 2 " + PhoneCore.intToStr(resultlen) + " " + PhoneCore.intToStr(result.length));
			}
			else {
				if (session.logLevel >= 3) session.log(3, "ERROR,invalid G7221 to pcm packet length 2 " + PhoneCore.intToStr(resultlen));				
			}
		} catch (Throwable e) {
			session.logException(3, "g7221decode", e);
		}
		return 0;		
	}
}
