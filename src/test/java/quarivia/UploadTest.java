/*
 * Runs HttpUploadThread against a local HTTP server that records the path, headers and body of
 * each request. The server answers with the status held in answer, or closes with no answer when
 * answer is 0. The phone starts with loglevel 5 and a voicerecupload URL on that server.
 * System.out is captured, so upload can read back the last EVENT,notification line. The tests
 * cover the multipart body, token replacement in the URL and the name, the retry list in
 * pendingUploads, deletion after success, and chunked versus fixed-length bodies.
 */
package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

/** Uploading a file over HTTP to a local server; notifications are read from the phone's log. */
public class UploadTest extends PhoneTestBase
{
	/**
	 * The bytes include 0, 0xff, CR and LF, so the body check fails if the data is not passed
	 * through byte for byte.
	 */
	static final byte[] DATA = { 'R', 'I', 'F', 'F', 0, (byte) 0xff, 13, 10, 'x' };
	HttpServer server;
	String base;
	/**
	 * This is the status the server sends; tests change it before an upload to simulate failures.
	 */
	int answer = 200;
	String path;
	Headers headers;
	byte[] body;
	QuariVia phone;
	PrintStream stdout = System.out;
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void startServer() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler keeps the path, headers and body of the latest request for the test to check
		// afterwards.
		server.createContext("/", x ->
		{
			path = x.getRequestURI().toString();
			headers = x.getRequestHeaders();
			body = x.getRequestBody().readAllBytes();
			// 0: the connection closes with no answer
			if (answer > 0) x.sendResponseHeaders(answer, -1);
			x.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void stopServer()
	{
		System.setOut(stdout);
		server.stop(0);
		// Destroying the phone here also stops it when a test fails; a test that destroys its
		// phone itself sets the field to null first.
		if (phone != null) phone.destroy();
	}

	/** starts the phone from a config file whose voicerecupload points at the local server */
	PhoneCore startPhone(String uploadPath, String more) throws Exception
	{
		phone = start("serveraddress=sip.example.test:5060\r\nloglevel=5\r\nvoicerecupload=" + base + uploadPath + "\r\n" + more);
		return phone.common;
	}

	File recording() throws Exception
	{
		File f = new File(dir, "rec.wav");
		Files.write(f.toPath(), DATA);
		return f;
	}

	/** runs the upload and returns the last notification the log shows */
	String upload(HttpUploadThread upload) throws Exception
	{
		upload.start();
		upload.join();
		String log = out.toString("UTF-8");
		// 19 is the length of "EVENT,notification ", so the substring starts right after that
		// prefix of the last such line; the note ends at the next line separator.
		String note = log.substring(log.lastIndexOf("EVENT,notification ") + 19);
		return note.substring(0, note.indexOf(System.lineSeparator()));
	}

	@Test
	public void recordingIsPostedAsMultipartWithItsNameAndHeaders() throws Exception
	{
		PhoneCore engine = startPhone("", "");
		String note = upload(new HttpUploadThread(base + "/up/FILENAME", recording().getPath(), "rec_DATE.wav", engine));
		// DATE in the name becomes today's date as eight digits (yyyyMMdd), and FILENAME in the
		// URL becomes that finished name.
		String name = "rec_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".wav";
		assertEquals("/up/" + name, path);
		assertEquals(name, headers.getFirst("X-filename"));
		// X-server carries the server address without its :5060 port.
		assertEquals("sip.example.test", headers.getFirst("X-server"));
		String part = "name=\"file\"; filename=\"" + name + "\"\r\nContent-Type: audio/x-wav\r\n"
			+ "Content-Transfer-Encoding: binary\r\n\r\n" + new String(DATA, "ISO-8859-1") + "\r\n--";
		assertTrue(new String(body, "ISO-8859-1").contains(part));
		// DATA.length is 9, so the note ends with the resolved URL, "uploaded 9 bytes" and AUTO.
		assertEquals("VREC,-1,3,3," + base + "/up/" + name + ",uploaded " + DATA.length + " bytes,AUTO", note);
	}

	@Test
	public void tokensInTheUrlAndTheNameAreReplaced() throws Exception
	{
		PhoneCore engine = startPhone("/up/SERVER/CALLID/USER-CALLER-CALLED/DATETIME/THEFILE?x=1", "");
		// The regex below shows the mapping: c7 fills CALLID, alice fills USER, 100 fills CALLER
		// and 200 fills CALLED.
		upload(new HttpUploadThread(recording().getPath(), "DATE_TIME.wav", engine, 3, "c7", "alice", "100", "200"));
		// DATETIME in the path and DATE_TIME in the name both become eight date digits, an
		// underscore and six time digits; the query ?x=1 is kept.
		assertTrue(path, path.matches("/up/sip\\.example\\.test/c7/alice-100-200/\\d{8}_\\d{6}/\\d{8}_\\d{6}\\.wav\\?x=1"));
		assertTrue(headers.getFirst("X-filename").matches("\\d{8}_\\d{6}\\.wav"));
	}

	@Test
	public void failedUploadsKeepTheFileOnceOnTheRetryListForTheNextStart() throws Exception
	{
		answer = 500;
		PhoneCore engine = startPhone("/up/FILENAME", "uploadretry=1\r\n");
		File rec = recording();
		String note = upload(new HttpUploadThread(rec.getPath(), "rec.wav", engine, 2, false));
		assertEquals("VREC,-1,4,3," + base + "/up/rec.wav,server response code 500,AUTO", note);
		assertTrue(rec.exists());
		// pendingUploads is a flat list of name and path pairs, each item followed by a comma.
		assertEquals("rec.wav," + rec.getPath() + ",", engine.pendingUploads);

		// no answer after the body fails too; a name with tokens is listed once, as given
		answer = 0;
		note = upload(new HttpUploadThread(rec.getPath(), "rec_DATE.wav", engine, 2, false));
		assertTrue(note, note.startsWith("VREC,-1,4,3,,upload error7 "));
		assertTrue(rec.exists());
		// The second failure adds its own pair after the first, with the name left unexpanded as
		// rec_DATE.wav.
		assertEquals("rec.wav," + rec.getPath() + ",rec_DATE.wav," + rec.getPath() + ",", engine.pendingUploads);
		phone.destroy();
		phone = null;
		// A new PhoneCore reads the same list back after destroy, so the list carries over to the
		// next start.
		assertEquals(engine.pendingUploads, new PhoneCore().pendingUploads);
	}

	@Test
	public void defaultUrlUploadInMode2DeletesTheFileAndListEntryAfterSuccess() throws Exception
	{
		PhoneCore engine = startPhone("/up/FILENAME", "uploadretry=1\r\n");
		String other = new File(dir, "myrec.wav").getPath();
		// This thread is only constructed and never started, yet its pair still appears on the
		// list; that pair must remain after the other upload succeeds.
		new HttpUploadThread(other, "myrec.wav", engine, 2, false);
		File rec = recording();
		upload(new HttpUploadThread(rec.getPath(), "rec.wav", engine, 2, false));
		// With no URL argument, the voicerecupload setting supplies the URL.
		assertEquals("/up/rec.wav", path);
		assertFalse(rec.exists());
		// the other upload's entry stays whole
		assertEquals("myrec.wav," + other + ",", engine.pendingUploads);
	}

	@Test
	public void uploadModesStreamTheBodyChunkedOrWithItsWholeLength() throws Exception
	{
		PhoneCore engine = startPhone("/up/FILENAME", "");
		// httpUploadMode 4 sends the body chunked; mode 2 sends a Content-length equal to the body
		// the server received.
		engine.httpUploadMode = 4;
		upload(new HttpUploadThread(recording().getPath(), "rec.wav", engine, 3, false));
		assertEquals("chunked", headers.getFirst("Transfer-encoding"));
		engine.httpUploadMode = 2;
		upload(new HttpUploadThread(recording().getPath(), "rec.wav", engine, 3, false));
		assertEquals(String.valueOf(body.length), headers.getFirst("Content-length"));
		assertTrue(new String(body, "ISO-8859-1").endsWith("--\r\n"));
	}

	@Test
	public void noServerListeningGivesTheErrorNotification() throws Exception
	{
		PhoneCore engine = startPhone("", "");
		// With the server stopped, nothing listens on the port, so the upload fails and the note
		// keeps the unexpanded FILENAME token in its URL.
		server.stop(0);
		String note = upload(new HttpUploadThread(base + "/up/FILENAME", recording().getPath(), "rec.wav", engine));
		assertTrue(note, note.startsWith("VREC,-1,4,3," + base + "/up/FILENAME,upload error7 "));
	}
}
