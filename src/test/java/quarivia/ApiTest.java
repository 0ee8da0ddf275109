package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.Test;

/** J12: the local TCP API that the program starts on wpapilistenport. */
public class ApiTest extends PhoneTestBase
{
	@Test
	public void clientSetsParametersAndGetsNotifications() throws Exception
	{
		int port = freePort();
		QuariVia phone = start("serveraddress=a.example\r\nusername=100\r\n", "wpapilistenport=" + port, "displayname=DEF");
		Socket client = new Socket("127.0.0.1", port);
		client.setSoTimeout(5000);
		PrintWriter out = new PrintWriter(client.getOutputStream(), true);
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));

		out.print("API_SetParameter,username,alice\r\n\r\n");
		out.flush();
		assertEquals("OK,username", in.readLine());
		assertEquals("alice", phone.GetFieldUsername());
		assertEquals("alice", phone.common.apiParameter("username"));

		// a second request on the same connection is handled on its own
		out.print("API_SetParameter,callto,123\r\n\r\n");
		out.flush();
		assertEquals("OK,callto", in.readLine());
		assertEquals("123", phone.GetFieldCallto());

		// a malformed request gets an error and the server keeps serving
		out.print("hello\r\n\r\n");
		out.flush();
		assertEquals("ERROR,invalid request", in.readLine());
		out.print("API_SetParameter,,x\r\n\r\n");
		out.flush();
		assertEquals("ERROR,invalid request", in.readLine());
		// DEF on the command line locks the key: the value is not set, nor shown
		out.print("API_SetParameter,displayname,Bob\r\n\r\n");
		out.flush();
		assertEquals("ERROR,parameter displayname is locked", in.readLine());
		assertEquals("", phone.GetFieldDisplayname());

		phone.common.sendNotification("VREC,-1,3,3,test");
		assertEquals("VREC,-1,3,3,test", in.readLine());

		// when the client is done, the server closes its end too
		client.shutdownOutput();
		assertEquals(null, in.readLine());

		phone.destroy();
		client.close();
		phone.common.apiServer.join(3000);
		assertFalse(phone.common.apiServer.isAlive());
	}
}
