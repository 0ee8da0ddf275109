package quarivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Test;

/** J11: the connectivity check that the program starts when networkchecks is on. */
public class InetCheckTest extends PhoneTestBase
{
	@Test
	public void checkSeesFailureAndRecoveryAndEndsOnClose() throws Exception
	{
		ServerSocket listener = new ServerSocket(0);
		int port = listener.getLocalPort();
		QuariVia phone = start("serveraddress=a.example\r\n", "networkchecks=1", "networkchecksdomain=127.0.0.1:" + port);
		PhoneCore core = phone.common;
		assertTrue(core.inetCheck.isAlive());

		assertEquals(1, core.checkConnection(false, true));
		assertEquals("Network connection ok", phone.label5.getText());
		listener.close();
		assertEquals(2, core.checkConnection(false, true));
		assertTrue(phone.label5.getText().startsWith("Network connection failed"));
		assertTrue(core.lastFailTime > 0);
		listener = new ServerSocket(port);
		assertEquals(1, core.checkConnection(false, true));
		assertEquals("Network connection ok", phone.label5.getText());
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
