/*
 * Holds the phone's Swing widgets and the state that the rest of the program reads and writes
 * through them. init hands the applet to ConfigLoader, then starts the local API server and the
 * connectivity check thread when their settings are above zero. start and stop run and pause the
 * main timer, whose ticks call QuariviaTick to carry out a pending settings save, and destroy
 * stops the timer before shutting down the core. The Set/Get field pairs move values between the
 * settings and the login fields, while getParameter and parseDOCParams bring in values from a
 * hosting page.
 */
package quarivia;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.net.URLDecoder;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * The phone's applet: its widgets, the field accessors the config loader uses, and the main timer.
 * Started by quarivia.main in a window, or hosted by a browser.
 */
public class QuariVia extends JApplet
{
	/**
	 * Shared core; it stays null until assigned, which is why PutToDebugLog and QuariviaTick check
	 * it before use.
	 */
	PhoneCore common = null;
	/**
	 * True when quarivia.start runs the phone in its own window; getParameter then skips the
	 * lookup in the host page.
	 */
	boolean isStandalone = false;
	/**
	 * The start arguments joined with CRLF, with one CRLF before the first and one after the last,
	 * or empty when there were none.
	 */
	String commandline = "";
	int modulestatus = 0;
	Locale deflocale = null;
	int[] blinkinglines = null;
	Thread mainthread = null;
	/**
	 * Null until created; start only restarts it when it exists and is stopped, and destroy stops
	 * it through stop.
	 */
	Timer maintimer = null;
	int runtimerdone = 0;
	boolean wpthreadrunning = false;
	/**
	 * A non-zero value asks the next tick for a settings save; QuariviaTick resets it to zero
	 * together with the config store's own flag.
	 */
	long asynccfgsave = 0;
	/**
	 * Made lazily by ShowLogWindow and reused on later calls.
	 */
	LogFrame logframe = null;
	int generatedhkeys = 0;
	int sipstackstartfrom = 0;
	/**
	 * Set by LoadSettings from cfgfileversion, or 0 when that key is absent.
	 */
	int loadedcfgfileversion = 0;

	boolean auto_call = false;
	int auto_register = 0;
	boolean auto_capabilityrequest = false;
	boolean auto_natkeepalive = false;
	boolean iscompact = false;
	boolean hascalltosetting = false;
	boolean wrongserveraddress = false;
	String cfgproxyaddress = "";
	String usr_proxydomainandport = "";
	String origproxyaddress = "";
	/**
	 * Holds the text last passed to SetFieldServer, untrimmed, so text typed into field_server
	 * itself does not reach it.
	 */
	String serverdomainandport = "";

	String color_background = "";
	String color_label_background = "";
	String color_label_foreground = "";
	String color_edit_background = "";
	String color_edit_foreground = "";
	String color_buton_background = "";
	String color_buton_foreground = "";
	String color_other_foreground = "";
	Color deftextcolor = Color.black;
	boolean usestatuscolors = true;

	JLabel label1 = new JLabel("Password");
	JLabel label2 = new JLabel("Username");
	JLabel label3 = new JLabel("Call to");
	JLabel label4 = new JLabel("Server");
	JLabel label5 = new JLabel("Ready");
	JLabel label7 = new JLabel("");
	JLabel jLabel1 = new JLabel("Auth username");
	JLabel jLabel2 = new JLabel("Speaker");
	JLabel jLabel3 = new JLabel("Microphone");
	JLabel jLabel4 = new JLabel("Display name");
	JLabel jLabel1xx = new JLabel("");
	JTextField field_server = new JTextField(20);
	JTextField field_username = new JTextField(20);
	JPasswordField field_password = new JPasswordField(20);
	JTextField field_authusername = new JTextField(20);
	JTextField field_displayname = new JTextField(20);
	JTextField field_callto = new JTextField(20);
	JCheckBox jCheckBox1 = new JCheckBox("Save settings");
	JButton button1 = new JButton("Call");
	JButton button2 = new JButton("Hang up");
	JButton button3 = new JButton("Send");
	JButton button4 = new JButton("Clear");
	JButton button5 = new JButton("Close chat");
	JButton jButton1 = new JButton("1");
	JButton jButton2 = new JButton("2");
	JButton jButton3 = new JButton("3");
	JButton jButton4 = new JButton("4");
	JButton jButton5 = new JButton("5");
	JButton jButton6 = new JButton("6");
	JButton jButton7 = new JButton("7");
	JButton jButton8 = new JButton("8");
	JButton jButton9 = new JButton("9");
	JButton jButton10 = new JButton("*");
	JButton jButton11 = new JButton("0");
	JButton jButton12 = new JButton("#");
	JButton jButton13 = new JButton("Chat");
	JButton jButton14 = new JButton("Account");
	JButton jButton15 = new JButton("Messages");
	JButton jButton16 = new JButton("Logs");
	JButton jButton17 = new JButton("Transfer");
	JButton jButton18 = new JButton("Hold");
	JButton jButton19 = new JButton("Mute");
	JButton jButton20 = new JButton("Conference");
	JButton jButton21 = new JButton("Redial");
	JButton jButton22 = new JButton("Record");
	JButton jButton23 = new JButton("Audio");
	JButton jButton24 = new JButton("Contacts");
	JButton jButton25 = new JButton("History");
	JButton jButton26 = new JButton("");
	JButton jButton27 = new JButton("");
	JButton jButton28 = new JButton("");
	JButton jButton29 = new JButton("Debug");
	JButton jButton30 = new JButton("Video");
	JButton jButton31 = new JButton("Screen");
	/**
	 * Speaker volume, 0 to 100, starting at 50; LoadVolumeSettings(true) sets it.
	 */
	JSlider jSlider1 = new JSlider(0, 100, 50);
	/**
	 * Microphone volume, set by LoadVolumeSettings(false).
	 */
	JSlider jSlider2 = new JSlider(0, 100, 50);
	/**
	 * The two vertical sliders sit in the volume grid beside jButton26 and jButton27, which take
	 * the label column.
	 */
	JSlider jSlider3 = new JSlider(JSlider.VERTICAL, 0, 100, 50);
	JSlider jSlider4 = new JSlider(JSlider.VERTICAL, 0, 100, 50);
	JTextArea jTextArea1 = new JTextArea(4, 30);
	/**
	 * Wraps the chat text area so that its four rows can scroll.
	 */
	JScrollPane jScrollPane1 = new JScrollPane(jTextArea1);

	public QuariVia()
	{
	}

	public void init()
	{
		try
		{
			// The checks below read wpapiListenPort and networkChecks from common, so they must
			// run after the loader.
			new ConfigLoader(this, common).onInit();
			// the local API server and the connectivity check run once init has finished
			if (common.wpapiListenPort > 0)
			{
				common.apiServer = new SimpleTcpServer(common, common.config);
				common.apiServer.listen(common.wpapiListenPort);
			}
			if (common.networkChecks > 0)
			{
				common.inetCheck = new InetCheckThread(common);
				common.inetCheck.start();
			}
		}
		catch (Throwable e)
		{
			// Any failure ends init here and is only logged; if it comes from the loader, the API
			// server and the check thread are not started.
			PutToDebugLog(1, "ERROR,init " + e);
		}
	}

	public void start()
	{
		// Guarded so that a start before the timer exists, or a second start, does nothing.
		if (maintimer != null && !maintimer.isRunning()) maintimer.start();
	}

	public void stop()
	{
		if (maintimer != null) maintimer.stop();
	}

	public void destroy()
	{
		// Stopping the timer first keeps further ticks from saving settings while the core shuts
		// down.
		stop();
		// shutdown also disposes the log window, which loadConfig registers with addWindow
		if (common != null) common.shutdown();
	}

	/** the main timer's work: carries out a save that was asked for */
	public void QuariviaTick()
	{
		try
		{
			if (common == null) return;
			// A save is pending when either this applet's flag or the config store's flag is set,
			// as Provisioner does after applying a fetched file. With autoCfgSave at 0, both flags
			// stay set and no save happens.
			if ((asynccfgsave > 0 || common.config.asynccfgsave > 0) && common.autoCfgSave > 0)
			{
				// Both flags are cleared before saving, so a save that throws is not retried on
				// later ticks until something sets a flag again.
				asynccfgsave = 0;
				common.config.asynccfgsave = 0;
				common.saveConfig(false, true, 2);
			}
		}
		catch (Throwable e)
		{
			PutToDebugLog(2, "ERROR,tick " + e);
		}
	}

	public void PutToDebugLog(int level, String msg)
	{
		// Before the core exists, only level 0 and 1 messages reach standard output; the rest are
		// dropped.
		if (common != null) common.log(level, msg);
		else if (level <= 1) System.out.println(msg);
	}

	/** lays out the widgets: login fields, dial pad, buttons, volume sliders, status and chat */
	public void jbInit()
	{
		JPanel fields = new JPanel(new GridBagLayout());
		// Fourteen items make seven rows; the blank label keeps the checkbox in the widget column.
		addPairs(fields, new Component[] { label4, field_server, label2, field_username, label1, field_password, jLabel1, field_authusername, jLabel4, field_displayname, label3, field_callto, new JLabel(""), jCheckBox1 });
		JPanel dial = new JPanel(new GridLayout(4, 3, 4, 4));
		// Row-major in the 4x3 grid: 1 2 3, 4 5 6, 7 8 9, * 0 #.
		JButton[] keys = { jButton1, jButton2, jButton3, jButton4, jButton5, jButton6, jButton7, jButton8, jButton9, jButton10, jButton11, jButton12 };
		for (JButton b : keys) dial.add(b);
		// jButton26 and jButton27 are left out of this row because they serve as slider labels in
		// the volume panel; button3 to button5 go under the chat area.
		JPanel buttons = new JPanel(new ButtonRowLayout(getContentPane()));
		JButton[] more = { button1, button2, jButton13, jButton14, jButton15, jButton16, jButton17, jButton18, jButton19, jButton20, jButton21, jButton22, jButton23, jButton24, jButton25, jButton28, jButton29, jButton30, jButton31 };
		for (JButton b : more) buttons.add(b);
		JPanel volume = new JPanel(new GridBagLayout());
		addPairs(volume, new Component[] { jLabel2, jSlider1, jLabel3, jSlider2, jButton26, jSlider3, jButton27, jSlider4 });
		JPanel status = new JPanel(new GridLayout(0, 1));
		status.add(label5);
		status.add(jLabel1xx);
		status.add(label7);
		JPanel chat = new JPanel(new BorderLayout());
		chat.add(jScrollPane1, BorderLayout.CENTER);
		JPanel chatButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		chatButtons.add(button3);
		chatButtons.add(button4);
		chatButtons.add(button5);
		chat.add(chatButtons, BorderLayout.SOUTH);
		JPanel main = new JPanel();
		main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		// chatButtons is nested inside chat but is made transparent here as well, so no panel
		// paints its own background over what lies behind the stack.
		JPanel[] parts = { fields, dial, buttons, volume, status, chat, chatButtons };
		for (JPanel p : parts) p.setOpaque(false);
		main.add(fields);
		main.add(dial);
		main.add(buttons);
		main.add(volume);
		main.add(status);
		main.add(chat);
		main.setOpaque(false);
		((JComponent) getContentPane()).setOpaque(false);
		getContentPane().setLayout(new BorderLayout());
		// NORTH keeps the stack at its preferred height at the top rather than stretching it over
		// the window.
		getContentPane().add(main, BorderLayout.NORTH);
		// Only the Logs button gets a listener here.
		jButton16.addActionListener(new LogButtonListener(this));
	}

	/** shows the log window, made as loadConfig makes it when there is none yet */
	public void ShowLogWindow()
	{
		try
		{
			if (logframe == null)
			{
				logframe = new LogFrame(common);
				logframe.setTitle(common.translate("Logs"));
				logframe.setSize(640, 480);
				// Registered with the core so that shutdown can dispose of it, as destroy relies
				// on.
				common.addWindow(logframe);
			}
			logframe.setVisible(true);
		}
		catch (Throwable e)
		{
			PutToDebugLog(2, "ERROR,log window " + e);
		}
	}

	/** label and widget pairs in two columns; hidden ones take no room */
	void addPairs(JPanel panel, Component[] pairs)
	{
		for (int i = 0; i < pairs.length; i++)
		{
			GridBagConstraints c = new GridBagConstraints();
			// Even indexes go in column 0 and odd ones in column 1, two per row, and weightx of 0
			// or 1 gives all spare width to the widget column. For index 5, field_password, that
			// is gridx 1, gridy 2, weightx 1. An odd-length array leaves its last item alone in
			// column 0.
			c.gridx = i % 2;
			c.gridy = i / 2;
			c.weightx = i % 2;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(2, 4, 2, 4);
			panel.add(pairs[i], c);
		}
	}

	public void TranslateGUI()
	{
		// The text now shown is the key that is looked up, so a second call would look up text
		// that is already translated; jButton26 to jButton28 and the status labels keep their
		// text.
		JButton[] texts = { button1, button2, button3, button4, button5, jButton13, jButton14, jButton15, jButton16, jButton17, jButton18, jButton19, jButton20, jButton21, jButton22, jButton23, jButton24, jButton25, jButton29, jButton30, jButton31 };
		for (JButton b : texts) b.setText(common.translate(b.getText()));
		JLabel[] labels = { label1, label2, label3, label4, jLabel1, jLabel2, jLabel3, jLabel4 };
		for (JLabel l : labels) l.setText(common.translate(l.getText()));
		jCheckBox1.setText(common.translate(jCheckBox1.getText()));
	}

	public void SetStatusText(String text)
	{
		label5.setText(text);
		PutToDebugLog(5, "EVENT,status: " + text);
	}

	public void SetFieldServer(String value, boolean log, int source)
	{
		field_server.setText(value);
		serverdomainandport = value;
		// source appears only in this log line.
		if (log) PutToDebugLog(5, "EVENT,server set to " + value + " (" + PhoneCore.intToStr(source) + ")");
	}

	public String GetFieldServer() { return field_server.getText().trim(); }
	public void SetFieldUsername(String value) { field_username.setText(value); }
	public String GetFieldUsername() { return field_username.getText().trim(); }
	public void SetFieldAuthusername(String value) { field_authusername.setText(value); }
	public String GetFieldAuthusername() { return field_authusername.getText().trim(); }
	public void SetFieldPwd(String value) { field_password.setText(value); }
	/**
	 * Copies the password characters into a String and trims it, like the other getters.
	 */
	public String GetFieldPwd() { return new String(field_password.getPassword()).trim(); }
	public void SetFieldDisplayname(String value) { field_displayname.setText(value); }
	public String GetFieldDisplayname() { return field_displayname.getText().trim(); }
	public void SetFieldCallto(String value, boolean log) { field_callto.setText(value); if (log) PutToDebugLog(5, "EVENT,callto set to " + value); }
	public String GetFieldCallto() { return field_callto.getText().trim(); }

	/** an applet parameter when hosted by a browser, else the setting; as a number */
	public int getParameter(String name, int def)
	{
		String v = null;
		try
		{
			// Standalone there is no host page, so only the setting is consulted; when hosted, an
			// exception from the applet lookup is swallowed and the setting is used instead.
			if (!isStandalone) v = getParameter(name);
		}
		catch (Throwable e) {}
		// The setting is read only when the host page gave nothing for the name.
		if (v == null && common != null) v = common.getRaw(name);
		return PhoneCore.toInt(v, def);
	}

	/** reads the key=value pairs of the document URL's query as settings of their own source */
	public void parseDOCParams(String params)
	{
		for (String pair : params.split("&"))
		{
			try
			{
				// pos < 1 skips a pair with no '=' and a pair that starts with '=', so both
				// "callto" and "=x" are dropped.
				int pos = pair.indexOf('=');
				if (pos < 1) continue;
				// URLDecoder turns %20 and '+' into spaces, so "password=a%20b" gives "a b"; a
				// malformed escape throws, and the catch skips only that pair.
				String key = URLDecoder.decode(pair.substring(0, pos), "UTF-8").trim();
				String value = URLDecoder.decode(pair.substring(pos + 1), "UTF-8").trim();
				// An empty key or value after trimming, as in "displayname=", sets nothing.
				if (key.length() < 1 || value.length() < 1) continue;
				// parametersChanged is raised only when setParameter returns true, and this loop
				// never clears it.
				if (common.setParameter(key, value, false, PhoneCore.SOURCE_DOCUMENT, false)) common.parametersChanged = true;
			}
			catch (Throwable e)
			{
				common.logException(3, "phone.docparam " + pair, e);
			}
		}
	}

	/**
	 * (Re)loads the stored settings from userdirectory and configfilename as now set, and notes
	 * the version of the file that was loaded, 0 when there was none.
	 */
	public void LoadSettings()
	{
		common.dropStored(false);
		common.loadStore();
		loadedcfgfileversion = common.getInt("cfgfileversion", 0);
	}

	public void LoadVolumeSettings(boolean speaker)
	{
		// The slider's current value is passed to loadVolume as the fallback.
		if (speaker) jSlider1.setValue(common.loadVolume(true, jSlider1.getValue()));
		else jSlider2.setValue(common.loadVolume(false, jSlider2.getValue()));
	}

	public void LogEnvironment()
	{
		PutToDebugLog(5, "EVENT,java " + PhoneCore.getSystemProperty("java.version") + " on " + PhoneCore.getSystemProperty("os.name") + " " + PhoneCore.getSystemProperty("os.arch") + ", folder " + PhoneCore.getSystemProperty("user.dir"));
	}

	/** counts the video settings given; -1 counts them all */
	public int ProcessCfgvideo(int line)
	{
		int count = 0;
		for (String key : common.settingValues.keySet())
		{
			if (key.startsWith(line < 0 ? "video_" : "video" + PhoneCore.intToStr(line) + "_")) count++;
		}
		return count;
	}

	/** no browser means no javascript bridge */
	public void InitJSObj()
	{
		// Only logs; nothing is created in either case.
		PutToDebugLog(5, "EVENT,javascript bridge " + (isStandalone ? "not available standalone" : "not available"));
	}

	/**
	 * These codec setters and the two API hooks only write a log line.
	 */
	public void SetCodec(String codec) { PutToDebugLog(5, "EVENT,codec " + codec); }
	public void SetPrefCodec(String codec) { PutToDebugLog(5, "EVENT,preferred codec " + codec); }
	public void SetVCodec(String codec) { PutToDebugLog(5, "EVENT,video codec " + codec); }
	public void SetPrefVCodec(String codec) { PutToDebugLog(5, "EVENT,preferred video codec " + codec); }
	public void API_SetAChange() { PutToDebugLog(3, "EVENT,API_SetAChange"); }
	public void API_SetBChange() { PutToDebugLog(3, "EVENT,API_SetBChange"); }
}
