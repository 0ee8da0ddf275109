package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

/** J11: the connectivity check that the program starts when networkchecks is on. */
public class InetCheckTest extends PhoneTestBase
{
	/** waits up to 12 s for the status text that the check thread sets */
	static String statusAfter(QuariVia phone, String prefix) throws Exception
	{
		for (int i = 0; i < 60 && !phone.label5.getText().startsWith(prefix); i++) Thread.sleep(200);
		return phone.label5.getText();
	}

	@Test
	public void theCheckThreadSeesFailureAndRecoveryOnANetworkChangeAndEndsOnClose() throws Exception
	{
		ServerSocket listener = new ServerSocket(0);
		int port = listener.getLocalPort();
		QuariVia phone = start("serveraddress=a.example\r\n", "networkchecks=1", "networkchecksdomain=127.0.0.1:" + port);
		PhoneCore core = phone.common;
		// its first check comes about 3 s after the start
		assertEquals("Network connection ok", statusAfter(phone, "Network connection ok"));
		listener.close();
		// a new local address, seen on a wake-up, makes it check again at once
		core.lastLocalAddress = "192.0.2.1";
		core.wakeUp = true;
		assertEquals("Network connection failed (127.0.0.1:" + port + ")", statusAfter(phone, "Network connection failed"));
		// after a failure the next check waits 8 s; then another change finds the target back
		listener = new ServerSocket(port);
		core.lastLocalAddress = "192.0.2.2";
		assertEquals("Network connection ok", statusAfter(phone, "Network connection ok"));
		listener.close();

		phone.destroy();
		core.inetCheck.join(2000);
		assertFalse(core.inetCheck.isAlive());
	}

	@Test
	public void canCheckRules() throws Exception
	{
		QuariVia phone = start("serveraddress=a.example\r\n", "networkchecks=1", "networkchecksdomain=127.0.0.1:9");
		InetCheckThread check = new InetCheckThread(phone.common);
		assertTrue(check.canCheck());
		// no new check within 8 s of a failure in state 2
		check.connState = 2;
		phone.common.lastFailTime = PhoneCore.now() - 1000;
		assertFalse(check.canCheck());
		phone.common.lastFailTime = PhoneCore.now() - 9000;
		assertTrue(check.canCheck());
		phone.common.networkChecks = 0;
		assertFalse(check.canCheck());
		phone.destroy();
	}
}
