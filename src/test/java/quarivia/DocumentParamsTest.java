/*
 * Hosts the applet the way a browser does, through a stub whose document URL carries a query. It
 * checks that init takes the query's pairs as settings over those in wpcfg.ini and skips pairs
 * that are empty or have no '='.
 */
package quarivia;

import static org.junit.Assert.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** J4: the parameters of the page that hosts the applet, as a browser hands them in. */
public class DocumentParamsTest extends PhoneTestBase
{
	@Test
	public void queryPairsBecomeSettingsAndEmptyOrBarePairsAreSkipped() throws Exception
	{
		write("wpcfg.ini", "serveraddress=file.example\r\ndisplayname=File Name\r\ncallto=100\r\n");
		QuariVia phone = new QuariVia();
		phone.setStub(new AppletStub()
		{
			public boolean isActive() { return true; }
			public URL getDocumentBase()
			{
				// "displayname=" is empty and "callto" has no '=', so both are skipped; %20
				// decodes to a space.
				try { return new URL("http://localhost/phone.html?serveraddress=doc.example&username=42&displayname=&callto&password=a%20b"); }
				catch (Exception e) { return null; }
			}
			public URL getCodeBase() { return getDocumentBase(); }
			public String getParameter(String name) { return null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		SwingUtilities.invokeAndWait(phone::init);
		assertEquals("doc.example", phone.GetFieldServer());
		assertEquals("42", phone.GetFieldUsername());
		assertEquals("a b", phone.GetFieldPwd());
		// Both keep the file's values because their query pairs were skipped.
		assertEquals("File Name", phone.GetFieldDisplayname());
		assertEquals("100", phone.GetFieldCallto());
		phone.destroy();
	}
}
