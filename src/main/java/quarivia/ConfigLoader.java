/*
 * Runs the start-up configuration of a QuariVia frame and its PhoneCore. onInit calls seven
 * private steps in a fixed order: read the sources (config files, command line, page URL), then
 * load logging, platform and network keys, then call and audio keys, then resolve the server and
 * user names, then apply license, tunneling and video options, then derive codec and audio
 * processing values and colors, and finally set up widgets and start the main timer. Each step
 * reads fields that earlier steps wrote, on the settings object and in many static PhoneCore
 * fields. So moving a step, or a read inside a step, changes which value wins. The frame is used
 * without null checks almost everywhere, while settings may start null and is then created in
 * initSettings.
 */
package quarivia;

import java.awt.Color;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * One instance configures one frame. Its guard flags make onInit a one-shot call, so building a
 * new ConfigLoader is the only way this code runs the whole sequence again.
 */
public class ConfigLoader
{

	/**
	 * Swing frame whose fields, text fields and buttons every step reads and writes. Apart from
	 * the check at the start of configureServer, no step tests it for null, so a null frame ends
	 * each step at its first use and is caught there.
	 */
	QuariVia frame=null;
	/**
	 * Shared core that holds the stored settings and most runtime fields. It may be null when
	 * constructed, in which case initSettings creates one, keeps it here and stores it in
	 * frame.common. Every later step depends on it.
	 */
	PhoneCore settings=null;
	
	/**
	 * Set once this object has added itself to settings.instanceCount, so one loader adds at most
	 * one to the count.
	 */
	boolean counted = false;
	
	/**
	 * Only stores the two references. No configuration work happens until onInit is called.
	 */
	public ConfigLoader(QuariVia frm, PhoneCore st)
	{
		frame=frm;
		settings=st;
	}

	
	/**
	 * Set by the first onInit call before any step runs, so later calls return at once and a step
	 * that failed is never retried by the same loader.
	 */
	boolean ready = false;
	
	
	/**
	 * Runs the init steps in order; a failing step is logged and the next one still runs.
	 */
	public void onInit()
	{
		try
		{
			// The guard is tested and set inside the same try, before any step, so a second call
			// made while the first is still running also returns here.
			if (ready) return;
			ready = true;
			// Marks init as in progress. It is set back to true near the end of onInit, whether or
			// not the steps in between threw.
			if (settings!=null) settings.initCompleted=false;
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn000", te); //$NON-NLS-1$
		}

		// Only a diagnostic. A main thread that already exists when init begins is logged at level
		// 3 and init goes on.
		if (frame!=null && frame.mainthread!=null) frame.PutToDebugLog(3,"EVENT, (warn) maint thread is not null on init a"); //$NON-NLS-1$
		
		try
		{
		// Must run first. It may create settings and it fills the stored settings from files, the
		// command line and URL parameters, which every later getter reads.
		initSettings();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn1", te); //$NON-NLS-1$
		}		

		try
		{
		// Reads logging, directory, platform, API port, IP and provisioning keys, builds the log
		// window and ends by calling frame.jbInit.
		loadConfig();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn2", te); //$NON-NLS-1$
		}		

		try
		{
		// Reads the large block of call, codec, audio, transport and UI flag keys. A throw there
		// stops the rest of that block and sets initFailState to 3.
		loadSettings();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn3", te); //$NON-NLS-1$
		}		

		try
		{
		// Resolves the server address, auto-provisioning, proxy and user names, and fills the
		// login fields. It relies on the upper server fields set in loadConfig.
		configureServer();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn4", te); //$NON-NLS-1$
		}		
		
		try
		{
		// Handles the license result, tunneling and encryption mode, custom SIP and SDP values,
		// external API entries and video options.
		applyConfiguration();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn5", te); //$NON-NLS-1$
		}		

		try
		{
		// Derives the final codec, echo cancelling, noise and gain values from what loadSettings
		// read, then applies look and feel and colors.
		applySettings();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn6", te); //$NON-NLS-1$
		}		

		try
		{
			// Sets widget visibility and the initial field values, then starts the Swing main
			// timer. It runs last because it reads most of the values set above.
			initControls();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn7", te); //$NON-NLS-1$
		}		
		
		
		try
		{
			// initSettings consumes the command line one line at a time. Clearing it here makes
			// sure nothing is left over, for example lines past the 2000-line limit of that loop.
			frame.commandline="";
			
			// Set even when some steps threw, because each step failure was already caught and
			// logged above.
			settings.initCompleted=true;
			
			// Points the current field at this core, so code that reaches the core through that
			// field sees the object just configured.
			settings.current = settings;
			
			// count the instances living in the same classloader, once per loader object
			if (!counted)
			{
				// counted makes this object add to the count only once. Because of the ready
				// guard, this block is reached at most once per loader anyway.
				counted=true;
				// The count lives on settings, so every loader that shares the same core adds to
				// it. A value above 1 is logged at the more visible level 2, and the first
				// instance at level 5.
				settings.instanceCount++;
				if (settings.instanceCount>1)
				{
					if (settings.logLevel>=2) settings.log(2, "EVENNT, conncurrent instances in the same classloader: "+PhoneCore.intToStr(settings.instanceCount)); //$NON-NLS-1$
				}
				
				else
				{
					if (settings.logLevel>=5) settings.log(5, "EVENT, conncurrent instances in the same classloader: "+PhoneCore.intToStr(settings.instanceCount)); //$NON-NLS-1$
				}
			}
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn888", te); //$NON-NLS-1$
		}		
		
	}


	/**
	 * Creates the settings object if needed and reads the config files, the command line and the document URL parameters.
	 */
	private void initSettings()
	{
		
		// A modulestatus from 5 to 9 means a previous init already finished, so this returns
		// before touching any state. For example, 7 returns at once, while 3 goes on.
		if (frame.modulestatus>=5 && frame.modulestatus<10)
		{
			frame.PutToDebugLog(5,"EVENT,on init already done "+PhoneCore.statusText(frame.modulestatus)); //$NON-NLS-1$
			return;
		}
		// Values below 1, and values of 10 and up (5 to 9 returned above), are reset to 1. Values
		// 2 to 4 are kept, for example status 3 from an earlier partial run.
		if (frame.modulestatus<1 || frame.modulestatus>=5) frame.modulestatus=1;
		
		try
		{
			// When no core was passed in, a new one is created, published as frame.common and
			// attached to the frame. This must happen before the first settings call below.
			if (settings==null) 
			{
				settings=new PhoneCore();
				frame.common=settings;
				settings.attach(frame);
				frame.PutToDebugLog(4,"EVENT,common initialized1"); //$NON-NLS-1$
			}

				
		}
			
		catch(Throwable t)
			{
			// Uses the static logger, because settings may still be null when creation failed. In
			// that case the next line throws and ends this step, and onInit catches it.
			PhoneCore.logExceptionStatic("ERROR: err424",t);
		}
			
		
		// Sets the module name before the first debug log of this step, so the entries below carry
		// it.
		settings.setModuleName("wmain"); //$NON-NLS-1$
		
		frame.PutToDebugLog(5,"EVENT,on init"); //$NON-NLS-1$
		
		
		try
		{
			// The null check means deflocale records the system default only on the first init,
			// before the next line may replace that default.
			if (frame.deflocale==null) frame.deflocale=Locale.getDefault();
			// Switches the default locale to English unless any one of the three static flags asks
			// to keep it. Later text formatting then uses English rules.
			if (!PhoneCore.keepDefaultLocale && !PhoneCore.embedded && !PhoneCore.keepSystemLocale)Locale.setDefault(Locale.ENGLISH);
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.setlocaledef", te); //$NON-NLS-1$
		}		

		
		try
		{
		
			// Sized 6 and cleared at indices 1 to 4. A failure here is swallowed, because the
			// array is not needed for the reads that follow.
			frame.blinkinglines=new int[6];
			for (int i=1;i<=4;i++) frame.blinkinglines[i]=0;
		}
		catch (Throwable te)
		{
		}	
		
		
		
		try
		{ 	
			
		 
			// preparse the command line: reset on change, log level, exception handling, settings reset
		 
			
		 
	    	 if (frame.commandline.length()>0)
	    	 {
	    		
	    		 // oldcommandline stores a fingerprint of the previous command line. On the first
	    		 // run none is stored, so there is no reset. If the stored and current
	    		 // fingerprints differ, the settings are reset with reason code 19 before the new
	    		 // values are applied.
	    		 String oldcmd = settings.readSetting("oldcommandline",""); //$NON-NLS-1$ //$NON-NLS-2$
	    		 if (oldcmd.length()>0)
	    		 {
	    			if (!oldcmd.equalsIgnoreCase(settings.fingerprint(frame.commandline)))
	    			{
		    			settings.resetSettings(true,true,19);    			 
	    			}
	    		 }
	    		 
	    		 // Stored every time a command line is present, so the next start compares against
	    		 // this run and not an older one.
	    		 settings.writeSetting("oldcommandline",settings.fingerprint(frame.commandline)); //$NON-NLS-1$
	    		 
	    		 // Entries are CRLF-separated. The search needs a CRLF right before the key, so
	    		 // only entries after the first line are matched here. Each value runs up to the
	    		 // next CRLF.
	    		 if (frame.commandline.indexOf("\r\nloglevel=")>=0) //$NON-NLS-1$
	    		 {
	    		 	// toInt falls back to the current configured level when the text is not a
	    		 	// number. applyLogLevel makes the level effective at once, so the rest of init
	    		 	// logs at the new level.
	    		 	settings.configuredLogLevel=PhoneCore.toInt(settings.textBetween(frame.commandline,"\r\nloglevel=", "\r\n", false).trim(),settings.configuredLogLevel); //$NON-NLS-1$ //$NON-NLS-2$
	    		 	settings.applyLogLevel();
	    		 }
	    		 if (frame.commandline.indexOf("\r\nhandleexceptions=")>=0) //$NON-NLS-1$
	    		 {
	    		 	// Same extraction for handleexceptions. An unparsable value keeps the current
	    		 	// setting.
	    		 	PhoneCore.handleExceptions=PhoneCore.toInt(settings.textBetween(frame.commandline,"\r\nhandleexceptions=", "\r\n", false).trim(),settings.handleExceptions); //$NON-NLS-1$ //$NON-NLS-2$
	    		 }
	    		 // Needs the exact text resetsettings=true with CRLF on both sides. Unlike the
	    		 // fingerprint reset, it also empties the four in-memory tables, so nothing loaded
	    		 // so far survives.
	    		 if (frame.commandline.indexOf("\r\nresetsettings=true\r\n")>=0) //$NON-NLS-1$
	    		 {
	    			 settings.resetSettings(true,true,18); 
	    			 if (settings.cfgFileContent!=null) settings.cfgFileContent.clear();
	    			 if (settings.settingNames!=null) settings.settingNames.clear();
	    			 if (settings.settingValues!=null) settings.settingValues.clear();
	    			 if (settings.pendingSettings!=null) settings.pendingSettings.clear();
	    			 
	    			 // Values that came from the applet survive the reset: they are copied back
	    			 // into settingValues right after the clear, so the tables are not left empty.
	    			 if (settings.appletSettings!=null && settings.appletSettings.size()>0) // copy over existing applet setting
	    			 {
			 			frame.PutToDebugLog(5,"EVENT,merge cfg settings c"); //$NON-NLS-1$
	    				 // Created here because a table that was never built cannot receive the
	    				 // copied values.
	    				 if (settings.settingValues==null) settings.settingValues = new Hashtable<String, String>(); 
	    				 Set<?> set = settings.appletSettings.entrySet();
											 
				 		for (Iterator<?> it = set.iterator(); it.hasNext() ; )
				 		{
				 			 Map.Entry<?, ?> me = (Map.Entry<?, ?>) it.next();
							 String key = (String)me.getKey();
							 String value = (String)me.getValue();
							 // Entries with an empty key or an empty value are skipped, so an
							 // applet value of "" does not blank a setting.
							 if (key!=null && key.length()>=1 && value.length()>=1) settings.settingValues.put(key,value);
				 		}
				 		
	    			 }

	    		 }
	    		
	    	 }
		}
		catch (Throwable te)
		{
		 	settings.logException(5, "phone preparse command line", te); //$NON-NLS-1$
		}
		 


		try
		{ 
			
			String cfgname = ""; //$NON-NLS-1$
			String cfgtxt="";//$NON-NLS-1$
			
			
			
			// Search order for the primary config file: the bare name, then workDir, dataDir,
			// homeDir (only when it differs from dataDir) and altDir (only when it differs from
			// homeDir). The first existing file wins and the rest are not checked.
			if (settings.fileExists(PhoneCore.cfgFileName))
			{
				cfgname = PhoneCore.cfgFileName;
			}
			
			else if (settings.fileExists(settings.workDir+PhoneCore.cfgFileName))
			{
				cfgname = settings.workDir+PhoneCore.cfgFileName;
			}
			
			else if (settings.dataDir.length()>0 && settings.fileExists(settings.dataDir+PhoneCore.cfgFileName))
			{
				cfgname = settings.dataDir+PhoneCore.cfgFileName;
			}
			
			else if (settings.homeDir.length()>0 && !settings.dataDir.equals(settings.homeDir)  && settings.fileExists(settings.homeDir+PhoneCore.cfgFileName))
			{
				cfgname = settings.homeDir+PhoneCore.cfgFileName;
			}
			
			else if (settings.altDir.length()>0 && !settings.altDir.equals(settings.homeDir) && settings.fileExists(settings.altDir+PhoneCore.cfgFileName))
			{
				cfgname = settings.altDir+PhoneCore.cfgFileName;
			}

			else if (!PhoneCore.cfgFileName.equalsIgnoreCase("wpcfg.ini")) //$NON-NLS-1$
			{
				// When the configured name is not already wpcfg.ini, the same directory order is
				// tried once more with that fixed name, so either file name is found.
				if (settings.fileExists("wpcfg.ini")) //$NON-NLS-1$
				{
					cfgname = "wpcfg.ini"; //$NON-NLS-1$
				}
				
				else if (settings.fileExists(settings.workDir+"wpcfg.ini")) //$NON-NLS-1$
				{
					cfgname = settings.workDir+"wpcfg.ini"; //$NON-NLS-1$
				}
				
				else if (settings.dataDir.length()>0 && settings.fileExists(settings.dataDir+"wpcfg.ini")) //$NON-NLS-1$
				{
					cfgname = settings.dataDir+"wpcfg.ini"; //$NON-NLS-1$
				}
				
				else if (settings.homeDir.length()>0 && !settings.dataDir.equals(settings.homeDir)  && settings.fileExists(settings.homeDir+"wpcfg.ini")) //$NON-NLS-1$
				{
					cfgname = settings.homeDir+"wpcfg.ini"; //$NON-NLS-1$
				}
				
				else if (settings.altDir.length()>0 && !settings.altDir.equals(settings.homeDir) && settings.fileExists(settings.altDir+"wpcfg.ini")) //$NON-NLS-1$
				{
					cfgname = settings.altDir+"wpcfg.ini"; //$NON-NLS-1$
				}

				
			}
			
			
			if (cfgname.length()>0)
	    	{
				frame.PutToDebugLog(5,"EVENT,read config wpcfgini from "+cfgname); //$NON-NLS-1$
	    		// The whole file is read, and parseConfig in mode 1 loads it and returns a server
	    		// details string that is compared with the value stored last time.
	    		cfgtxt = settings.readFile(cfgname);
	    		String oldserverdetails = settings.readSetting("oldserverdetails",""); //$NON-NLS-1$ //$NON-NLS-2$
	    		String newserverdetails = settings.parseConfig(cfgtxt,1);
	    		// A reset needs both values to be non-empty and different. With no command line,
	    		// the settings are reset (reason 19) and the file is parsed again in mode 1011.
	    		// With a command line, the fingerprint logic above decides instead. Example:
	    		// stored details of server A, file now names server B, no command line, so reset
	    		// and reparse.
	    		if (newserverdetails.length()>0 && oldserverdetails.length()>0)
	    		{
	    			if (!newserverdetails.equalsIgnoreCase(oldserverdetails))
	    			{
	    				if (frame.commandline.length()<1)
	    				{

	    				 	settings.resetSettings(true,true,19);
	    				 	settings.parseConfig(cfgtxt,1011);
	    				}
	    			}
	    		}
	    		// An empty result leaves the stored value unchanged, so a file without server
	    		// details does not erase the last known ones.
	    		if (newserverdetails.length()>0) settings.writeSetting("oldserverdetails",newserverdetails); //$NON-NLS-1$
	    		
	    	}
		}
		catch (Throwable te)
		{
		 	settings.logException(5, "phone.fileparams", te); //$NON-NLS-1$
		}
		
		
		try
		{ 
			
			String cfgname = ""; //$NON-NLS-1$
			String cfgtxt="";//$NON-NLS-1$
			
			

			
			// The secondary file is searched in the current directory, workDir, homeDir and altDir
			// (only when it differs from homeDir). Unlike the primary file, dataDir is not
			// searched.
			if (settings.fileExists(PhoneCore.secondaryCfgFileName))
			{
				cfgname = PhoneCore.secondaryCfgFileName;
			}
			
			else if (settings.fileExists(settings.workDir+PhoneCore.secondaryCfgFileName))
			{
				cfgname = settings.workDir+PhoneCore.secondaryCfgFileName;
			}
			
			
			else if (settings.homeDir.length()>0 && settings.fileExists(settings.homeDir+PhoneCore.secondaryCfgFileName))
			{
				cfgname = settings.homeDir+PhoneCore.secondaryCfgFileName;
			}
			
			else if (settings.altDir.length()>0 && !settings.altDir.equals(settings.homeDir) && settings.fileExists(settings.altDir+PhoneCore.secondaryCfgFileName))
			{
				cfgname = settings.altDir+PhoneCore.secondaryCfgFileName;
			}

			else if (settings.fileExists(PhoneCore.secondaryCfgFileName)) //$NON-NLS-1$
			{
				cfgname = PhoneCore.secondaryCfgFileName; //$NON-NLS-1$
			}

			
			if (cfgname.length()>0)
	    	{
				frame.PutToDebugLog(5,"EVENT,read config wpcfginisf from "+cfgname); //$NON-NLS-1$
	    		cfgtxt = settings.readFile(cfgname);
	    		// This reads the value the primary file may have just stored above. A secondary
	    		// file with different server details can therefore reset the settings in the same
	    		// run.
	    		String oldserverdetails = settings.readSetting("oldserverdetails",""); //$NON-NLS-1$ //$NON-NLS-2$
	    		// Mode 111 for the first parse and 1012 for the reparse after a reset keep the two
	    		// files apart, in the same way as modes 1 and 1011 above.
	    		String newserverdetails = settings.parseConfig(cfgtxt,111);
	    		if (newserverdetails.length()>0 && oldserverdetails.length()>0)
	    		{
	    			if (!newserverdetails.equalsIgnoreCase(oldserverdetails))
	    			{
	    				if (frame.commandline.length()<1)
	    				{

	    				 	settings.resetSettings(true,true,19);
	    				 	settings.parseConfig(cfgtxt,1012);
	    				}
	    			}
	    		}
	    		// Stores the secondary file's details when it has any, so on the next start they
	    		// are the ones compared.
	    		if (newserverdetails.length()>0) settings.writeSetting("oldserverdetails",newserverdetails); //$NON-NLS-1$
	    		
	    	}
		}
		catch (Throwable te)
		{
		 	settings.logException(5, "phone.fileparams", te); //$NON-NLS-1$
		}
	   		
		
		
		

	    
		try
		{ 
			// read the key=value (or key:value) lines of the command line
			
		 
			
	    	 if (frame.commandline.length()>0)
	    	 {
	    		 // key keeps its value across iterations. This only matters for a line with no
	    		 // separator, which the empty value then drops.
	    		 String key = ""; //$NON-NLS-1$
	    		 String value = ""; //$NON-NLS-1$
	    		 String one = ""; //$NON-NLS-1$
	    		 String valuebuff="";  //$NON-NLS-1$
	    		 // counter counts lines of at least three characters that reach the separator
	    		 // step, including ones later skipped for an empty key or value.
	    		 int counter=0;
	    		 if (settings.logLevel>=5) settings.log(5,"EVENT,read commandline parameters"); //$NON-NLS-1$
	    		 // At most 2000 lines are read. Any lines left over are cleared when onInit
	    		 // empties the command line.
	    		 for (int i=0;i<2000;i++)
	    		 {
	    			 if (frame.commandline.length()<1) break;
	    			 // Each pass takes the text before the first CRLF and removes it from
	    			 // frame.commandline, so the loop consumes the field and ends when it is
	    			 // empty.
	    			 one = settings.textBefore(frame.commandline, "\r\n",false); //$NON-NLS-1$
		    		 frame.commandline = settings.textAfter(frame.commandline, "\r\n",false); //$NON-NLS-1$
		    		 // Three characters is the shortest possible pair with a non-empty key and
		    		 // value, for example a=b.
		    		 if (one.length()<3) continue;
		    		 valuebuff=""; //$NON-NLS-1$
		    		 // '=' takes precedence over ':'. A separator at position 0 is not accepted.
		    		 // With neither separator, valuebuff stays empty, so the line is dropped
		    		 // below even though key still holds the previous line's text.
		    		 if (one.indexOf('=')>0)
		    		 {
		    			 key = settings.textBefore(one, "=",false); //$NON-NLS-1$
		    			 valuebuff = settings.textAfter(one, "=",false); //$NON-NLS-1$
		    		 }
		    		 else if (one.indexOf(':')>0)
		    		 {
		    			 key = settings.textBefore(one, ":",false); //$NON-NLS-1$
		    			 valuebuff = settings.textAfter(one, ":",false); //$NON-NLS-1$
		    		 }
		    		 key = key.trim();
		    		 // Values are trimmed, so a value made only of spaces counts as empty and is
		    		 // skipped by the next check.
		    		 value = valuebuff.trim();
		    		 counter++;
		    		 
		    		 if (key.length()<1 || value.length()<1) continue;
		    		 
		    		 // A key starting with #, / or - is a comment line and is ignored.
		    		 if (key.charAt(0)=='#' || key.charAt(0)=='/' || key.charAt(0)=='-') continue;
		    		
		    		 // A value already set through the API has priority, so the command line never
		    		 // overrides it. The skip is logged only when the configured level is above 5.
		    		 String onapivalue = settings.apiParameter(key);
		    		 
		    		 if (onapivalue.length()>0)
		    		 {
		    			 if (settings.configuredLogLevel>5)frame.PutToDebugLog(6,"EVENT,keep parameter for "+key+" set by API ("+onapivalue+") instead of cmdline ("+value+")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    			 continue;
		    		 }
		    		 
		    		 // Surrounding double quotes are removed from the value, then from the key,
		    		 // each only when both ends are quotes and the text is longer than one
		    		 // character. For example "abc" becomes abc.
		    		 if (value.length()>1 && value.charAt(0)=='\"' && value.charAt(value.length()-1)=='\"') value=value.substring(1,value.length()-1).trim();
		    		 if (key.length()>1 && key.charAt(0)=='\"' && key.charAt(key.length()-1)=='\"') key=key.substring(1,key.length()-1).trim();
		    		 
		    		 // locked is passed to setParameter. It is set only for the DEF and NULL
		    		 // markers below.
		    		 boolean locked=false;
		    		 
		    		 // The markers are compared after normalizeValue, and the length checks come
		    		 // before equals so most values skip the string compare.
		    		 one = settings.normalizeValue(value);
		    		 
		    		 if (one.length()==3 && one.equals("DEF")) //$NON-NLS-1$
		    		 {
		    			// DEF takes the value from the defaults table for this key. When there is
		    			// no default (null), the line is skipped and the parameter keeps its
		    			// current value.
		    			one = settings.defaultValue(settings.defaults, key);
		    			if (one==null)continue;
		    			locked=true;
		    		 }
		    		 else if (one.length()==4 && one.equals("NULL")) //$NON-NLS-1$
		    		 {
		    			 // NULL stores an explicit empty value and locks it.
		    			 one="";locked=true; //$NON-NLS-1$
		    		 }
		    		 else if (one.length()==9 && one.equals("undefined")) //$NON-NLS-1$
		    		 {
		    			// The literal value undefined is dropped, so the parameter keeps whatever
		    			// it had.
		    			continue; 
		    		 }
		    		 
		    		 // The parameter is recorded as coming from the command line, then applied
		    		 // with source code 777. parametersChanged is raised only when setParameter
		    		 // reports a change.
		    		 settings.storeCommandlineParameter(key,one);
		    		 
		    		if (settings.setParameter(key, one,false,777,locked)) settings.parametersChanged=true;
		    		 
	    		 }
	    	 }
		}
		catch (Throwable te)
		{
		 	settings.logException(5, "phone.commandlineparams", te); //$NON-NLS-1$
		}
		 
	 
	 	if (!PhoneCore.skipDocParams)
	 	{
			 try
			 {
		    	// The document URL set on the core is used first. When it is null, the frame's
		    	// document base is tried, and any error from that call is swallowed.
		    	URL doc = settings.getDocumentUrl();
		    	if (doc==null)
		    	{
		    		try 
		    		{
						doc = frame.getDocumentBase();
					} 
							catch (Throwable e){}
		    	}
		    	if (doc!=null)  
		    	{
		    		String txt=doc.toString();
		    		if (txt!=null && txt.indexOf("?")>-1) //$NON-NLS-1$
		    		{
		    			settings.log(5,"EVENT,read doc parameters"); //$NON-NLS-1$
					    // Only the text after the first question mark is passed on. For example
					    // page?a=1&b=2 gives a=1&b=2.
					    txt = txt.substring(txt.indexOf("?")+1); //$NON-NLS-1$
					    frame.parseDOCParams(txt);
		    		}
		    	}
			 }
			 catch (Throwable te)
			 {
				 // URL errors are logged only when neither quiet errors nor embedded mode is set.
				 if (!PhoneCore.quietUrlErrors && !PhoneCore.embedded)	 settings.logException(5, "phone.loadurlparams", te); //$NON-NLS-1$
			 }
	 	
	 	}
	
		// Set after all sources were tried, even if some of the blocks above threw, so code
		// waiting on this flag is not blocked by a bad source.
		settings.settingsLoaded=true;
	     
	}


	/**
	 * Each getter takes the current value as its default, so a missing key leaves the field
	 * unchanged. Where two keys set one field, the one read later wins.
	 */
	private void loadConfig() {
		

		// Read again here from the merged settings, because the command line value above may be
		// joined by file values.
		PhoneCore.handleExceptions=settings.getInt("handleexceptions",PhoneCore.handleExceptions);
		PhoneCore.changeSystemSettings = settings.getInt("changesystemsettings", PhoneCore.changeSystemSettings);
		// A changesystemsettings of 0 disables system settings at once, before the rest of the
		// step.
		if (PhoneCore.changeSystemSettings == 0)
			PhoneCore.disableSystemSettings();
		// Negative values are not allowed, so -1 becomes 1.
		if (PhoneCore.handleExceptions < 0)
			PhoneCore.handleExceptions = 1;
		settings.singleInstance = settings.getBool("singleinstance",
				settings.singleInstance);
		settings.autoCfgSave = settings.getInt("autocfgsave",settings.autoCfgSave);
		// resetcfg starts from the resetsettings key and is raised below when the config version
		// changes.
		boolean resetcfg = settings.parseBool(
				settings.getString("resetsettings", ""), false);
		PhoneCore.configVersion = settings
				.getInt("configversion",
						PhoneCore.configVersion);
		PhoneCore.prevConfigVersion = settings.getInt(
				"prevconfigversion",
				PhoneCore.prevConfigVersion);
		// A version change is stored at once so the next start sees the versions as equal. A reset
		// is requested only when the new version is positive. Example: stored 3, config 4, so
		// reset and store 4. Stored 2, config 0, so only store 0.
		if (PhoneCore.prevConfigVersion != PhoneCore.configVersion) {
			if (PhoneCore.configVersion > 0)
				resetcfg = true;
			settings.setValue(
					"prevconfigversion", PhoneCore.configVersion);
		}
		// The reset is saved only when automatic config saving is on (autoCfgSave above 0).
		// Otherwise resetcfg has no effect here.
		if ((resetcfg) && (settings.autoCfgSave > 0)) {
			settings.saveConfig(true, true, 20);
		}

		String tmpcfgfn = settings.fixPath(settings.getString(
				"configfilename", ""));
		// An empty configfilename keeps both file names. When it is set, the extended name comes
		// from configfilenameex or, when that key is absent, is derived from the new name.
		if (tmpcfgfn.length() > 0) {
			settings.configFileName = tmpcfgfn;
			settings.configFileNameEx = settings.fixPath(settings.getString(
					"configfilenameex", settings.toExConfigFileName(tmpcfgfn)));
		}
		PhoneCore.passPhrase = settings.getString(
				"passPhrase", PhoneCore.passPhrase);
		// The user directory is expanded and then normalized. Only a non-empty result replaces
		// both userDirectory and stdUserDir, which keep the same value.
		String tmpdir = settings.fixPath(settings
				.expandPath(settings
						.getString("userdirectory",
								settings.userDirectory)));
		if (tmpdir.length() > 0) {
			settings.userDirectory = tmpdir;
			settings.stdUserDir = tmpdir;
		}
		settings.shortUserDirectory = settings.fixPath(settings
				.expandPath(settings
						.getString("shortuserdirectory",
								settings.shortUserDirectory)));
		settings.storageDir = settings
				.fixPath(settings.expandPath(settings
						.getString("storagedir",
								settings.storageDir)));
		// The storage and log directories are created as soon as they are known, so later file
		// writes find them.
		if (settings.storageDir.length() > 0) {
			settings.createDirs(settings.storageDir);
		}
		settings.logPath = settings.fixPath(settings.expandPath(settings
				.getString("logpath",
						settings.logPath)));
		if (settings.logPath.length() > 0) {
			settings.createDirs(settings.logPath);
		}
		try {
			// canopenlogview is read first and logview after it, so logview wins when both are
			// set.
			PhoneCore.logView = settings.getInt(
					"canopenlogview",
					PhoneCore.logView);
			PhoneCore.logView = settings.getInt(
					"logview", PhoneCore.logView);
			PhoneCore.maxLogLevel = settings
					.getInt("maxloglevel",
							PhoneCore.maxLogLevel);
			PhoneCore.minLogLevel = settings
					.getInt("minloglevel",
							PhoneCore.minLogLevel);
			settings.logLevel = settings
					.getInt("loglevel",
							settings.logLevel);
			PhoneCore.useLoggerThread = settings
					.getInt("useloggerthread",
							PhoneCore.useLoggerThread);
			settings.logPolling = settings.getInt(
					"logpolling", settings.logPolling);
			// Applied right after the logging keys, so the level and thread choices take effect
			// for the rest of init.
			settings.applySettings();
			PhoneCore.extClockDiff = settings
					.getLong("extclockdiff",
							PhoneCore.extClockDiff);
			PhoneCore.fromExe = settings.getBool(
					"fromexe", PhoneCore.fromExe);
			// The platform name is lowercased with the standard locale and trimmed. An empty value
			// leaves every platform flag as it was.
			String platform = settings.getString("platform", "").toLowerCase(PhoneCore.stdLocale).trim();
			if (platform.length()>0) {
				settings.onPlatformSet();
				PhoneCore.platform = platform;
				// web selects the web flags. The listed desktop and service names select the
				// desktop flags. Any other name changes neither flag.
				if (platform.equals("web")) {
					PhoneCore.isWeb = true;
					PhoneCore.isDesktop = false;
				} else {
					if ( (platform.equals("desktop"))||(platform.equals("windesktop"))||
							 (platform.equals("winservice"))||(platform.equals("winsdk"))||							
							 (platform.equals("linmacservice"))||(platform.equals("macservice"))
							 ||(platform.equals("linservice"))||(platform.equals("linwinservice"))   
					){
						PhoneCore.isWeb = false;
						PhoneCore.isDesktop = true;
					}
				}
				// Service names also set isService. The unix-style ones add isUnixService, and
				// winsdk adds isSdk. These flags choose the port branch below.
				if (platform.equals("winservice")) {
					PhoneCore.isService = true;
				}	
				if ((platform.equals("linmacservice"))||
						 (platform.equals("macservice"))||	(platform.equals("linservice"))||
						 (platform.equals("linwinservice"))){
					PhoneCore.isService = true;
					PhoneCore.isUnixService = true;
				}
				if (platform.equals("winsdk")) {
					PhoneCore.isService = true;
					PhoneCore.isSdk = true;
				}
			}
			// choose the API ports by platform
			if (PhoneCore.isUnixService) {
				// The first branch that matches picks the API ports. Example: platform winsdk sets
				// isService and isSdk, but not isUnixService, so unless forceWebPorts is set the
				// sdk branch gives listen 18621 and connect 18622.
				PhoneCore.isService = true;
				settings.setUnixServicePorts();
				frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to i1 "+PhoneCore.intToStr(settings.wpapiListenPort));
			} else if (PhoneCore.forceWebPorts) {
				// Forced web ports replace all three values. Unix-style service names still switch
				// to the unix service ports, whatever the earlier flags were.
				settings.wpapiConnectPort = 0;
				settings.wpapiSecureConnectPort = 19422;
				settings.wpapiListenPort = 19421;
				if (platform.equals("linmacservice")||
						 (platform.equals("macservice"))||(platform.equals("linservice"))
						 ||(platform.equals("winlinservice"))||(platform.equals("linwinservice"))){
					PhoneCore.isService = true;
					PhoneCore.isUnixService = true;
					settings.setUnixServicePorts();
					frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to m2 "+PhoneCore.intToStr(settings.wpapiListenPort));
				}
				else frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to m1 "+PhoneCore.intToStr(settings.wpapiListenPort));
			} else if (PhoneCore.isSdk) {
				// The sdk branch comes before the general service branch, so an sdk platform,
				// which also has isService set, gets its own ports.
				settings.wpapiConnectPort = 18622;
				settings.wpapiSecureConnectPort = 18622;
				settings.wpapiListenPort = 18621;
				frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to na "+PhoneCore.intToStr(settings.wpapiListenPort));
				settings.wpapiConnectPortGWSimple = 0;
			} else if (PhoneCore.isService) {
				// Fixed service ports, then unix-style names switch to the unix service ports.
				settings.wpapiConnectPort = 18522;
				settings.wpapiSecureConnectPort = 18522;
				settings.wpapiListenPort = 18521;
				
				if (platform.equals("linmacservice")||
						 (platform.equals("macservice"))||(platform.equals("linservice"))
				  ||(platform.equals("winlinservice"))||(platform.equals("linwinservice"))){
					PhoneCore.isUnixService = true;
					settings.setUnixServicePorts();
					frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to nba "+PhoneCore.intToStr(settings.wpapiListenPort));
				}
				else frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to nbb "+PhoneCore.intToStr(settings.wpapiListenPort));
				
			} else if ((PhoneCore.isDesktop)
					&& ((settings.wpapiConnectPort == 19422)
						|| (settings.wpapiSecureConnectPort == 0)
						|| (settings.wpapiSecureConnectPort == 19422))) {
				// Only runs when the current ports still hold the web values (connect port 19422,
				// or a secure port of 0 or 19422). Those are changed to the desktop set, while
				// other custom ports are kept.
				settings.wpapiConnectPort = 18422;
				settings.wpapiSecureConnectPort = 18422;
				settings.wpapiListenPort = 18421;
				frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to o "+PhoneCore.intToStr(settings.wpapiListenPort));
			} else if ((PhoneCore.isWeb) && (settings.wpapiConnectPort == 18422)) {
				// The reverse of the branch above: a web platform still using desktop connect port
				// 18422 is moved to the web ports.
				settings.wpapiConnectPort = 19422;
				settings.wpapiSecureConnectPort = 0;
				settings.wpapiListenPort = 19421;
				frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to p "+PhoneCore.intToStr(settings.wpapiListenPort));
			}

			settings.encV2ProxyMode = settings
					.getInt("encv2_proxymode",
							settings.encV2ProxyMode);
			settings.encV2TMode = settings
					.getInt("encv2_tmode",
							settings.encV2TMode);
			// Above level 9 the JSSE debug property and the HttpURLConnection log level are turned
			// on for the whole JVM.
			if (settings.logLevel > 9) {
				PhoneCore.setSystemProperty("javax.net.debug", "all");
				PhoneCore
						.setSystemProperty("sun.net.www.protocol.http.HttpURLConnection.level",
								"ALL");
			}
			if (settings.logLevel > 7)
				PhoneCore.extraDebug = true;
			// Below level 2, file logging is turned off. Above 4 it is turned on if it was off.
			// From 2 to 4 it is left alone. The canlogtofile key read just after overrides all of
			// these.
			if (settings.logLevel < 2) {
				if (settings.canLogToFile > 0)
					settings.canLogToFile = 0;
			} else {
				if ((settings.logLevel > 4)
						&& (settings.canLogToFile < 1)) {
					settings.canLogToFile = 1;
				}
			}
			
			// Parsed from the text value with a default of 0, so a missing or non-numeric key
			// gives 0.
			frame.generatedhkeys=PhoneCore.toInt(settings.getString(
					"generatedhkeys", ""),0);
			
			settings.canLogToFile = settings
					.getInt("canlogtofile",
							settings.canLogToFile);
			// With logview above 2, the log window is always created. At exactly 2, it is created
			// only when loglevel exceeds 2 and none of the restricted, web,
			// sdk, locked or service modes apply. Under the same condition, logview 0 or 1 only
			// shows the button. A negative logview hides it.
			if ((PhoneCore.logView > 1)&&((PhoneCore.logView > 2)||
					     ((settings.logLevel > 2) &&  
					     !(PhoneCore.restrictedMode ||PhoneCore.isWeb||PhoneCore.isSdk||PhoneCore.lockedConfig||PhoneCore.isService))
					)){
				// The log window is built before it is shown, sized 640 by 480 and registered with
				// the core. initControls decides later whether to make it visible.
				frame.jButton16.setVisible(true);
				frame.logframe = new LogFrame(settings);
				frame.logframe.setTitle(settings
						.translate("Logs"));
				frame.logframe.setSize(640, 480);
				settings.addWindow(frame.logframe);
			} else if ((PhoneCore.logView >= 0)&&((PhoneCore.logView > 1)||
				     ((settings.logLevel > 2)  
				     && !(PhoneCore.restrictedMode ||PhoneCore.isWeb||PhoneCore.isSdk||PhoneCore.lockedConfig||PhoneCore.isService))
				     )){
				frame.jButton16.setVisible(true);
			} else {
				frame.jButton16.setVisible(false);
			}
			// Logs the environment after the log window and levels are set up, so the details
			// reach the final log target.
			frame.LogEnvironment();
		} catch (Throwable te) {
			// Level 1, so a failure to build the log window is always visible.
			settings.logException(1,
					"phone.wp.logframe", te);
		}
		try {
			// Locale is applied before language. When neither yields a language id or code, the id
			// becomes -1.
			settings.setLocale(
					settings.getString("locale", ""));
			settings.setLanguage(
					settings.getString("language", ""));
			if ((PhoneCore.languageId < 1)&&(PhoneCore.languageCode.length()<1)) {
				PhoneCore.languageId = -1;
			}
		} catch (Throwable te) {
			settings.logException(2,
					"phone.lang", te);
		}
		
		try {
			if (frame.mainthread!=null){ 
				frame.PutToDebugLog(3,"EVENT, (warn) maint thread is not null on init b");
				}
		} catch (Throwable te) {}
		
		// Read again here. loadSettings reads it once more later, so the value from that last read
		// is the one in force.
		settings.autoCfgSave = settings.getInt("autocfgsave",settings.autoCfgSave);
	
		
		frame.PutToDebugLog(3,"EVENT,"+ PhoneCore.appName + " init (from  "+PhoneCore.intToStr(frame.sipstackstartfrom)+" loglevel is "+PhoneCore.intToStr(settings.logLevel)+")");

		// The server address comes from the first non-empty of serveraddress_orig (default
		// origServerAddress), serveraddress_user and serveraddress.
		String sap = settings.getString("serveraddress_orig", PhoneCore.origServerAddress);
		if (sap.length()<1){
			sap = settings.getString("serveraddress_user","");
		}
		if (sap.length()<1){
			sap = settings.getString("serveraddress","");
		}
		
		if (sap.length()>0) {
			// Source code 1 tags this as the early fill of the server field. configureServer sets
			// the field again later with code 2.
			frame.SetFieldServer(sap,true,1);
			settings.onServerAddressLoaded();
		}
			// upperserver is read after upperserveraddress, so it wins. Both are lowercased and
			// trimmed.
			settings.upperServer = settings.getString("upperserveraddress",settings.upperServer).toLowerCase(PhoneCore.stdLocale).trim();
			settings.upperServer = settings.getString("upperserver",settings.upperServer).toLowerCase(PhoneCore.stdLocale).trim();
			PhoneCore.upperServerDomain = settings.getString("upperserverdomain",PhoneCore.upperServerDomain).toLowerCase(PhoneCore.stdLocale).trim();
			PhoneCore.upperServerIp = settings.getString("upperserverip",PhoneCore.upperServerIp).toLowerCase(PhoneCore.stdLocale).trim();
			PhoneCore.upperProxy = settings.getString("upperproxy", PhoneCore.upperProxy).toLowerCase(PhoneCore.stdLocale).trim();
			PhoneCore.upperServerTransport  = settings.getInt("upperservertransport",PhoneCore.upperServerTransport);
			// An empty upper server falls back to the domain, then the IP. The domain is then
			// filled from the server. Example: only upperserverip set, so the server and the
			// domain both become that IP.
			if ((settings.upperServer.length()<1)&&(PhoneCore.upperServerDomain.length()>0)){
				settings.upperServer=PhoneCore.upperServerDomain;	
			}
			if ((settings.upperServer.length()<1)&&(PhoneCore.upperServerIp.length()>0)){
				settings.upperServer=PhoneCore.upperServerIp;	
			}
			if ((PhoneCore.upperServerDomain.length()<1)&&(settings.upperServer.length()>0)){
				PhoneCore.upperServerDomain=settings.upperServer;
			}
			
			if (settings.logLevel >= 5) settings.log(5, "EVENT, upper server set0 to "+ settings.upperServer + " / " + PhoneCore.upperServerDomain
					+" / "+PhoneCore.upperProxy);
		
		// fawlocalip is an alternate spelling read first, so favlocalip wins when both are
		// present.
		settings.favLocalIp=settings.getString("fawlocalip", settings.favLocalIp).trim();
		settings.favLocalIp=settings.getString("favlocalip", settings.favLocalIp).trim();
		settings.localSdpIp = settings.getString("localsdpip",settings.localSdpIp);
		settings.localSdpPort  = settings.getInt("localsdpport",settings.localSdpPort);
		settings.localIp  = settings.getString("localip",settings.localIp).trim();
		// The local IP is applied as soon as it is read, before the bind and IP family keys below.
		settings.applyLocalIp(settings.localIp);
		settings.bindToLocalIp = settings.getInt("bindtolocalip",settings.bindToLocalIp);
		settings.bindIp  = settings.getString("bindip",settings.bindIp);
		settings.handleSipAlg  = settings.getInt("handlesipalg",settings.handleSipAlg);
		
		// The JVM preference properties set the defaults first, so the config keys read next can
		// still override them.
		if (PhoneCore.getSystemProperty("java.net.preferIPv4Stack").equalsIgnoreCase("true")){
			settings.ipv6Enabled=false;
			settings.hasIpv4=true;
		}
		
		
		if (PhoneCore.getSystemProperty("java.net.preferIPv6Addresses").equalsIgnoreCase("true")){
			settings.ipv6Enabled=true;
			settings.preferIpv = 2;
		}
		
		settings.inet=settings.getInt("inet",settings.inet);
		// hasipv6 is read after enableipv6 and wins.
		settings.ipv6Enabled=settings.getBool("enableipv6",settings.ipv6Enabled);
		settings.ipv6Enabled=settings.getBool("hasipv6",settings.ipv6Enabled);
		settings.hasIpv4=settings.getBool("hasipv4",settings.hasIpv4);
		settings.preferIpv=settings.getInt("preferipv",settings.preferIpv);
		settings.listenOnIpv6=settings.getBool("listenonipv6",settings.listenOnIpv6);
		settings.ipvDualStack=settings.getBool("ipvdualstack",settings.ipvDualStack);
		settings.cropIpv6ScopeId=settings.getBool("cropipv6scopeid",settings.cropIpv6ScopeId);
		// Both IP family checks are marked as not done, so they run again with the values just
		// read.
		settings.ipv6Checked = false;
		settings.ipv4Checked = false;
		settings.ipvCheckState = 2;
		
		// The raw text values go to configureIp. Each is empty when its key is absent, except
		// inet, the server (taken from the field) and the proxy, which have defaults.
		settings.configureIp(settings.getString("inet",PhoneCore.inetModeToStr(settings.inet)), 
				settings.getString("hasipv4",""),
			    settings.getString("hasipv6",""), 
			    settings.getString("preferipv",""),
			    settings.getString("listenonipv6",""),
			    settings.getString("bindip",""),
			    settings.getString("serveraddress",frame.GetFieldServer()),
			    settings.getString("proxyaddress",PhoneCore.proxyAddress));
		
		if (settings.logLevel >= 5) settings.log(5,"EVENT,ipv inet: "+PhoneCore.inetModeToStr(settings.inet)+ 
			", ipv4: "+PhoneCore.boolToStr(settings.hasIpv4) +
			", ipv6: "+PhoneCore.boolToStr(PhoneCore.ipv6Supported && settings.ipv6Enabled) +
			", preferipv: "+PhoneCore.ipvToStr(settings.preferIpv) +
			", listenipv6: "+PhoneCore.boolToStr(settings.listenOnIpv6) +
			", cropscope: "+PhoneCore.boolToStr(settings.cropIpv6ScopeId) +
			", bindip: "+settings.bindIp);
		
		// The provisioner is created for code 9 and not kept here. Any effect it has comes from
		// its own constructor.
		if (!settings.noProvisioner) {
			new Provisioner(settings,9);
		}
		settings.ftpAutoProvisioning = settings.getString(
				"ftp_autoprovisioning", "").trim();
		settings.ftpAddr = settings.getString(
				"ftp_addr", settings.ftpAddr).trim();
		settings.httpAddr = settings.getString(
				"http_addr", settings.httpAddr).trim();
		settings.ftpContacts = settings.getString(
				"ftp_contacts", settings.ftpContacts).trim();
		settings.fAutoProvisioning = settings
				.getInt("fautoprovisioning",
						settings.fAutoProvisioning);
		settings.loadContacts = settings
				.getInt("loadcontacts",
						settings.loadContacts);
		// fAutoProvisioning becomes 3 or 0: 3 when it is above 3, or above 1 with an FTP address,
		// or above 0 with an FTP provisioning value. Example: 1 with ftp_autoprovisioning set
		// gives 3, while 1 with neither gives 0.
		if (((settings.fAutoProvisioning > 3) || ((settings.fAutoProvisioning > 1) && (settings.ftpAddr
				.length() > 0)) || ((settings.fAutoProvisioning > 0) && (settings.ftpAutoProvisioning
				.length() > 0)))) {
			settings.fAutoProvisioning = 3;
		} else
			settings.fAutoProvisioning = 0;
		// loadContacts becomes 4 when it is above 4, or above 2 with an FTP address, or above 1
		// with an FTP contacts value. Otherwise values above 1 become 1, and 0 or 1 stay. Example:
		// 3 with neither gives 1.
		if (((settings.loadContacts > 4) || ((settings.loadContacts > 2) && (settings.ftpAddr
				.length() > 0)) || ((settings.loadContacts > 1) && (settings.ftpContacts
				.length() > 0)))) {
			settings.loadContacts = 4;
		} else if (settings.loadContacts > 1)
			settings.loadContacts = 1;
		// Applied again so the IP, provisioning and contact values take effect before the frame
		// loads its own settings.
		settings.applySettings();

		frame.LoadSettings();
		settings.ed137  = settings.getInt("ed137",settings.ed137);
        // Applied right after reading, so the values read next are seen under the ed137 mode
        // already in force.
        settings.applyEd137();
		settings.maxForwards  = settings.getInt("maxforwards",settings.maxForwards);
		settings.defPtt  = settings.getInt("defptt",settings.defPtt);
		settings.processMutedRtp  = settings.getInt("processmutedrtp",settings.processMutedRtp);
		settings.pttId  = settings.getInt("pttid",settings.pttId);
		settings.disconEd137RtpTimeout  = settings.getInt("disconed137rtptimeout",settings.disconEd137RtpTimeout);
		settings.resetSettingsOnVersionChange  = settings.getInt("resetsettingsonversionchange",settings.resetSettingsOnVersionChange);
		// A reset on version change needs the option above 1, a loaded file version different from
		// the current one, and a loaded version from 10 to 100.
		if ((settings.resetSettingsOnVersionChange > 1)
				&& (frame.loadedcfgfileversion != settings.currentCfgVersion)
				&& ((frame.loadedcfgfileversion >= 10) && (frame.loadedcfgfileversion <= 100))) {
			settings.resetSettings(false, 21);
		}
		
		// clean up config
		if ((frame.loadedcfgfileversion<10) && (!PhoneCore.lockedConfig)) {
			// Files older than version 10 are cleaned up unless the config is locked.
			settings.cleanupConfig();
		}
		
		// start counter
		try {
			// Counts starts. When resets are allowed, every 101st start (101, 202, ...) or more
			// than 30 subscription failures clears the whole subscription state.
			settings.startCounter++;
			if (PhoneCore.canResetCounter) {
				if (((settings.startCounter%101)==0)||(settings.subsFailCount>30)) {
					if (settings.subsFailCount>30)  {
						frame.PutToDebugLog(3,"EVENT,reset counter because subs fails");
					} else frame.PutToDebugLog(3,"EVENT,reset counter because subs runs");
					// Every subscription field goes back to its start value. The failure counter
					// is cleared last, so the condition cannot fire again at once.
					settings.regStatus=6;
					settings.subsStatus=-1;
					settings.sessionRandom=0;
					settings.subsCount=0;
					settings.subsId="";
					settings.subsKey="";
					settings.subsData="";
					settings.subsRetry=0;
					settings.subsOk=0;

					settings.subsErr=0;
					settings.subsSent=0;
					settings.subsRecv=0;

					settings.subsLast=0;
					settings.subsTimer=0;
					settings.subsPending=0;
					settings.subsFlags=0;
					settings.subsFailCount=0;					
					
					// The handler is closed only when it is in use and exists.
					if (settings.useSubsHandler&&(settings.subsHandler!=null)) {
						settings.subsHandler.close();
					}
					// Records the current time in asynccfgsave.
					frame.asynccfgsave=PhoneCore.now();
				}
			}

			// Built at the end of this try, so a throw in the counter block above also skips
			// building the frame's components, and it is logged under jbinit.
			frame.jbInit();
		} catch (Throwable te) {
			settings.logException(
					1, "jbinit", te);
		}

	
	}
	

	/**
	 * Reads one key after another into the core and static PhoneCore fields. Each read uses the
	 * current value as its default, and each alias read later wins. A throw inside the large try
	 * stops the remaining reads and sets initFailState to 3.
	 */
	private void loadSettings() {

			// A log level above 4 forces a debug window level of at least 1 and shows button 29 in
			// place of label7.
			if (settings.logLevel>4) {
				if (settings.debugWindow<1) settings.debugWindow=1;
				frame.jButton29.setEnabled(true);
				frame.jButton29.setVisible(true);
				frame.label7.setVisible(false);
			}

			try 
			{
				// The info text is shown only below UI level 3. An empty text hides label7.
				if (PhoneCore.uiLevel<3) {
				if (PhoneCore.infoText.length() > 0)
				{
					frame.label7.setText(settings.decodeText(PhoneCore.infoText)); 
				}
				else frame.label7.setVisible(false);
				}
			} catch (Throwable t) {}

			
			try
			{		
				// new Boolean(String) is true only for "true", in any case, so any other text
				// means not compact. compactDefault only chooses the default used when the key is
				// missing.
				if ((settings != null) && (settings.compactDefault)) frame.iscompact = new Boolean(settings.getStr("compact","true"));
				else frame.iscompact = new Boolean(settings.getStr("compact", "false"));
				
				// Auto call follows compact mode, but silent mode always turns it off.
				frame.auto_call = frame.iscompact;
				if (PhoneCore.silentMode) frame.auto_call = false;
				
			} catch (Throwable e) {
				
			}			
			
			try {
				// The default comes from the preconfigured server, so a missing key keeps that
				// address.
				PhoneCore.serverAddress = settings.getStr("serveraddress",PhoneCore.preconfigServerAddress).trim(); 
				
				settings.displaySipUsername = settings.getBool("displaysipusername", settings.displaySipUsername);
				settings.displayDisplayName = settings.getBool("displaydisplayname", settings.displayDisplayName);
				
				settings.fastEncrypt = settings.getBool("fastencrypt", settings.fastEncrypt);
				PhoneCore.fastEncryptKey = settings.getStr("fastencryptkey", PhoneCore.fastEncryptKey);
				// The key text is parsed into key data right after reading, so the two stay in
				// step.
				settings.fastEncryptKeyData = PhoneCore.parseKey(PhoneCore.fastEncryptKey);
				
				// The username and display name fields are hidden only when their display flags
				// are false. True leaves them as they were.
				if (settings.displaySipUsername == false ) {
					frame.jLabel1.setVisible(false);
					frame.field_authusername.setVisible(false);
				}
				if (settings.displayDisplayName == false) {
					frame.jLabel4.setVisible(false);
					frame.field_displayname.setVisible(false);
				}	
			} catch (Throwable t) {settings.logException(3, "cannot load displayauthname",t);}

			try {
				PhoneCore.debug = settings.getBool("debug", PhoneCore.debug); 
				settings.allowHttpUserInteraction = settings.getBool("allowhttpuserinteraction",settings.allowHttpUserInteraction); 
				
			} catch (Throwable e) {}
			
			try 
			{
				
				settings.startSipStack  = settings.getInt("startsipstack",settings.startSipStack);
				
				// The register value is checked twice. parseBool sets a first result, and the
				// exact-text branches below override it. Any other text, including an empty one,
				// is decided by the stored credentials.
				String reg = settings.getStr("register", "");
				
				if (settings.parseBool(reg,false) == true )
				{
					if (frame.auto_register <1) frame.auto_register = 1;
					
					if (settings.autoRegister<1) settings.autoRegister =1;
					
				} else {
					
					frame.auto_register = 0;
					settings.autoRegister =0;
					
				}
				
				// false/0 disables registration, true/2 enables it, anything else depends on the credentials found
				if ((reg.equals("false")) || (reg.equals("0"))) {

					// false or 0 turns off registration and also drops mustConnect.
					frame.auto_register = 0;
					settings.autoRegister =0;
					settings.mustConnect = false;
					
				} else if  ((reg.equals("true")) || (reg.equals("2"))) {
					
					if (frame.auto_register <1) frame.auto_register = 1;
					if (settings.autoRegister  <1) settings.autoRegister  = 1;
					
					// 2 behaves like true and also requires a connection.
					if (reg.equals("2")) settings.mustConnect = true;

				} else {
					
					// Credential-based decision. The username comes from the username field, the
					// auth field, username and t47r41. Only when these are all empty are
					// sipusername, authusername, sipuser, user, usr and callerid tried, in that
					// order.
					settings.regAttemptState = 0;
					String uname = frame.GetFieldUsername();
					if (uname.length() <1)  uname = frame.GetFieldAuthusername();
					
					if (uname.length() <1)  uname = settings.decodeCredential(settings.getStr("username",uname ));
					
					if (uname.length() <1)  uname = settings.decodeCredential(settings.getStr("t47r41","" + uname).trim());
					
					if (uname.length() <1) { 
						uname = settings.decodeCredential(settings.getStr("sipusername",uname ));
						
						if (uname.length() <1) uname = settings.decodeCredential(settings.getStr("authusername",uname ));
						
						if (uname.length() <1) uname = settings.decodeCredential(settings.getStr("sipuser",uname ));
						
						// user and usr are taken as stored, without decodeCredential, unlike the
						// other sources.
						if (uname.length() <1) uname = settings.getStr("user",uname );
						if (uname.length() <1) uname = settings.getStr("usr",uname );
						
						if (uname.length() <1)  uname = settings.decodeCredential(settings.getStr("callerid",uname));
					} 
					
					// The auth state is marked unknown before the password is looked up.
					settings.authState = -1;
					// Password order: password (default the stored password), sippassword, pwd,
					// f83bgg63sp, md5. Each is tried only while the result is still empty.
					String p = settings.decodeCredential(settings.getStr("password",settings.storedPassword)); 
					if (p.length() <1) { 
						p = settings.decodeCredential(settings.getStr("sippassword","" +p).trim());
						
						if (p.length() <1)  p = settings.getStr("pwd", p).trim();
				
					}
					
					if (p.length() <1)   p = settings.decodeCredential(settings.getStr("f83bgg63sp","" +p).trim());
					
					if (p.length() <1)   p = settings.getStr("md5","" +p);
					
					// Silent mode keeps only a forced level of 2 or more. Otherwise a value below
					// 2 becomes 0.
					if (PhoneCore.silentMode) {
						
						if (frame.auto_register < 2) frame.auto_register = 0;
						if (settings.autoRegister < 2) settings.autoRegister = 0;
						
					} else if ( !(((uname == null) || (settings.passwordHash == null) || ((uname.length() < 1) ||   (settings.passwordHash.length() < 1) || (uname.equals("USERNAME")) || (settings.passwordHash.equalsIgnoreCase("MD5AUTH"))))) )
					{
																		
						// The first test uses the stored password hash and rejects USERNAME and
						// the MD5AUTH marker. The second uses the password found above and rejects
						// only the USERNAME and PASSWORD pair. Example: name alice with password
						// secret and no hash gives registration 1.
						if (frame.auto_register <1) frame.auto_register = 1;
						if (settings.autoRegister <1) settings.autoRegister = 1;

					} else if ((!(p == null || uname == null)) && (!(p.length() < 1 || uname.length() < 1)) && (!((uname.equals("USERNAME")) && (p.equals("PASSWORD")))))  {
						
						if (frame.auto_register <1) frame.auto_register = 1;
						if (settings.autoRegister <1) settings.autoRegister = 1;
						
					} else 
					{
						// No usable credentials: a level below 2 becomes 0, and a forced level of
						// 2 or more is kept.
						if (frame.auto_register <2) frame.auto_register = 0;
						if (settings.autoRegister <2) settings.autoRegister = 0;
					}
					
				}
			
				// The core value is set from the frame value, so both agree whichever branch ran.
				settings.autoRegister = frame.auto_register;
				
				// Parsed with new Boolean, so only "true" in any case turns these on.
				frame.auto_capabilityrequest = new Boolean(settings.getStr("capabilityrequest", "false"));
				frame.auto_natkeepalive  = new Boolean(settings.getStr("natkeepalive", "false"));
				
			} catch (Throwable t) {}
			
			try {
				settings.wpapiCache  = settings.getInt("wpapicahche",settings.wpapiCache);
				settings.wpapiConnectToAddress  = settings.getStr("wpapiconnecttoaddress",settings.wpapiConnectToAddress).trim();
				settings.wpapiListenIp  = settings.getStr("wpapilistenip",settings.wpapiListenIp);
				settings.wpapiListenPort  = settings.getInt("wpapilistenport",settings.wpapiListenPort);
				settings.wpapiListenPortTls  = settings.getInt("wpapilistenporttls",settings.wpapiListenPortTls);
				PhoneCore.wpapiForceTls = settings.getInt("wpapiforcetls",PhoneCore.wpapiForceTls);
				
				settings.wpapiUdpListenPort  = settings.getInt("wpapiudplistenport",settings.wpapiUdpListenPort);
				settings.maxLogSize = settings.getLong("maxlogsize",settings.maxLogSize);
				PhoneCore.waveHeaderLen = settings.getInt("waveheaderlen",PhoneCore.waveHeaderLen);
				settings.wpapiConnectPort  = settings.getInt("wpapiconnectport",settings.wpapiConnectPort);
				settings.canUseUdpNotifications = settings.getInt("canuseudpnotifications",settings.canUseUdpNotifications);
				
				settings.techPrefix =  settings.getStr("techprefix", settings.techPrefix).trim();
	
				// The rules start from the built-in default. Then filters, numpxrewrite and
				// numrewriterules are read, and the last one present wins.
				settings.numRewriteRules = settings.defaultNumRewriteRules();
				settings.numRewriteRules =  settings.getStr("filters", settings.numRewriteRules).trim();
				settings.numRewriteRules =  settings.getStr("numpxrewrite", settings.numRewriteRules).trim();
				settings.numRewriteRules =  settings.getStr("numrewriterules", settings.numRewriteRules).trim();
			
				settings.numRewriteRulesAdv =  settings.getStr("numrewriterulesadv", settings.numRewriteRulesAdv).trim(); 
				
				if ((settings.logLevel >=5) && ((settings.numRewriteRules.length() >0) || (settings.numRewriteRulesAdv.length() >0))) {
					
					frame.PutToDebugLog(5, "EVENT, number rewrite rules: " + settings.numRewriteRules + " / " + settings.numRewriteRulesAdv);
					
				}
				
				settings.blacklist =  settings.getStr("blacklist", settings.blacklist).trim();
				settings.whitelist =  settings.getStr("whitelist", settings.whitelist).trim();
			
				settings.blockMode = settings.getInt("blockmode",settings.blockMode); 
				settings.mediaEncHext = settings.getStr("mediaenchext", settings.mediaEncHext).trim(); 
				
				PhoneCore.brandId = settings.getInt("brandid", PhoneCore.brandId); 
				
				// Applied right after brandid is read, so the brand keys below see the new brand.
				settings.applyBrand();
				
				 // Presence is read from config only while it is below 3. -1 then means 1.
				 if (PhoneCore.enablePresence < 3)  PhoneCore.enablePresence  = settings.getInt("enablepresence",PhoneCore.enablePresence);
				 if (PhoneCore.enablePresence == -1)  PhoneCore.enablePresence = 1;
				 
				  	  settings.enablePresenceSip = settings.getInt("enablepresencesip",settings.enablePresenceSip);
					  // With presence at 1, a key name that depends on getInfo(75149) can override
					  // the SIP presence value read above.
					  if ((PhoneCore.enablePresence == 1) || (PhoneCore.enablePresence == -1)) {
						 settings.enablePresenceSip  = settings.getInt("enablepresencesip_" + settings.keySuffix(settings.getInfo(75149)),settings.enablePresenceSip);  
					  }	
				 
				 // As with presence, the BLF option is read from config only while it is below 3.
				 if (PhoneCore.enableBlf < 3)  PhoneCore.enableBlf = settings.getInt("enableblf",PhoneCore.enableBlf);
				
				String systemusername_cfg = settings.getStr("systemusername","").trim();

				if (systemusername_cfg.length() > 0) {
					
					// A new system username is saved only when it differs from the current one and
					// is not the USERNAME placeholder.
					if ((!(PhoneCore.systemUsername.equals(systemusername_cfg))) && (!(systemusername_cfg.equals("USERNAME"))) )  {

						PhoneCore.systemUsername = systemusername_cfg;
						settings.saveStr("systemusername",PhoneCore.systemUsername);
					
					}
					
				}
				
				settings.jTime = settings.getStr("jtime", settings.jTime);
				settings.jHour = settings.getInt("jhour", -1);
				settings.jMin = settings.getInt("jmin", -1);
				// Both times default to -1, so a job is scheduled only when jmin is set to 0 or
				// more.
				if (settings.jMin >= 0 )  settings.scheduleJob( );
								
				PhoneCore.packageName  = settings.getStr("packagename", PhoneCore.packageName).trim();
				
				PhoneCore.fcmClientId  = settings.getStr("fcmclientid", PhoneCore.fcmClientId).trim();
				PhoneCore.fcmGateway  = settings.getStr("fcmgateway", PhoneCore.fcmGateway).trim();
				
				// Read only while the field still holds -5, so once it has a real value the config
				// does not replace it.
				if (PhoneCore.lastHasFcm == -5) PhoneCore.lastHasFcm = settings.getInt("lasthasfcm", PhoneCore.lastHasFcm);
				
				// Push notifications are set when forced or when not yet initialized. The code 7
				// tags the caller.
				if  (settings.pushForced || !settings.pushInitialized) {
					
					settings.setPushNotifications(settings.getInt("pushnotifications",PhoneCore.pushNotifications),7);
					
				}
				
				// brandname is read after brandnamestr and wins.
				PhoneCore.brandName = settings.getStr("brandnamestr", PhoneCore.brandName).trim();
				PhoneCore.brandName = settings.getStr("brandname", PhoneCore.brandName).trim();
				
				PhoneCore.licenseId = settings.getStr("licenseid", PhoneCore.licenseId).trim();
				
				PhoneCore.tunnelServerAddress= settings.getStr("tunnelserveraddress", PhoneCore.tunnelServerAddress).trim();
				
				PhoneCore.preconfigServerAddress= settings.getStr("preconfig_serveraddress",PhoneCore.preconfigServerAddress).trim();
				
				settings.opusExt = settings.getStr("opusext",settings.opusExt).trim();
				settings.dropDuplicatePackets  = settings.getInt("dropduplicatepackets",settings.dropDuplicatePackets); 
					
				String lastpresence = settings.getStr("lastpresence",settings.lastPresence);
				// A non-empty stored presence is taken. invisible starts the invisible timer now,
				// any other value clears it.
				if (lastpresence.length()>0) {
					settings.lastPresence = lastpresence;
					if (settings.lastPresence.equalsIgnoreCase("invisible")) settings.invisibleSince = PhoneCore.now();
					else
						settings.invisibleSince =0;
				}
				
				settings.proxyUsername = settings.getStr("proxyusername",settings.proxyUsername).trim(); 
				settings.proxyPassword  = settings.getStr("proxypassword",settings.proxyPassword).trim();
				
				settings.remoteProxyUsername  = settings.getStr("remoteproxyusername",settings.remoteProxyUsername).trim();
				settings.remoteProxyPassword  = settings.getStr("remoteproxypassword",settings.remoteProxyPassword).trim();
				
				settings.acceptText = settings.getStr("accepttext",settings.acceptText).trim();
				settings.rejectText = settings.getStr("rejecttext",settings.rejectText).trim();
				
				settings.getSockLocalIp = settings.getInt("getsocklocalip",settings.getSockLocalIp);
				
				 settings.g7221Payload  = settings.getInt("g7221payload",settings.g7221Payload);
				 settings.g7221UwbPayload  = settings.getInt("g7221uwbpayload",settings.g7221UwbPayload); 
				 settings.ilbcPayload  = settings.getInt("ilbcpayload",settings.ilbcPayload);
				 
				 settings.speexPayload  = settings.getInt("speexpayload",settings.speexPayload);
				 settings.speexWbPayload  = settings.getInt("speexwbpayload",settings.speexWbPayload);
				 settings.speexUwbPayload  = settings.getInt("speexuwbpayload",settings.speexUwbPayload);
				   
				   settings.opusPayload  = settings.getInt("opuspayload",settings.opusPayload);
				   settings.opusWbPayload  = settings.getInt("opuswbpayload",settings.opusWbPayload);
				   settings.opusUwbPayload  = settings.getInt("opusuwbpayload",settings.opusUwbPayload);

				   settings.opusSwbPayload  = settings.getInt("opusswbpayload",settings.opusSwbPayload);
				  
					// a single payload type for all opus variants
					int opusAllPayload = settings.getInt("opusallpayload",0);
					// Placed after the per-variant keys, so a positive value replaces all four
					// payload types. 0 or a missing key leaves them alone.
					if (opusAllPayload > 0) {
						settings.opusPayload = opusAllPayload;
						settings.opusWbPayload = opusAllPayload;
						settings.opusUwbPayload = opusAllPayload;
						settings.opusSwbPayload = opusAllPayload;
					}
				  
				  settings.opusChannels = settings.getInt("opuschannels",settings.opusChannels);
				   
				   settings.g7221Bitrate  = settings.getInt("g7221bitrate",settings.g7221Bitrate);
				   settings.g7221UwbBitrate  = settings.getInt("g7221uwbbitrate",settings.g7221UwbBitrate);
				  
				   PhoneCore.userAgent= settings.getStr("useragent",PhoneCore.userAgent).trim();
					
				   PhoneCore.sdpSessionName = settings.getStr("sdpsessionname", PhoneCore.sdpSessionName).trim();
				   
				   settings.rDeviceId = settings.getStr("rdeviceid", settings.rDeviceId).trim();
				   settings.supportList = settings.getStr("supportlist", settings.supportList).trim();
				   
					settings.deviceAddress = settings.getStr("deviceaddress", settings.deviceAddress).trim();
					settings.email = settings.getStr("email", settings.email).trim();
					
					PhoneCore.sipProto  = settings.getStr("sipproto",PhoneCore.sipProto).trim();
					
					// Adds the trailing colon if it is missing, so sip becomes sip:. An empty
					// value stays empty.
					if ((PhoneCore.sipProto.length()>0) && (PhoneCore.sipProto.charAt(PhoneCore.sipProto.length()-1)!=':')) PhoneCore.sipProto = PhoneCore.sipProto + ":";
					
					// The IMS mode is read only when either spelling is present, and then
					// applyIms3gpp runs. The other IMS keys below are read either way.
					if (settings.getStr("ims3gpp","").length()>0 || settings.getStr("ims3gp","").length()>0) {
						PhoneCore.ims3gpp = settings.getInt("ims3gp",PhoneCore.ims3gpp);
						PhoneCore.ims3gpp = settings.getInt("ims3gpp",PhoneCore.ims3gpp); //"ims3gpp" overrides "ims3gp"
						settings.applyIms3gpp(); 
						
					}
					PhoneCore.ims3gppMinPhoneLen = settings.getInt("ims3gpp_minphonelen",PhoneCore.ims3gppMinPhoneLen); 	
						PhoneCore.ims3gppPhoneNum = settings.getInt("ims3gpp_phonenum",PhoneCore.ims3gppPhoneNum); 	
						PhoneCore.ims3gppAuthUname = settings.getInt("ims3gpp_authuname",PhoneCore.ims3gppAuthUname); 	
						PhoneCore.ims3gppSms = settings.getInt("ims3gpp_sms",PhoneCore.ims3gppSms); 
						PhoneCore.ims3gppSmsMultipart = settings.getInt("ims3gpp_sms_multipart",PhoneCore.ims3gppSmsMultipart); 
						PhoneCore.ims3gppSmsc = settings.getStr("ims3gpp_smsc", PhoneCore.ims3gppSmsc);
						PhoneCore.ims3gppUssd =  settings.getInt("ims3gpp_ussd",PhoneCore.ims3gppUssd); 

						// With IMS SMS on, an unset (negative) composing or offline chat option
						// becomes 0. Explicit keys read later can still change them.
						if (PhoneCore.ims3gppSms>0 && PhoneCore.sendChatIsComposing<0) PhoneCore.sendChatIsComposing = 0;
						if (PhoneCore.ims3gppSms>0 && PhoneCore.offlineChat<0) PhoneCore.offlineChat = 0;
						
					PhoneCore.sendChatIsComposing = settings.getInt("sendchatiscomposing",PhoneCore.sendChatIsComposing);
					
					PhoneCore.enable3pcc = settings.getInt("3pcc",PhoneCore.enable3pcc);
					PhoneCore.enable3pcc = settings.getInt("enable_3pcc",PhoneCore.enable3pcc);
					// A 3PCC level above 1 needs license level 40, otherwise it is capped at 1.
					// The warning appears only when the 3pcc key itself is set, not enable_3pcc.
					if (PhoneCore.enable3pcc>1 && PhoneCore.licenseLevel<40) {
						PhoneCore.enable3pcc = 1;
						if (settings.getStr("3pcc","").length()>0) settings.showWarning("WARNING, 3PCC " + settings.upgradeNotice);
					}
					
					settings.tlsVersion = settings.getStr("tlsversion",settings.tlsVersion).trim();
					
					// The transport number comes from itransport (default the configured
					// transport) and then transport, and is stored as configured.
					int itransport = settings.getInt("itransport",settings.configuredTransport);
					int transportVal = settings.getInt("transport",itransport);
					settings.configuredTransport = transportVal;
					// A negative value falls back to the preferred transport, then the current
					// transport, then 0 (UDP).
					if (transportVal<0) transportVal = settings.preferredTransport;
					if (transportVal<0) transportVal = settings.transport;
					if (transportVal<0) transportVal = 0;
					settings.transport = transportVal;
					// TLS needs license level 40. Below that, TCP is used and a warning is shown.
					if (settings.transport==2 && PhoneCore.licenseLevel<40) {
						settings.transport = 1;
						settings.showWarning("WARNING, TLS " + settings.upgradeNotice);
					}
					
					// A text value overrides the number: udp gives 0, tcp gives 1, tls gives 2
					// when licensed (otherwise 1 with a warning), and http gives 2. Other text
					// leaves the number.
					String transportStr = settings.getStr("transport","");
					if (transportStr.equalsIgnoreCase("udp")) {
						settings.transport = 0;
						settings.configuredTransport = 0;
					} else if (transportStr.equalsIgnoreCase("tcp")) {
						settings.transport = 1;
						settings.configuredTransport = 1;
					} else if (transportStr.equalsIgnoreCase("tls")) {
						if (PhoneCore.licenseLevel>=40) {
							settings.transport = 2;
							settings.configuredTransport = 2;
						} else {
							settings.transport = 1;
							settings.configuredTransport = 1;
							settings.showWarning("WARNING, TLS " + settings.upgradeNotice);
						}
					} else if (transportStr.equalsIgnoreCase("http")) {
						settings.transport = 2;
						settings.configuredTransport = 2;
					}
					
					// mediaencryption wins over mediaenc, and the result is kept as the initial
					// value.
					settings.mediaEncryption = settings.getInt("mediaenc",settings.mediaEncryption);
					settings.mediaEncryption = settings.getInt("mediaencryption",settings.mediaEncryption);
					settings.initialMediaEncryption = settings.mediaEncryption;
					settings.strictSrtp = settings.getInt("strictsrtp",settings.strictSrtp);
					settings.permissiveSrtpDecode = settings.getInt("permissivesrtpdecode",settings.permissiveSrtpDecode);
					settings.srtpSuite = settings.getStr("srtp_suite",settings.srtpSuite);
					settings.canCreateMultipleTcpClients = settings.getInt("cancreatemultipletcpclients",settings.canCreateMultipleTcpClients);
					settings.autoTransportUdpPacketLoss1 = settings.getInt("autotransport_udppacketloss1",settings.autoTransportUdpPacketLoss1);
					settings.autoTransportUdpPacketLoss2 = settings.getInt("autotransport_udppacketloss2",settings.autoTransportUdpPacketLoss2);
					settings.translateMode = settings.getInt("translatemode",settings.translateMode);
					settings.udpReadTimeout = settings.getInt("udpreadtimeout",settings.udpReadTimeout);
					
					PhoneCore.showServerInput = settings.getInt("showserverinput", PhoneCore.showServerInput);
					PhoneCore.autoProvisioning = settings.getInt("autoprovisioning", PhoneCore.autoProvisioning);
						
					// A value of 1 means automatic: it becomes 0 (hidden) when a server is locked,
					// otherwise 2.
					if (PhoneCore.showServerInput==1) {
						if (PhoneCore.lockedServer.length() > 0)
							PhoneCore.showServerInput = 0;
						else
							PhoneCore.showServerInput = 2;
						
					}	
					
				    PhoneCore.autoTransportDetect = settings.getBool("autotransportdetect",PhoneCore.autoTransportDetect);
					settings.canTransportSwitch = settings.getBool("canstransportswitch",settings.canTransportSwitch);
					settings.canTryUdpDirectEp = settings.getBool("cantryudpdirectep",settings.canTryUdpDirectEp);
					PhoneCore.allowSimpleUdpEncrypt = settings.getBool("allowsimpleudpencrypt",PhoneCore.allowSimpleUdpEncrypt);
					
					// Matched only when a code is known and the configured ssidcode equals it,
					// ignoring case.
					if ((PhoneCore.ssidCode.length()>0) && (settings.getStr("ssidcode","").trim().equalsIgnoreCase(PhoneCore.ssidCode)) ) {
						
						PhoneCore.ssidMatched = 1;
					
					}
					
					settings.autoTransportUdp = settings.getBool("autotransport_udp",settings.autoTransportUdp);
					settings.autoTransportTcpDirect = settings.getBool("autotransport_tcpdirect",settings.autoTransportTcpDirect);
					settings.autoTransportTcpDirect2 = settings.getBool("autotransport_tcpdirect2",settings.autoTransportTcpDirect2);
					settings.autoTransportTcpProxy = settings.getBool("autotransport_tcpproxy",settings.autoTransportTcpProxy);
					settings.autoTransportTcpProxySocks = settings.getBool("autotransport_tcpproxysocks",settings.autoTransportTcpProxySocks);
					settings.autoTransportTcpRemoteProxySocks = settings.getBool("autotransport_tcpremoteproxysocks",settings.autoTransportTcpRemoteProxySocks);
					settings.autoTransportRemoteProxyConnect = settings.getBool("autotransport_remoteproxyconnect",settings.autoTransportRemoteProxyConnect);
					settings.autoTransportTls = settings.getBool("autotransport_tls",settings.autoTransportTls);
					settings.autoTransportRemoteTunnel = settings.getBool("autotransport_remotetunnel",settings.autoTransportRemoteTunnel);
					settings.autoTransportProxyConnect = settings.getBool("autotransport_proxyconnect",settings.autoTransportProxyConnect);
					PhoneCore.autoTransportHttp = settings.getBool("autotransport_http",PhoneCore.autoTransportHttp);
					
					PhoneCore.extraHeaders = settings.getInt("extraheaders",PhoneCore.extraHeaders); 
					
					PhoneCore.directServerAddress = settings.getStr("directserveraddress", PhoneCore.directServerAddress).trim();
					PhoneCore.directServerDomain = settings.getStr("directserverdomain", PhoneCore.directServerDomain).trim();
					
					PhoneCore.backupServer = settings.getStr("backupserver", PhoneCore.backupServer).trim(); 
					PhoneCore.backupServerDomain = settings.getStr("backupserverdomain", PhoneCore.backupServerDomain).trim(); 
					
					// An empty direct server address falls back to serveraddressfirst.
					if (PhoneCore.directServerAddress.length()<1)  PhoneCore.directServerAddress = settings.getStr("serveraddressfirst","").trim();
					
					settings.audioDeviceIn = settings.getStr("audiodevicein",settings.audioDeviceIn).trim();
					settings.audioDeviceOut = settings.getStr("audiodeviceout",settings.audioDeviceOut).trim();
					settings.audioDeviceRing = settings.getStr("audiodevicering",settings.audioDeviceRing).trim();
					settings.profileStatusText = settings.getStr("profilestatustext",settings.profileStatusText).trim();
					settings.changeCodecForConf = settings.getInt("changecodecforconf", settings.changeCodecForConf);
					settings.allowRuntimeCodecChange = settings.getInt("allowruntimecodecchange", settings.allowRuntimeCodecChange);  
					
					 // Connection types 3 to 5 with no direct server use connection mode 2 and
					 // turn STUN off, unless STUN is at level 5 or more.
					 if ((settings.getConnectionType() == 3) || (settings.getConnectionType() == 4) || (settings.getConnectionType() ==5))  {
				       if (PhoneCore.directServerAddress.length()<1) {
				       	settings.connectionMode = 2;
				       	if (PhoneCore.useStun<5) PhoneCore.useStun = 0;
				       }   
				      }
				     
				     settings.useRport = settings.getInt("userport", settings.useRport);
				     settings.useRport = settings.getInt("use_rport", settings.useRport);
				     
					// Four aliases are read in turn and the last one present wins. Levels above 5
					// become 2.
					PhoneCore.useStun = settings.getInt("usestun",PhoneCore.useStun);
					PhoneCore.useStun = settings.getInt("use_stun",PhoneCore.useStun);
					PhoneCore.useStun = settings.getInt("use_fast_stun",PhoneCore.useStun);
					PhoneCore.useStun = settings.getInt("fast_stun",PhoneCore.useStun);
					if (PhoneCore.useStun > 5) PhoneCore.useStun = 2;
					
					// The frame parameter chain (default 1) turns RTP STUN off when it gives a
					// value below 1. The rtpstun keys below can set it again.
					int stunParameter= frame.getParameter("usestun", 1);  
						stunParameter= frame.getParameter("use_stun", stunParameter);
						stunParameter= frame.getParameter("use_fast_stun", stunParameter);
						stunParameter= frame.getParameter("fast_stun", stunParameter);
						
						if (stunParameter<1) PhoneCore.rtpStun = 0;
				 
					PhoneCore.rtpStun  = settings.getInt("rtpstun",PhoneCore.rtpStun);
					PhoneCore.rtpStun  = settings.getInt("use_rtpstun",PhoneCore.rtpStun);
				     
					if ((PhoneCore.rtpStun==0) && (PhoneCore.p2pRtp<2)) {
						
					}
					
					// no rtp stun needed when the destination is on the local network
					if (PhoneCore.rtpStun==1) {
						
						// Turned off (-1) when the address from getInfo(45562) is on the LAN, or
						// when the local IP toward the host from getInfo(45563) is in the same
						// subnet as that address.
						if (settings.isLanAddress(settings.getInfo(45562))) {
								PhoneCore.rtpStun=-1;
								if (settings.logLevel >=5) settings.log(5, "EVENT, turn off rtp stun on lan a " + settings.getInfo(45562));
								
						} else {
										
							if (settings.isSameSubnet(settings.getLocalIp(settings.getHost(settings.getInfo(45563))),   settings.getInfo(45563) )) {
								
								PhoneCore.rtpStun=-1;
								
								if (settings.logLevel >=5) settings.log(5, "EVENT, turn off rtp stun on same subnet a " + settings.getLocalIp(settings.getHost(settings.getInfo(45563))) +" "+ settings.getInfo(45563));
							}
							
						}
					}
					 settings.dnsRecordTimeout = settings.getInt("dnsrecordtimeout",settings.dnsRecordTimeout);
					 PhoneCore.p2pSignaling = settings.getInt("p2psignaling",PhoneCore.p2pSignaling);
					// p2prtp, fast_ice and use_fast_ice are read in turn, so the last one present
					// wins.
					PhoneCore.p2pRtp = settings.getInt("p2prtp",PhoneCore.p2pRtp);
					PhoneCore.p2pRtp = settings.getInt("fast_ice",PhoneCore.p2pRtp);
					PhoneCore.p2pRtp = settings.getInt("use_fast_ice",PhoneCore.p2pRtp);
					PhoneCore.p2pRtpEncrypt = settings.getInt("p2prtpencryt",PhoneCore.p2pRtpEncrypt);
					
					if (PhoneCore.p2pRtp <1) {
						settings.log(5, "EVENT, not using p2prtp");
					} 
					
					settings.aqTest = settings.getInt("aqtest",settings.aqTest);
					// A positive test mode turns off both peer-to-peer RTP and STUN, whatever was
					// read above.
					if (settings.aqTest > 0) {
						
						PhoneCore.p2pRtp = 0;
						PhoneCore.useStun = 0;
					}
				
					settings.waitForStun = settings.getInt("waitforstun",settings.waitForStun);
					settings.waitForMediaEnch = settings.getInt("waitformediaench",settings.waitForMediaEnch);
				    PhoneCore.enableMediaEnch = settings.getInt("enablemediaench",PhoneCore.enableMediaEnch);
				    // With media enhancement off, native audio is turned off too. The
				    // usenativeaudio key read later can set it again.
				    if (PhoneCore.enableMediaEnch ==0 ) settings.useNativeAudio = 0;
				    
				    settings.doubleSendRtp = settings.getInt("doublesendrtp",settings.doubleSendRtp); 
				    settings.disableNagle = settings.getInt("disablenagle",settings.disableNagle); 
				    
				    settings.allowShortPackets = settings.getInt("allowshortpackets",settings.allowShortPackets);
				    settings.allowEcho = settings.getInt("allowecho",settings.allowEcho);
				    settings.checkSystemHttpProxy = settings.getInt("checksystemhttpproxy",settings.checkSystemHttpProxy);
				    
				    settings.pastMaxCallCount = settings.getInt("pastmaxcallcount",settings.pastMaxCallCount);  
				    settings.multipleRtp = settings.getInt("multiplertp",settings.multipleRtp);
				   
				    settings.userDirType  = settings.getInt("userdirtype",settings.userDirType);
				   
				   // Each codec flag has a plain and an underscore spelling. The underscore form
				   // is read second and wins.
				   settings.useGsm = settings.getInt("usegsm",settings.useGsm);
				   settings.useGsm = settings.getInt("use_gsm",settings.useGsm);
				   
				   settings.useIlbc = settings.getInt("useilbc",settings.useIlbc);
				   settings.useIlbc = settings.getInt("use_ilbc",settings.useIlbc);
				   
				   settings.useSpeex = settings.getInt("usespeex",settings.useSpeex);
				   settings.useSpeex = settings.getInt("use_speex",settings.useSpeex);
				   
				   settings.useSpeexWb = settings.getInt("usespeexwb",settings.useSpeexWb);
				   settings.useSpeexWb = settings.getInt("use_speexwb",settings.useSpeexWb);
				   
				   settings.useSpeexUwb = settings.getInt("usespeexuwb",settings.useSpeexUwb);
				   settings.useSpeexUwb = settings.getInt("use_speexuwb",settings.useSpeexUwb);
				   
				   settings.useOpus  = settings.getInt("useopus",settings.useOpus);
				   settings.useOpus  = settings.getInt("use_opus",settings.useOpus);
				   
				   settings.useOpusWb   = settings.getInt("useopuswb",settings.useOpusWb);
				   settings.useOpusWb   = settings.getInt("use_opuswb",settings.useOpusWb);
				   
				   settings.useOpusUwb  = settings.getInt("useopusuwb",settings.useOpusUwb);
				   settings.useOpusUwb  = settings.getInt("use_opusuwb",settings.useOpusUwb);
				   
				    settings.useOpusSwb  = settings.getInt("useopusswb",settings.useOpusSwb);
				   settings.useOpusSwb  = settings.getInt("use_opusswb",settings.useOpusSwb);
				   
				   settings.useG7221 = settings.getInt("useg7221",settings.useG7221);
				   settings.useG7221 = settings.getInt("use_g7221",settings.useG7221);
				   
				   settings.useG7221Uwb = settings.getInt("useg7221uwb",settings.useG7221Uwb);
				   settings.useG7221Uwb = settings.getInt("use_g7221uwb",settings.useG7221Uwb);
				   
				   settings.opusFec  = settings.getInt("opus_cfg_fec",settings.opusFec);
				   settings.opusAnyRate  = settings.getInt("opus_cfg_anyrate",settings.opusAnyRate);
				   settings.opusAutoBiw  = settings.getInt("opus_autobiw",settings.opusAutoBiw);
				   settings.opusDtx  = settings.getInt("opus_cfg_dtx",settings.opusDtx);
				    settings.opusVbr  = settings.getInt("opus_cfg_vbr",settings.opusVbr);
				    settings.opusLoss  = settings.getInt("opus_cfg_loss",settings.opusLoss);
				    settings.opusComplexity  = settings.getInt("opus_cfg_complexity",settings.opusComplexity);
				    settings.opusSampleRate  = settings.getInt("opus_cfg_samplerate",settings.opusSampleRate);
				    settings.opusBitrate  = settings.getInt("opus_cfg_bitrate",settings.opusBitrate);
				    settings.opusBandwidth  = settings.getInt("opus_cfg_bw",settings.opusBandwidth);
				    
				    settings.opusReopenCount = settings.getInt("opus_reopencount",settings.opusReopenCount);
				    settings.opusReopenRate = settings.getInt("opus_reopenrate",settings.opusReopenRate);
				    
				    settings.wrongPubRegDetected  = settings.getInt("wrongpubregdetected",settings.wrongPubRegDetected);
				    
				    settings.strictIp  = settings.getBool("strictip", settings.strictIp);
				    settings.needUnregister  = settings.getBool("needunregister", settings.needUnregister);
				    settings.showToasts  = settings.getBool("showtoasts", settings.showToasts);
				    settings.disableWbForPstn = settings.getInt("disablewbforpstn",settings.disableWbForPstn);
				    settings.optimizeCodecOnConf = settings.getInt("optimizecodeconconf",settings.optimizeCodecOnConf);
				    
				    settings.detectLanPeers = settings.getInt("detectlanpeers",settings.detectLanPeers);
				    settings.disableWbOnMac = settings.getInt("disablewbonmac",settings.disableWbOnMac);
				    settings.releaseAfterWidebandCheck = settings.getBool("releaseafterwidebandcheck",  settings.releaseAfterWidebandCheck); 
				    
				    settings.reopenWithDifferentSampleRate  = settings.getInt("reopenwithdifferentsamplerate",settings.reopenWithDifferentSampleRate);
				    settings.callRetryOnReject  = settings.getInt("callretryonreject",settings.callRetryOnReject);
				    
				    settings.canLoadG729  = settings.getInt("canloadg729",settings.canLoadG729);
					settings.canLoadGsm  = settings.getInt("canloadgsm",settings.canLoadGsm);
					
					// an explicit codec setting turns off the low codec override
					PhoneCore.alwaysAllowLowCodec = settings.getInt("alwaysallowlowcodec",PhoneCore.alwaysAllowLowCodec);
					if (PhoneCore.alwaysAllowLowCodec ==1) {
					
						// Any explicit codec key turns off the low codec override, so the
						// configured codec list is used as given.
						if ((settings.getStr("useg729","").length()>0) || (settings.getStr("use_g729","").length()>0) || (settings.getStr("use_pcmu","").length()>0) || (settings.getStr("usepcmu","").length()>0) || (settings.getStr("use_pcma","").length()>0) ||
							(settings.getStr("use_opus","").length()>0) || (settings.getStr("use_opuswb","").length()>0) || (settings.getStr("use_opusuwb","").length()>0) || 
							(settings.getStr("use_speexwb","").length()>0) || (settings.getStr("usespeex","").length()>0) || (settings.getStr("use_speexuwb","").length()>0) || 
							(settings.getStr("use_gsm","").length()>0) || (settings.getStr("use_ilbc","").length()>0))
								PhoneCore.alwaysAllowLowCodec = 0;
					}
				    
				    settings.useG729  = settings.getInt("useg729",settings.useG729);
					settings.useG729  = settings.getInt("use_g729",settings.useG729);
				   
				   settings.playRing  = settings.getInt("playring",settings.playRing);
				   settings.tonePlayerMode  = settings.getInt("toneplayermode",settings.tonePlayerMode);
				
				   settings.playDisc  = settings.getInt("playdisc",settings.playDisc);
				   
				   settings.idleSeconds  = settings.getLong("idleseconds",settings.idleSeconds);
				   
				   settings.usePcmu  = settings.getInt("usepcmu",settings.usePcmu);
				   settings.usePcmu  = settings.getInt("use_pcmu",settings.usePcmu);
				   
				   settings.usePcma  = settings.getInt("usepcma",settings.usePcma);
				   settings.usePcma  = settings.getInt("use_pcma",settings.usePcma);

				   settings.useH264 = settings.getInt("use_h264",settings.useH264);
				   settings.useH265 = settings.getInt("use_h265",settings.useH265);
				   
				   settings.useMpeg4 = settings.getInt("use_mpeg4",settings.useMpeg4);
				   settings.useMpeg2 = settings.getInt("use_mpeg2",settings.useMpeg2);
				   settings.useMpeg1 = settings.getInt("use_mpeg1",settings.useMpeg1);
				   settings.useH261 = settings.getInt("use_h261",settings.useH261);
				   settings.useH263 = settings.getInt("use_h263",settings.useH263);
				   settings.useVp8 = settings.getInt("use_v8",settings.useVp8);
				   settings.useVp8 = settings.getInt("use_vp8",settings.useVp8);
				   settings.useVp9 = settings.getInt("use_v9",settings.useVp9);
				   settings.useVp9 = settings.getInt("use_vp9",settings.useVp9);
				   settings.useTheora = settings.getInt("use_theora",settings.useTheora);
				   
				   settings.maxJitterPackets = settings.getInt("maxjitterpackets",settings.maxJitterPackets);
				  
				   settings.codecRetry = settings.getBool("codecretry", settings.codecRetry);
				   
				   // The default of 2 leaves allowRecall alone. 0 caps it at 1, and 1 raises a
				   // lower value to 3. The allowrecall key read next overrides either way.
				   int redialOnFail = settings.getInt("redialonfail",2);
				   if (redialOnFail == 0) {
					   if (settings.allowRecall > 1) settings.allowRecall = 1;
				   } else if (redialOnFail == 1 && settings.allowRecall < 3) {
					   settings.allowRecall = 3;
				   }
				   
				   settings.allowRecall = settings.getInt("allowrecall",settings.allowRecall);
			      	
					settings.jitterSize = settings.getInt("jittersize",settings.jitterSize);
					// Values outside 0 to 6, including negatives, become 3.
					if ((settings.jitterSize<0) || (settings.jitterSize>6)) settings.jitterSize = 3;
				 
				   settings.allowSpeedup = settings.getInt("allowspeedup",settings.allowSpeedup);
				   
				   settings.allowFirstDrop = settings.getInt("allowfirstdrop",settings.allowFirstDrop);
				   
				   settings.rtpPort = settings.getInt("rtpport", settings.rtpPort);
				   settings.incRtpPort = settings.getInt("incrtpport", settings.incRtpPort);
				   settings.signalingPort = settings.getInt("signalingport", settings.signalingPort);
				   
				   settings.disableWriteToDesktop = settings.getInt("disablewritetodesktop", settings.disableWriteToDesktop);
				   
				   settings.natOpenPackets = settings.getInt("natopenpackets",settings.natOpenPackets);
				   settings.natOpenPacketsAlways = settings.getInt("natopenpacketsalways",settings.natOpenPacketsAlways);
				   
				   settings.streamSoundIsRtp  = settings.getInt("streamsoundisrtp",settings.streamSoundIsRtp);
				   
				   // Streaming keys are read only with a streaming license. Without one, a warning
				   // appears if any of the three main keys is set.
				   if (PhoneCore.streamingLicense >= 1) {
				   settings.sendMediaMode  = settings.getInt("sendmedia_mode",settings.sendMediaMode);
				   settings.sendMediaMType  = settings.getInt("sendmedia_mtype",settings.sendMediaMType);
				
				   settings.sendMediaDir  = settings.getInt("sendmedia_dir",settings.sendMediaDir);
				   settings.sendMediaType = settings.getInt("sendmedia_type",settings.sendMediaType);
				   settings.sendMediaType = settings.getInt("sendmedia_atype",settings.sendMediaType);
				   
				   settings.sendMediaLine  = settings.getInt("sendmediaout_line",settings.sendMediaLine);
				   settings.sendMediaLine  = settings.getInt("sendmedia_line",settings.sendMediaLine);

				   settings.sendMediaMarks  = settings.getInt("sendmedia_marks",settings.sendMediaMarks);
				   
				   settings.sendMediaInConf  = settings.getInt("sendmediain_conf",settings.sendMediaInConf);
				   settings.sendMediaInTo  = settings.getInt("sendmediain_to",settings.sendMediaInTo);
				   settings.sendMediaOutTo  = settings.getInt("sendmediaout_to",settings.sendMediaOutTo);
				   
				   settings.sendMediaFrom  = settings.getInt("sendmedia_from",settings.sendMediaFrom);
				   
				   settings.sendMediaToIp = settings.getStr("sendmedia_to_ip",settings.sendMediaToIp);
				   settings.sendMediaSeq  = settings.getInt("sendmedia_seq",settings.sendMediaSeq);
				   } else if (settings.getStr("sendmediain_to","").length()>0 || settings.getStr("sendmediaout_to","").length()>0
						   || settings.getStr("sendmedia_mode","").length()>0) {
					   settings.showWarning("WARNING,streaming " + settings.upgradeNotice);
				   }
				   
				   settings.natOpenPacketType = settings.getInt("natopenpackettype",settings.natOpenPacketType);
				   
				   settings.rejectCallsFromUnknown = settings.getInt("rejectcallsfromunknown",settings.rejectCallsFromUnknown);
			   	   
				   settings.rejectCallTo = settings.getInt("rejectcallto",settings.rejectCallTo);
				   
				   settings.allowReinit = settings.getInt("allowreinit",settings.allowReinit);
				   
				   settings.setRInstance = settings.getInt("setrinstance",settings.setRInstance);
				  
				   settings.setInstanceId = settings.getInt("setinstanceid",settings.setInstanceId);
				   
				   settings.setRoutePath = settings.getInt("setroutepath",settings.setRoutePath);
				   
				   settings.ciscoTest = settings.getInt("ciscotest",settings.ciscoTest);
				   
				   // Extra accounts are read only above license level 30.
				   if (PhoneCore.licenseLevel>30) {
				   	settings.extraRegisterAccounts = settings.getStr("extraregisteraccounts",settings.extraRegisterAccounts);
				   	settings.oldFcmAccounts = settings.getStr("oldfcmaccounts",settings.oldFcmAccounts);
				   }
				 
				   settings.acceptSrvExpire = settings.getInt("acceptsrvexpire",settings.acceptSrvExpire);
				   
				   settings.registerInterval = settings.getLong("registerinterval",settings.registerInterval);
				   settings.actualRegisterExpiresVal = settings.getLong("actualregisterexpires_val",settings.actualRegisterExpiresVal);
			       // The divider is parsed only when the key is present, with a default of 2.0
			       // when the text is not a number.
			       if (settings.getStr("actualregisterexpires_div","").length()>0) settings.actualRegisterExpiresDiv = PhoneCore.toFloat( settings.getStr("actualregisterexpires_div",""),2.0F); 
			       
			       settings.allowList = settings.getStr("allowlist",settings.allowList);
			       settings.blfUserList= settings.getStr("blfuserlist",settings.blfUserList);
			       settings.presenceUserList= settings.getStr("presenceuserlist",settings.presenceUserList);
			       settings.exContactList= settings.getStr("excontactlist",settings.exContactList);
			       
				   settings.authType = settings.getInt("authtype",settings.authType);
				  
				   settings.newDialogForRefer = settings.getInt("newdialogforrefer",settings.newDialogForRefer);
				   settings.useServerDomainForRefer = settings.getInt("useserverdomainforrefer",settings.useServerDomainForRefer); 
				   settings.allowRecordRouteComma = settings.getInt("allowrecordroutecomma",settings.allowRecordRouteComma);
				   settings.rrOrder = settings.getInt("rrorder",settings.rrOrder);
				   
				   settings.maxLines = settings.getInt("maxlines",settings.maxLines); 
				   // maxlineex is an alternate spelling read after maxlinesex and wins.
				   settings.maxLinesEx= settings.getInt("maxlinesex",settings.maxLinesEx);
				   settings.maxLinesEx= settings.getInt("maxlineex",settings.maxLinesEx);
					   
				   settings.discMode = settings.getInt("discmode",settings.discMode);
				      
				   settings.checkLastSdpConnect = settings.getInt("checklastsdpconnect", settings.checkLastSdpConnect);
				   
				   settings.transferType = settings.getInt("transfertype",settings.transferType);
				   settings.allowReplace = settings.getInt("allowreplace",settings.allowReplace);
				   settings.replaceType = settings.getInt("replacetype",settings.replaceType);
				   settings.enableDirectCalls = settings.getInt("enabledirectcalls",settings.enableDirectCalls);
				   settings.setServerFromTarget = settings.getInt("setserverfromtarget",settings.setServerFromTarget);
				   settings.enableTransferToOtherDomains = settings.getInt("enabletranfertootherdomains",settings.enableTransferToOtherDomains);
				   
				   settings.sendRegisterNotifications = settings.getInt("sendregisternotifications",settings.sendRegisterNotifications);
				   settings.sendBlockNotifications= settings.getInt("sendblocknotifications",settings.sendBlockNotifications);
				   
				   settings.fineTuneHistory = settings.getStr("finetunehistory",settings.fineTuneHistory);
				   
				   PhoneCore.askForWhitelist = settings.getInt("askforwhitelist",PhoneCore.askForWhitelist);
				   
				   PhoneCore.scheduledWakeupStarted = settings.getInt("scheduledwakeupstarted",PhoneCore.scheduledWakeupStarted);
				   
				   PhoneCore.serviceClassName = settings.getStr("serviceclassname", PhoneCore.serviceClassName);
				   
				   PhoneCore.operationMode = settings.getInt("operation_mode",PhoneCore.operationMode);
				  
				   PhoneCore.runService = settings.getInt("runservice",PhoneCore.runService);
				   
				   PhoneCore.scheduledWakeup = settings.getInt("scheduledwakeup",PhoneCore.scheduledWakeup);
				   
				   settings.dtmfPayload = settings.getInt("dtmfpayload",settings.dtmfPayload);
				   settings.checkViaAddress = settings.getInt("checkviaaddress",settings.checkViaAddress);
				   
				   settings.audioBufferLength = settings.getInt("audiobufferlength",settings.audioBufferLength);
				   
				   settings.enableAudioStreams = settings.getInt("enableaudiostreams",settings.enableAudioStreams);
				   settings.debugStreaming = settings.getInt("debugstreaming",settings.debugStreaming);
				   
				   settings.hideUsernamePwdInput = settings.getBool("hideusernamepwdinput",settings.hideUsernamePwdInput); 
				   settings.transferDelay = settings.getInt("transferdelay",settings.transferDelay); 
			  
				   settings.transferWithReplace  = settings.getInt("transferwithreplace",settings.transferWithReplace);
				   settings.transferWithReplace  = settings.getInt("transfwithreplace",settings.transferWithReplace);
		
				   settings.inverseTransfer = settings.getInt("inversetransfer",settings.inverseTransfer);
				   
				   settings.disconIncomingRefer  = settings.getInt("disconincomingrefer",settings.disconIncomingRefer);
				   
				   settings.subscribeForTransfer = settings.getInt("subscribefortransfer",settings.subscribeForTransfer); 
				   
				   PhoneCore.webrtcServerAddress = settings.getStr("webrtcserveraddress",PhoneCore.webrtcServerAddress);
				   
				   settings.videoPortFfmpegSendTo = settings.getInt("video_port_ffmpegsendto",settings.videoPortFfmpegSendTo); 
					   
				   settings.videoPortFfplayListen = settings.getInt("video_port_ffplaylisten",settings.videoPortFfplayListen); 
				   
				   settings.holdOnTransfer = settings.getInt("holdontransfer",settings.holdOnTransfer); 
				   settings.unholdOnTransfer = settings.getInt("unholdontransfer",settings.unholdOnTransfer); 
				   settings.waitForTransferNotify = settings.getInt("waitfortransfernotify",settings.waitForTransferNotify); 
				   
				   settings.musicOnHold = settings.getInt("musiconhold",settings.musicOnHold);
				   settings.musicOnHoldFile = settings.getStr("musiconholdfile",settings.musicOnHoldFile);
				   settings.holdType = settings.getInt("holdtypeonhold",settings.holdType);
					 settings.holdType = settings.getInt("holdtype",settings.holdType);
				   settings.muteOnHold = settings.getInt("muteonhold",settings.muteOnHold);
				   
				   settings.holdExplicit = settings.getInt("holdexplicite",settings.holdExplicit);
				   
				   settings.defMute = settings.getInt("defmute",settings.defMute);
				   
				   settings.defSetMuted = settings.getInt("defsetmuted",settings.defSetMuted);
				   settings.defSetHolded = settings.getInt("defsetholded",settings.defSetHolded);
				   settings.defSetHoldedVideo = settings.getInt("defsetholdedvideo",settings.defSetHoldedVideo);
				   settings.keepVideoSdpOnHold = settings.getInt("keepvideosdponhold",settings.keepVideoSdpOnHold); 
				  
				   PhoneCore.allowCallRedirect = settings.getInt("allowcallredirect",PhoneCore.allowCallRedirect);
				   
				   PhoneCore.upnpNat = settings.getInt("upnpnat",PhoneCore.upnpNat);
				   
				   PhoneCore.checkVolumeLevel = settings.getInt("checkvolumelevel",PhoneCore.checkVolumeLevel);
				   
				   PhoneCore.useCommDevice = settings.getInt("usecommdevice",PhoneCore.useCommDevice);
				   
				   // Sets a default audio focus from the comm device mode: 0 gives 1 and 1 gives
				   // 2. The focusaudio key read later overrides it.
				   if (PhoneCore.useCommDevice==0) settings.focusAudio = 1;
				   else if (PhoneCore.useCommDevice==1) {
					   settings.focusAudio = 2;
				   }
				   
				   // A negative value gets a platform default: 1 for web app or JS API, 0 for
				   // server, silent or gateway, and 1 for mac or linux. Other platforms stay
				   // negative unless the key sets a value.
				   if (PhoneCore.disableSameCall < 0) {
				
					   if (PhoneCore.isWebApp || PhoneCore.isJsApi) 
						   PhoneCore.disableSameCall = 1;
					   else if (PhoneCore.isServer || PhoneCore.silentMode || PhoneCore.isGateway)
						   PhoneCore.disableSameCall = 0;
					   else if (PhoneCore.isMac || PhoneCore.isLinux)
						   PhoneCore.disableSameCall = 1;
					   
				   }
				   
				   PhoneCore.disableSameCall = settings.getInt("disablesamecall",PhoneCore.disableSameCall);
				   
				  settings.forceReregister = settings.getInt("forcereregister",settings.forceReregister);
				   settings.searchForLocalAddress= settings.getInt("searchforlocaladdress",settings.searchForLocalAddress);
				   
				   settings.acceptHoldChange = settings.getInt("acceptholdchange",settings.acceptHoldChange);
				   settings.addContactToRoute  = settings.getInt("addcontacttoroute",settings.addContactToRoute);
				   settings.httpContentLength = settings.getInt("httpcontentlength", settings.httpContentLength);
				   settings.playbackStreamFormat = settings.getInt("playbacksteamformat", settings.playbackStreamFormat);
				   settings.realtimePlayback = settings.getInt("realtimeplayback", settings.realtimePlayback);
				   
				   settings.voiceRecording = settings.getInt("voicerecording", settings.voiceRecording);
				   // Recording needs license level 30 and a recording license. Otherwise it is
				   // turned off with a warning.
				   if (settings.voiceRecording > 0 && (PhoneCore.licenseLevel < 30 || PhoneCore.voiceRecordLicense < 1)) {
					   settings.voiceRecording = 0;
					   settings.showWarning("WARNING,voice record " + settings.upgradeNotice);
				   }
				   
				   // remember the last configured voice recording value
				   if (settings.getStr("voicerecording","").length()>0) {
					   // An explicit key updates and saves the remembered value whenever it
					   // differs.
					   if (settings.lastEpVoiceRecording != settings.voiceRecording) {
						   settings.lastEpVoiceRecording = settings.voiceRecording;
						   settings.setValue("lastepvoicerecording", settings.lastEpVoiceRecording);
					   }
				   } else {
					   // Without the key, the stored value is used. A stored value below 1 that
					   // differs is replaced by the current setting. Example: stored 0 and
					   // recording 1 gives a saved 1, while stored 2 stays 2.
					   settings.lastEpVoiceRecording = settings.getInt("lastepvoicerecording", settings.lastEpVoiceRecording);
					   if (settings.lastEpVoiceRecording < 1 && settings.lastEpVoiceRecording != settings.voiceRecording) {
						   settings.lastEpVoiceRecording = settings.voiceRecording;
						   settings.setValue("lastepvoicerecording", settings.lastEpVoiceRecording);
					   }
				   }
				   
				   settings.keepRecFiles = settings.getInt("keeprecfiles", settings.keepRecFiles);
				   
				   // On Android the boolean key, when present, replaces the recording value.
				   if (PhoneCore.isAndroid && settings.getStr("androidvoicerecording","").length()>0) {
					   if (settings.getBool("androidvoicerecording", false))
						   settings.voiceRecording = 1;
					   else
						   settings.voiceRecording = 0;
				   }
				   
				   String voiceRecUpload = settings.getStr("voicerecupload","").trim();
				   if (voiceRecUpload.length()>0) settings.setVoiceRecUpload(voiceRecUpload);
				   
				   settings.voiceRecFormat = settings.getInt("voicerecformat", settings.voiceRecFormat);
				   settings.syncVoiceRec = settings.getInt("syncvoicerec", settings.syncVoiceRec);
				   settings.maxVoiceRecDiff = settings.getInt("maxvoicerecdiff", settings.maxVoiceRecDiff);
				   // Synced recording needs audio stream level 3 or more, otherwise it is off.
				   if (settings.enableAudioStreams < 3) settings.syncVoiceRec = 0;
				   
				   settings.voiceRecordingBuff = settings.getInt("voicerecordingbuff", settings.voiceRecordingBuff);
				   settings.voiceRecFilename = settings.getInt("voicerecfilename", settings.voiceRecFilename);
				   settings.voiceRecordingUploadSec = settings.getInt("voicerecordinguploadsec", settings.voiceRecordingUploadSec);
				   // uploadretry is read after ftpretry and wins.
				   settings.uploadRetry = settings.getInt("ftpretry", settings.uploadRetry);
				   settings.uploadRetry = settings.getInt("uploadretry", settings.uploadRetry);
				   settings.httpUploadMode = settings.getInt("httpuploadmode", settings.httpUploadMode);
				   settings.voiceRecFilenamePrefix = settings.getStr("voicerecfilenameprefix", settings.voiceRecFilenamePrefix);
				   settings.voiceRecFtpAddr = settings.getStr("voicerecftp_addr", settings.voiceRecFtpAddr).trim();
				   settings.voiceRecHttpAddr = settings.getStr("voicerechttp_addr", settings.voiceRecHttpAddr).trim();
				   settings.httpRecStreaming = settings.getInt("httprecstreaming", settings.httpRecStreaming);
				   settings.waitForUnregister = settings.getLong("waitforunregister", settings.waitForUnregister);
				   settings.unregExtraAccounts = settings.getInt("unregextraccounts", settings.unregExtraAccounts);
				   settings.clearCredentialsOnUnreg = settings.getInt("clearcredentialsonunreg", settings.clearCredentialsOnUnreg);
				   settings.disconUnregister = settings.getInt("disconunregister", settings.disconUnregister);
				   settings.callerIdDisplay = settings.getInt("calleriddisplay", settings.callerIdDisplay);
				   PhoneCore.autoUnregister = settings.getLong("autounregister", PhoneCore.autoUnregister);
				   settings.rejectAction = settings.getInt("rejectaction", settings.rejectAction);
				   settings.useHttpProxy = settings.getInt("usehttpproxy", settings.useHttpProxy);
				   settings.useHttpProxy = settings.getInt("use_httpproxy", settings.useHttpProxy);
				   settings.httpMode = settings.getInt("httpmode", settings.httpMode);
				   settings.favorizeContactAddr = settings.getInt("favorizecontactaddr", settings.favorizeContactAddr);
				   settings.fixTheContactPort = settings.getInt("fixthecontactport", settings.fixTheContactPort);
				   settings.checkTargetBranch = settings.getInt("checktargetbranch", settings.checkTargetBranch);
				   settings.contactAddress = settings.getInt("contactaddress", settings.contactAddress);
				   settings.contactAddressTransport = settings.getInt("contactaddresstransport", settings.contactAddressTransport);
				   settings.contactAddressFailback = settings.getInt("contactaddressfailback", settings.contactAddressFailback);
				   settings.unbindBeforeReregister = settings.getInt("unbindbeforereregister", settings.unbindBeforeReregister);
				   settings.audioQueueMaxSize = settings.getInt("audioqueuemaxsize", settings.audioQueueMaxSize);
				   settings.audioRecThread = settings.getInt("audiorecthread", settings.audioRecThread);
				   settings.audioPlayThread = settings.getInt("audioplaythread", settings.audioPlayThread);
				   settings.audioPlayThread2 = settings.getInt("audioplaythread2", settings.audioPlayThread2);
				   settings.asyncAudioOpen = settings.getInt("asyncaudioopen", settings.asyncAudioOpen);
				   settings.disconTransfer = settings.getInt("discontransfer", settings.disconTransfer);
				   settings.allowVendorServices = settings.getInt("allowmizuservices", settings.allowVendorServices);
				   settings.networkChecks = settings.getInt("networkchecks", settings.networkChecks);
				   settings.networkChecksDomain = settings.getStr("networkchecksdomain", settings.networkChecksDomain);
				   
				   // A custom phone sets profile modes 3 and 2 and gives port knocking and key
				   // handling a default of 1 when they are negative. Their keys below can still
				   // override.
				   PhoneCore.customPhone = settings.getInt("customphone", PhoneCore.customPhone);
				   if (PhoneCore.customPhone > 0) {
					   PhoneCore.profileMode = 3;
					   PhoneCore.profileSubMode = 2;
					   if (PhoneCore.portKnock < 0) PhoneCore.portKnock = 1;
					   if (PhoneCore.handleFeKey < 0) PhoneCore.handleFeKey = 1;
				   }
				   PhoneCore.portKnock = settings.getInt("portknock", PhoneCore.portKnock);
				   PhoneCore.handleFeKey = settings.getInt("handlefekey", PhoneCore.handleFeKey);
				   
				   settings.checkSubscriptionState = settings.getInt("checksubscriptionstate", settings.checkSubscriptionState);
				   settings.ackForAuthRequest = settings.getInt("ackforauthrequest", settings.ackForAuthRequest);
				   
				   settings.timer = settings.getLong("timer", settings.timer);
				   settings.timer2 = settings.getLong("timer2", settings.timer2);
				   settings.timer3 = settings.getLong("timer3", settings.timer3);
				   // A value below 1 for timer or timer3 becomes 10. timer2 outside 1 to 1000
				   // becomes 10.
				   if (settings.timer < 1L) settings.timer = 10L;
				   if (settings.timer3 < 1L) settings.timer3 = 10L;
				   if (settings.timer2 < 1L || settings.timer2 > 1000L) settings.timer2 = 10L;
				   // A non-default timer2 sets the idle timeout to 12000 times its value. Example:
				   // 5 gives 60000. The idletimeut key read later overrides it.
				   if (settings.timer2 != 10L) settings.idleTimeout = 12000L * settings.timer2;
				   
				   settings.mainLogicWaitMultiplier = settings.getInt("mainlogicwaitmultiplier", settings.mainLogicWaitMultiplier);
				   settings.audioRecorder = settings.getInt("audiorecorder", settings.audioRecorder);
				   settings.useRoutingApi = settings.getInt("useroutingapi", settings.useRoutingApi);
				   settings.audioPlayer = settings.getInt("audioplayer", settings.audioPlayer);
				   settings.speakerphonePlayer = settings.getInt("speakerphoneplayer", settings.speakerphonePlayer);
				   settings.speakerphoneOutput = settings.getInt("speakerphoneoutput", settings.speakerphoneOutput);
				   PhoneCore.audioManagerMode = settings.getInt("audiomanagermode", PhoneCore.audioManagerMode);
				   PhoneCore.audioPlayerUsage = settings.getInt("audioplayerusage", PhoneCore.audioPlayerUsage);
				   settings.incomingCallAlert = settings.getInt("incomingcallalert", settings.incomingCallAlert);
				   settings.forceWifi = settings.getInt("forcewifi", settings.forceWifi);
				   settings.honorDataSaver = settings.getInt("honordatasaver", settings.honorDataSaver);
				   settings.honorDnd = settings.getInt("honordnd", settings.honorDnd);
				   settings.dndExceptions = settings.getStr("dndexceptions", settings.dndExceptions);
				   settings.honorAirplane = settings.getInt("honorairplan", settings.honorAirplane);
				   settings.aSpeakerMode = settings.getInt("aspeakermode", settings.aSpeakerMode);
				   settings.autoUseBluetooth = settings.getInt("autousebluetooth", settings.autoUseBluetooth);
				   settings.acceptHeader = settings.getStr("acceptheader", settings.acceptHeader);
				   settings.allowEventsHeader = settings.getStr("alloweventsheader", settings.allowEventsHeader);
				   
				   PhoneCore.charsetSip = settings.getStr("charset", PhoneCore.charsetSip);
				   // charset_sip is read after charset and wins.
				   PhoneCore.charsetSip = settings.getStr("charset_sip", PhoneCore.charsetSip);
				   PhoneCore.charsetBytes = settings.getStr("charset_bytes", PhoneCore.charsetBytes);
				   PhoneCore.charsetMedia = settings.getStr("charset_media", PhoneCore.charsetMedia);
				   
				   // fall back to another charset when the configured one is not available
				   if (PhoneCore.charsetSip.length() > 0) {
					   try {
						   if (!Charset.isSupported(PhoneCore.charsetSip)) {
							   // An unsupported name is replaced by UTF-8. If the unsupported name
							   // was already UTF-8, ISO-8859-1 is tried. If that also fails, the
							   // field is emptied. Example: an unknown name becomes UTF-8.
							   if (!PhoneCore.charsetSip.equalsIgnoreCase("UTF-8")) PhoneCore.charsetSip = "UTF-8";
							   else PhoneCore.charsetSip = "ISO-8859-1";
							   if (!Charset.isSupported(PhoneCore.charsetSip)) PhoneCore.charsetSip = "";
						   }
					   } catch (Throwable e) {
						   settings.logException(5, "phone.charset_sip not supported", e);
					   }
				   }
				   // The same fallback is applied to the byte charset. The media charset is not
				   // checked.
				   if (PhoneCore.charsetBytes.length() > 0) {
					   try {
						   if (!Charset.isSupported(PhoneCore.charsetBytes)) {
							   if (!PhoneCore.charsetBytes.equalsIgnoreCase("UTF-8")) PhoneCore.charsetBytes = "UTF-8";
							   else PhoneCore.charsetBytes = "ISO-8859-1";
							   if (!Charset.isSupported(PhoneCore.charsetBytes)) PhoneCore.charsetBytes = "";
						   }
					   } catch (Throwable e) {
						   settings.logException(5, "phone.charset_bytes not supported", e);
					   }
				   }
				   
				   settings.focusAudio = settings.getInt("focusaudio", settings.focusAudio);
				   settings.speakerMode = settings.getInt("speakermode", settings.speakerMode);
				   // The short keys rtcp and prack are read second and win.
				   settings.enableRtcp = settings.getBool("enablertcp", settings.enableRtcp);
				   settings.enableRtcp = settings.getBool("rtcp", settings.enableRtcp);
				   settings.enablePrack = settings.getBool("enableprack", settings.enablePrack);
				   settings.enablePrack = settings.getBool("prack", settings.enablePrack);
				   
				   settings.sendSessionId = settings.getInt("sessionid",settings.sendSessionId);
				   settings.sendSessionId = settings.getInt("sendsessionid",settings.sendSessionId);
				   
				   settings.sendRegistrationEvent = settings.getBool("sendregistrationevent",settings.sendRegistrationEvent);
				   
				   PhoneCore.alternateLocalPorts = settings.getStr("alternatelocalports",PhoneCore.alternateLocalPorts);
				   
				   settings.hasConnect  = settings.getBool("hasconnect",settings.hasConnect);
				   
				   PhoneCore.hasGui = settings.getBool("hasgui",PhoneCore.hasGui);
				   
				  settings.localAddrFromSock  = settings.getInt("localaddrfromsock",settings.localAddrFromSock);
				   
				   settings.udpConnect  = settings.getInt("udpconnect",settings.udpConnect);
				   
				   settings.optionsAnswer = settings.getInt("optionsanswer",settings.optionsAnswer);
				   
				   settings.voicemail = settings.getInt("voicemail",settings.voicemail);
				   settings.voicemailFailed = settings.getInt("voicemailfailed",settings.voicemailFailed);

				   // Only the two exact values tested below call a frame method. Any other value,
				   // including the default 0, does nothing.
				   int adbtlc = settings.getInt("adbtlc",0);
				   if (adbtlc==741) frame.API_SetBChange();
				   else if (adbtlc==914) frame.API_SetAChange();
				   
				  // Voicemail is turned off below license level 30, after the key was read.
				  if (PhoneCore.licenseLevel <30) {
					  settings.voicemail = 0;
				   }
				   
				   PhoneCore.voicemailNum = settings.getStr("voicemailnum",PhoneCore.voicemailNum);
				   
				   settings.mustConnect  = settings.getBool("mustconnect",settings.mustConnect);
				   
				   settings.preferUserSettings  = settings.getBool("preferusersettings",settings.preferUserSettings);
				   
				   settings.hasHold  = settings.getBool("hashold",settings.hasHold);
				    
				   settings.hasMute  = settings.getBool("hasmute",settings.hasMute);
				   
				   settings.checkSrvRecords  = settings.getInt("checksrvrecords",settings.checkSrvRecords);
				   settings.checkMultiARecords  = settings.getInt("checkmultiarecords",settings.checkMultiARecords);
				  
				   settings.dnsCanFailover  = settings.getInt("dnscanfailower",settings.dnsCanFailover);
				   settings.dnsCanFailover  = settings.getInt("srvcanfailower",settings.dnsCanFailover);
				   
				   settings.srvAllWeight  = settings.getInt("srvallweight",settings.srvAllWeight);
				   
				   settings.hasRedial = settings.getBool("hasredial",settings.hasRedial);
				   
				   settings.refreshMixers = settings.getInt("refreshmixers",settings.refreshMixers);
				   
				   settings.mediaOpenRst = settings.getInt("mediaopenrst",settings.mediaOpenRst);
				   settings.mediaOpenTimeout = settings.getLong("mediaopentimeout",settings.mediaOpenTimeout);
				   
				   settings.useAudioDevicePlayback = settings.getBool("useaudiodeviceplayback",settings.useAudioDevicePlayback);
				   
				   settings.checkMicrophone = settings.getInt("checkmicrophone",settings.checkMicrophone);
				    
				   // Microphone check 2 forces device recording on, and -1 forces it off. An
				   // explicit useaudiodevicerecord key below can change this.
				   if (settings.checkMicrophone == 2) settings.useAudioDeviceRecord = true;
				   else if (settings.checkMicrophone == -1) settings.useAudioDeviceRecord = false;
				   	
				   if ((settings.getStr("useaudiodevicerecord","").length()>0) ) {
					   
					   settings.useAudioDeviceRecord = settings.getBool("useaudiodevicerecord",settings.useAudioDeviceRecord);
					   
					   String adr = settings.getStr("useaudiodevicerecord","");
					   
					   // Numeric text from -1 to 2 sets both fields: -1 gives off with check 0, 0
					   // gives on with check 0, 1 gives on with check 1, and 2 gives on with check
					   // 2.
					   if (!((adr.equalsIgnoreCase("false")) || (adr.equalsIgnoreCase("true")) )) {
					   
						   if ( (adr.equals("-1") || (adr.equals("0"))  || (adr.equals("1"))  || (adr.equals("2")) )  )
						   {
							    switch (PhoneCore.toInt(adr, -2))
							    {
							    case -1: settings.useAudioDeviceRecord = false; settings.checkMicrophone=0;  break;
							    
							    case 0:  settings.useAudioDeviceRecord = true; settings.checkMicrophone=0;   break;
							    
							    case 1:  settings.useAudioDeviceRecord = true; settings.checkMicrophone=1;  break;
							    
							    case 2:  settings.useAudioDeviceRecord = true; settings.checkMicrophone=2;  break;
							    
							    }
						   }
					   } else {
						   
						   // For true or false, the check level is brought in line: on with -1
						   // becomes 0, off with 2 becomes 1.
						   if ((settings.useAudioDeviceRecord == true)   && (settings.checkMicrophone==-1)) settings.checkMicrophone=0;
						   else if ((settings.useAudioDeviceRecord == false) && (settings.checkMicrophone==2)) settings.checkMicrophone=1;
						   
					   }
				   }
					   
				   settings.hasConference = settings.getBool("hasconference",settings.hasConference);
				   settings.conferenceAddAllLines = settings.getInt("conference_addalllines",settings.conferenceAddAllLines );
				   settings.conferenceTrackLines  = settings.getInt("conference_tracklines",settings.conferenceTrackLines );
				   
				   settings.hasAudio  = settings.getBool("hasaudio",settings.hasAudio);
				   
				   PhoneCore.logToConsole = settings.getInt("logtoconsole",PhoneCore.logToConsole);
				   PhoneCore.logcat = settings.getBool("logcat",PhoneCore.logcat);
				   PhoneCore.systemOut = settings.getBool("systemout",PhoneCore.systemOut);
				   PhoneCore.logQueueSize = settings.getInt("logquesize",PhoneCore.logQueueSize);
				   
				   settings.changeAudioDevImmediate = settings.getBool("changeaudiodevimmediate",settings.changeAudioDevImmediate);
				   
				   settings.autoAcceptPresenceRequests = settings.getInt("autoacceptpresencrequests",settings.autoAcceptPresenceRequests);
				   settings.forceGc = settings.getInt("forcegc",settings.forceGc);
				   
				   settings.invRecordRoute= settings.getBool("invrecordroute",settings.invRecordRoute);
				   
				   settings.changeSpToRing = settings.getInt("changesptoring",settings.changeSpToRing);

				   // the next call id is used only once
				   settings.nextCallId = settings.getStr("nextcallid",settings.nextCallId);
				   
				   // Cleared in the stored settings right after reading, so the preset call id is
				   // used for one start only.
				   if (settings.nextCallId.length()>0)  settings.saveStr("nextcallid","");
				   
				   settings.ringCode=settings.getInt("ringcode",settings.ringCode);
				 
				   PhoneCore.sendSessionProgress = settings.getInt("sendsessionprogress", PhoneCore.sendSessionProgress);
				   
				   settings.discCode  = settings.getInt("disccode", settings.discCode);
				
				   settings.disableLocalhostQuery = settings.getInt("disablelocalhostquery", settings.disableLocalhostQuery);

				   settings.userRejectDiscCode  = settings.getInt("userrejectdisccode", settings.userRejectDiscCode);
	
				   settings.autoRejectDiscCode  = settings.getInt("autorejectdisccode", settings.autoRejectDiscCode);
				
				   settings.blockRejectCode  = settings.getInt("blockrejectcode", settings.blockRejectCode);

				   settings.keepAliveInterval  = settings.getLong("keepaliveival", settings.keepAliveInterval);
				   // Turning SIP keepalive off sets the interval to 0, even after keepaliveival
				   // was read.
				   if (settings.getBool("sipkeepalive", true)==false) settings.keepAliveInterval = 0;
				   
				   settings.rtpKeepAliveInterval  = settings.getLong("rtpkeepaliveival", settings.rtpKeepAliveInterval);
				   
				   settings.rtpKeepAliveMultiplier  = settings.getInt("rtpkeepalivemultiplier", settings.rtpKeepAliveMultiplier);
				   
				   settings.keepAliveType  = settings.getInt("keepalivetype", settings.keepAliveType);
				   
				   settings.reconnectOnNoKeepAlive  = settings.getInt("reconnectonnokeepalive", settings.reconnectOnNoKeepAlive);
				   
				   settings.presenceExpire  = settings.getLong("presenceexpiresec", settings.presenceExpire);
				   settings.presenceExpire  = settings.getLong("presenceexpire", settings.presenceExpire);
				   
				   settings.ringTimeout  = settings.getLong("ringtimeot", settings.ringTimeout);
				   settings.ringTimeout  = settings.getLong("ringtimeout", settings.ringTimeout);
				   
				   settings.callTimeout  = settings.getLong("calltimeout", settings.callTimeout);
				   // A timeout below 1 means no configured limit, and the fixed value 64800000 is
				   // used as the effective timeout.
				   if (settings.callTimeout<1) settings.effectiveCallTimeout = 64800000L;
				   else
					   settings.effectiveCallTimeout = settings.callTimeout;
				   
				   settings.idleTimeout  = settings.getLong("idletimeut", settings.idleTimeout);
				   
				   // Four alias keys are read in turn, and incomingcallpopup, read last, wins.
				   settings.incomingCallPopup  = settings.getInt("hasincomigcall",settings.incomingCallPopup);
				   settings.incomingCallPopup  = settings.getInt("hasincomingcall",settings.incomingCallPopup);
				   
				   settings.incomingCallPopup  = settings.getInt("hasincomingcallpopup",settings.incomingCallPopup);
				   settings.incomingCallPopup  = settings.getInt("incomingcallpopup",settings.incomingCallPopup);
				   
				   settings.hasLogo  = settings.getBool("haslogo",settings.hasLogo);
				   
				   settings.stereoMode  = settings.getBool("stereomode",settings.stereoMode);
				   
				   settings.startRecordingFirst  = settings.getBool("startrecordingfirst",settings.startRecordingFirst);
				   
				   settings.enableAecOnMac  = settings.getBool("enableaeconmac",settings.enableAecOnMac);
				   settings.opusOnMac32bit  = settings.getBool("opusonmac32bit",settings.opusOnMac32bit);

				   settings.sendRtpOnMuted  = settings.getBool("sendrtponmuted",settings.sendRtpOnMuted);
				   
				   settings.checkHeadset  = settings.getBool("checkheadset",settings.checkHeadset);
				   
				  PhoneCore.fcmSent  = settings.getInt("fcmsent",PhoneCore.fcmSent);
				   
				   settings.sendRtpOnFailed  = settings.getInt("sendrtponfailed",settings.sendRtpOnFailed);
				   settings.sendRtpOnDisabled  = settings.getInt("sendrtpondisabled",settings.sendRtpOnDisabled);

				   String messagedlg = settings.getStr("messagedlg", "");
				   if (messagedlg.length()>0) {
					   
					    // Shows a modal dialog during init, so init waits until the user closes
					    // it.
					    JOptionPane.showConfirmDialog(null, messagedlg ,"Quarivia -Message", JOptionPane.DEFAULT_OPTION);
						   
				   }
					   
				   settings.sendMac  = settings.getBool("sendmac",settings.sendMac);
				   
				   settings.sendSipLine =  settings.getStr("sendsipline", settings.sendSipLine);
				   
				   settings.ringtone  = settings.getStr("ringtone",settings.ringtone);
				   settings.ringtoneOut  = settings.getStr("ringtoneout",settings.ringtoneOut);
				   
				   settings.playDtmfSound  = settings.getInt("playdtmfsound",settings.playDtmfSound);
				   settings.beepOnConnect = settings.getInt("beeponconnect",settings.beepOnConnect);

				   settings.beepOnIncoming  = settings.getInt("beeponincoming",settings.beepOnIncoming);
				   settings.ringInCall  = settings.getInt("ringincall",settings.ringInCall);
				   settings.geolocation  = settings.getInt("geolocation",settings.geolocation);
				   settings.altExternPublicIp  = settings.getInt("altexternpublicip",settings.altExternPublicIp);
				   
				   settings.extCheckLocalIp  = settings.getInt("extchecklocalip",settings.extCheckLocalIp);
				   
				  settings.beepType   = settings.getInt("beeptype",settings.beepType);
								  
				  settings.systemBeepType   = settings.getInt("systembeeptype",settings.systemBeepType);
				  
				  settings.beepFrequency   = settings.getInt("beepfrequency",settings.beepFrequency );
				  
				  settings.vadStatInterval   = settings.getLong("vadstat_ival",settings.vadStatInterval );
				  
				  settings.enableNoMicVoiceWarning   = settings.getInt("enablenomicvoicewarning",settings.enableNoMicVoiceWarning);
				  
				  settings.vadStat=settings.getInt("vadstat",settings.vadStat);
				  // Mode 1 becomes 2 on a network delay above 1500. A mode above 1 raises vad to 4
				  // when vad is below 4 and not 1. The vad keys read next can still override.
				  if (settings.vadStat == 1 && settings.getNetworkDelay()>1500) settings.vadStat = 2;
				  
				  if ((settings.vadStat>1) && (settings.vad<4) && (settings.vad!=1)) settings.vad = 4;
				  
				  settings.vad=settings.getInt("alwaysvad",settings.vad);
				  settings.vad=settings.getInt("vad",settings.vad);
				  settings.forceVad=settings.getInt("forcevad",settings.forceVad);
				  
				  settings.vadByLine=settings.getInt("vadbyline",settings.vadByLine);
				   
				  settings.proximitySensor=settings.getInt("proximitysensor",settings.proximitySensor);
				  settings.plc=settings.getBool("plc",settings.plc);
				  settings.aec=settings.getInt("aec",settings.aec);
				  {
					  // aec2 (default 1) sets the fast mode: below 1 turns it off, above 1 sets 2,
					  // and above 2 also sets volume mode 2. Exactly 1 uses fast mode 2 only when
					  // aec is above 2.
					  int aec2 = settings.getInt("aec2",1);
		
					  if (aec2 < 1)  settings.aecFast = 0; 
					  else if (aec2>1) 
					  {
						  settings.aecFast = 2;
						  if (aec2>2)  settings.aecVolume = 2;
						  
					  } else if (settings.aec>2) settings.aecFast = 2;
					 	
					 	// Fast mode 1 with aec on but no echo cancel support is raised to 2.
					 	if ((settings.aecFast==1) && (settings.aec>0) && (settings.hasAecSupport() == false))
					 			settings.aecFast = 2;
		  
					  settings.aecFast=settings.getInt("aec_fast",settings.aecFast);
					  settings.aecVolume=settings.getInt("aec_volume",settings.aecVolume);
					  settings.aecVolumeChange=settings.getInt("aecvolumechange",settings.aecVolumeChange);
				  	
				  	// After the explicit keys, fast mode 1 with aec off is turned off.
				  	if ((settings.aec<1) && (settings.aecFast == 1))  settings.aecFast = 0;	
					  
				  }
				  settings.denoise=settings.getInt("denoise",settings.denoise);
				  settings.silenceSuppress=settings.getInt("silencesupress",settings.silenceSuppress);
				  
				  // -1 means automatic: on only for slow networks without calls
				  if (settings.silenceSuppress == -1) {
					  // The automatic value first becomes 0. The force value tested on the next
					  // line still holds the value from before its key is read below.
					  settings.silenceSuppress = 0;
					  if (settings.getNetworkDelay() > 1000 && settings.getCallCount() < 1 && settings.silenceSuppressForce != 0) {
						  frame.PutToDebugLog(5, "EVENT, auto enable silence supress on slow network");
						  settings.silenceSuppress = 1;
					  }
				  }
					  
				  settings.silenceSuppressForce=settings.getInt("silencesupressforce",settings.silenceSuppressForce); 
				  
				  // A force value of 0 or 1 overrides whatever the automatic or configured value
				  // was. Other values leave it.
				  if (settings.silenceSuppressForce ==0) 	settings.silenceSuppress = 0;
				  else if (settings.silenceSuppressForce ==1) settings.silenceSuppress = 1;
					  
				  // A network delay above 2000 raises the slow network level to at least 3.
				  if ((PhoneCore.slowNetworkLevel<3) && (settings.getNetworkDelay() >2000)) PhoneCore.slowNetworkLevel =3;
				  
				  settings.agc=settings.getInt("agc",settings.agc);
				  settings.denoise=settings.getInt("denoise",settings.denoise);
					  
				  // The fast variant defaults to the final silence suppression value.
				  settings.silenceSuppressFast=settings.getInt("silencesupress_fast",settings.silenceSuppress);

				  settings.agc=settings.getInt("agc",settings.agc);
				  settings.agcFast=settings.getInt("agc_fast",settings.agcFast);
				  
				  // Without echo cancel support, an aec value below 3 turns off aec, denoise,
				  // silence suppression and gain control together. A value of 3 or more keeps
				  // them.
				  if ((settings.aec<3) && (settings.hasAecSupport()==false)) {
						 
							frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 0");
					  
						settings.aec = 0; 
						settings.denoise = 0;
						settings.silenceSuppress = 0;
						settings.agc = 0;
				  }
		 		
					settings.codecFrameCount  = settings.getInt("codecframecount",settings.codecFrameCount );
					settings.useLastRecvFrameCount  = settings.getInt("uselastrecvframecount",settings.useLastRecvFrameCount );
					
					settings.ptime = settings.getInt("ptime",settings.ptime);
					
					settings.incCodecFrameCount = settings.getInt("inccodecframecount",settings.incCodecFrameCount);
					
					settings.incCodecFrameCountHttp = settings.getInt("inccodecframecounthttp",settings.incCodecFrameCountHttp);
					
					settings.autoServerSelect = settings.getBool("autoserverselect", settings.autoServerSelect);
					
					settings.hasVolume = settings.getInt("hasvolume",settings.hasVolume);
					// displayvolumecontrols false hides the volume controls. true turns them on
					// only when hasvolume was below 1.
					String volumeControls = settings.getStr("displayvolumecontrols","");
					if ((volumeControls.equalsIgnoreCase("false")))
						settings.hasVolume = 0;
					else if ((volumeControls.equalsIgnoreCase("true")) && (settings.hasVolume<1))
						settings.hasVolume = 1;
					
					// -2 marks a missing key for both reads.
					int haschat = settings.getInt("haschat",-2);
					
					int textmsg = settings.getInt("textmessaging",-2);
					
					// "textmessaging" wins over the older "haschat" setting
					if (textmsg>=-1) PhoneCore.textMessaging = textmsg;
					else
						if (haschat>=0)
							switch (haschat)
							{
							// haschat maps as 0 to 0, 1 to 3, 2 to 5, 3 to 6 and 4 to -1. Other
							// values leave text messaging unchanged.
							case 0:
									PhoneCore.textMessaging = 0;
									 break;

							case 1:
									PhoneCore.textMessaging = 3;
									break;
									
							case 2:
								PhoneCore.textMessaging = 5;
							    break;
							    
							case 3:
								PhoneCore.textMessaging = 6;
							    break;
							    
							case 4:
								PhoneCore.textMessaging = -1;
							    break;
								
							}
					
					PhoneCore.displayChat  = settings.getInt("displaychat",PhoneCore.displayChat);
					// A negative value gets a default: 1 for a desktop GUI, 0 without a GUI or on
					// iOS or Android. Otherwise it stays negative.
					if (PhoneCore.displayChat<0) {
						
						if (PhoneCore.isDesktopGui)
							PhoneCore.displayChat = 1;
						else if ((PhoneCore.hasGui == false)   || (PhoneCore.isIos) || (PhoneCore.isAndroid)) 
							PhoneCore.displayChat = 0;
						
					}
					
					settings.hasCall = settings.getInt("hascall",settings.hasCall);
					
					settings.volumeIcons  = settings.getInt("volumeicons",settings.volumeIcons );
					
					settings.pwdEncrypted  = settings.getInt("pwdencrypted",settings.pwdEncrypted );
					
					PhoneCore.encryptionMethod  = settings.getInt("encryptionmethod",PhoneCore.encryptionMethod );
					PhoneCore.encryptionSeries  = settings.getInt("encryptionseries",PhoneCore.encryptionSeries);
					
				      // A series above 1 is initialized as soon as it is read.
				      if (PhoneCore.encryptionSeries>1) settings.initEncryptionSeries( );
				      
					settings.aecRecBuffCount  = settings.getInt("aecrecbuffcount",settings.aecRecBuffCount );
					
					settings.secondaryStatus  = settings.getInt("secondarystatus",settings.secondaryStatus);
					
					settings.stats  = settings.getInt("stats",settings.stats);
					settings.stats  = settings.getInt("jsscripstats",settings.stats);
					
					settings.rtpStat = settings.getInt("rtpstat",settings.rtpStat);
					
					settings.sipMsgNotifications  = settings.getInt("sipmsgnotifications",settings.sipMsgNotifications);
					
					settings.quariviaToJsMode = settings.getInt("webphonetojsmode",settings.quariviaToJsMode);
					
					settings.keepDeviceAwakeInCall = settings.getInt("keepdeviceawakeincall",settings.keepDeviceAwakeInCall);
					
					settings.httpSessionTimeout = settings.getLong("httpsessiontimeout",settings.httpSessionTimeout);
					
					settings.aecFilterLength = settings.getInt("aecfilterlength",settings.aecFilterLength);
					
					settings.playSideAec = settings.getInt("playsideaec",settings.playSideAec);
					
					settings.checkIfSdpReceived = settings.getInt("checkifsdpreceived",settings.checkIfSdpReceived);
					
					settings.autoCfgSave = settings.getInt("autocfgsave",settings.autoCfgSave);
					
					settings.asyncFileSave = settings.getInt("asyncfilesave",settings.asyncFileSave);
					
					// With automatic saving off, the save checkbox is hidden.
					if (settings.autoCfgSave==0) frame.jCheckBox1.setVisible(false);
					
					settings.unlockPhone = settings.getBool("unlockphone",settings.unlockPhone);
					
					settings.multilineGui = settings.getBool("multilinegui",settings.multilineGui);
					
					settings.handleAppletStop = settings.getBool("handleappletstop",settings.handleAppletStop);
					
					settings.cpuAlwaysPartialLock = settings.getBool("cpualwayspartiallock",settings.cpuAlwaysPartialLock);
					settings.cpuPartialLock = settings.getBool("cpupartiallock",settings.cpuPartialLock);
					
					settings.autoMute = settings.getInt("automute",settings.autoMute);
					
					settings.disableTransferRequests = settings.getInt("disabletransferrequests",settings.disableTransferRequests);
					
					settings.strictSsrc = settings.getInt("strictssrc",settings.strictSsrc);
					
					settings.acceptSettingsFromSip = settings.getInt("acceptsettingsfromsip",settings.acceptSettingsFromSip);
					
					settings.enableAutoAccept = settings.getInt("enableautoaccept",settings.enableAutoAccept);
					
					// the older "autoaccept" flag applies only when "enableautoaccept" is not set
					if ((settings.getStr("autoaccept", "").length()>0) && (settings.getStr("enableautoaccept", "").length()<1)) {
						
						// A true autoaccept gives 3, false gives 1.
						if (settings.getBool("autoaccept", false))
							settings.enableAutoAccept = 3;
						else
							settings.enableAutoAccept = 1;
						
					}
					
					settings.autoAcceptDelay = settings.getInt("autoacceptdelay",settings.autoAcceptDelay);
					
					// Both header keys are lowercased, so later matching can compare in lowercase.
					settings.autoAcceptHeader = settings.getStr("autoacceptsipheader",settings.autoAcceptHeader).toLowerCase(PhoneCore.locale);
					settings.autoAcceptHeader = settings.getStr("autoacceptheader",settings.autoAcceptHeader).toLowerCase(PhoneCore.locale);
					
					settings.autoIgnore = settings.getInt("autoignore",settings.autoIgnore);
					
					settings.checkNativeCall = settings.getInt("checknativecall",settings.checkNativeCall);
					
					PhoneCore.nativeCallIntegration = settings.getInt("nativecallintegration",PhoneCore.nativeCallIntegration);
					
					settings.hideAutoCalls = settings.getInt("hideautocalls",settings.hideAutoCalls);
					settings.hideAutoCalls = settings.getInt("hideautocall",settings.hideAutoCalls);
					
					settings.useNativeAudio = settings.getInt("usenativeaudio",settings.useNativeAudio);
					
					settings.preinitWinAudio = settings.getInt("preinitwinaudio",settings.preinitWinAudio);
					
					PhoneCore.checkVolumeSettings = settings.getInt("checkvolumesettings",PhoneCore.checkVolumeSettings);
					
					PhoneCore.separateChatDialog = settings.getInt("separatechatdiag",PhoneCore.separateChatDialog);
					
					PhoneCore.notifyChatId = settings.getInt("nitifychatid",PhoneCore.notifyChatId);
					PhoneCore.notifyChatId = settings.getInt("notifychatid",PhoneCore.notifyChatId);
					
					settings.rejectOnPhoneBusy = settings.getInt("rejectonphonebusy",settings.rejectOnPhoneBusy);
					
					// Read only when the key is present. 3 means automatic: 0 below a network
					// delay of 770, else 1. Only 0 sets rejectOnBusy. The rejectonbusy key read
					// later still overrides.
					int rejonvoip = 3;
					if (settings.getStr("rejectonvoipbusy","").length()>0) {
						rejonvoip = settings.getInt("rejectonvoipbusy",3);
						if (rejonvoip == 3) {
							if (settings.getNetworkDelay()<770) rejonvoip = 0;
							else
								rejonvoip = 1;
						}
		
						if (rejonvoip==0) settings.rejectOnBusy  = true;
						else
							settings.rejectOnBusy  = false;
			
					}
					
					settings.callForwardOnBusy = settings.getStr("callforwardonbusy",settings.callForwardOnBusy).trim();
					 
					settings.callForwardAlways = settings.getStr("callforwardalways",settings.callForwardAlways).trim();
					 
					settings.callForwardOnNoAnswer = settings.getStr("callforwardonnoanswer",settings.callForwardOnNoAnswer).trim();
					
					settings.callForwardOnNoAnswerTimeout = settings.getInt("callforwardonnoanswertimeout",settings.callForwardOnNoAnswerTimeout);
					
					settings.allowTransferNotConnectedCalls = settings.getBool("allowtransfernotconnectedcalls",settings.allowTransferNotConnectedCalls);
					
					settings.rejectOnBusy = settings.getBool("rejectonbusy",settings.rejectOnBusy);
					
					settings.maxSimCalls = settings.getInt("maxsimcalls",settings.maxSimCalls);
					
					settings.autoHold = settings.getInt("autohold",settings.autoHold);
					
					settings.detectDtmf = settings.getInt("detectdtmf",settings.detectDtmf);
					
					int aanf = settings.getInt("autoanswer_forward", -1);
				
					// -1 means the key is absent and nothing changes. Values above 5 are ignored
					// too.
					if (aanf>=0) {

						if (aanf==0) {
							
							// Mode 0 clears every forward and auto answer and uses accept level 1.
							settings.callForwardAlways  = "";
							settings.callForwardTarget = "";
							settings.callForwardOnNoAnswer = "";
							settings.autoIgnore = 0;
							settings.autoAnswer = false;
							settings.enableAutoAccept = 1;
							
						} else if (aanf==1) {
							
							// Mode 1 clears forwards and answers automatically with accept level
							// 3.
							settings.callForwardAlways  = "";
							settings.callForwardTarget  = "";
							settings.callForwardOnNoAnswer = "";
							settings.autoIgnore = 0;
							settings.autoAnswer = true;	
							settings.enableAutoAccept = 3;

						} else if (aanf==2) {
							
							// Mode 2 forwards always, using the first non-empty of always, on
							// busy, target and on no answer.
							if (settings.callForwardAlways.length()<1)
								settings.callForwardAlways = settings.callForwardOnBusy;
							
							if (settings.callForwardAlways.length()<1)
								settings.callForwardAlways = settings.callForwardTarget;
							
							if (settings.callForwardAlways.length()<1)
								settings.callForwardAlways = settings.callForwardOnNoAnswer;
							
							settings.callForwardTarget = "";
							settings.autoIgnore = 0;
							settings.autoAnswer = false;		
							settings.enableAutoAccept = 0;

						} else if (aanf==3) {
							
							// Mode 3 uses a forward target taken from target, always or on busy,
							// and clears always.
							if (settings.callForwardTarget.length()<1)
								settings.callForwardTarget = settings.callForwardAlways;
							
							if (settings.callForwardTarget.length()<1)
								settings.callForwardTarget = settings.callForwardOnBusy;
							
							settings.callForwardAlways = "";
							settings.autoIgnore = 0;
							settings.autoAnswer = false;
							settings.enableAutoAccept = 0;
							
						} else if (aanf==4) {
							
							// Modes 4 and 5 clear forwards and set auto ignore to 1 or 2.
							settings.callForwardAlways  = "";
							settings.callForwardTarget = "";
							settings.autoIgnore = 1;
							settings.autoAnswer = false;	
							settings.enableAutoAccept = 0;
							
						} else if (aanf==5) {
							
							settings.callForwardAlways  = "";
							settings.callForwardTarget = "";
							settings.autoIgnore = 2;
							settings.autoAnswer = false;	
							settings.enableAutoAccept = 0;
							
						}
						
					}
					
					PhoneCore.xdidChange = settings.getInt("xdidchange",PhoneCore.xdidChange);
					// A countdown: each start lowers a positive value by one and saves it.
					// Example: 3 becomes 2.
					if (PhoneCore.xdidChange>0) {
						PhoneCore.xdidChange--;
						settings.setValue("xdidchange",PhoneCore.xdidChange);
					}
					
					settings.recAudioBuffers = settings.getInt("recaudiobuffers",settings.recAudioBuffers);
					
					settings.recAudioMode = settings.getInt("recaudiomode",settings.recAudioMode);
					
					// notificationevents is read last and wins. The result is kept as the initial
					// polling value.
					settings.polling = settings.getInt("polling",settings.polling);
					settings.polling = settings.getInt("jsscriptpoll",settings.polling);
					settings.polling = settings.getInt("notificationevents",settings.polling);
					settings.initialPolling= settings.polling;
					
					settings.jsEvents = settings.getInt("events",settings.jsEvents);
					settings.jsEvents = settings.getInt("jsscriptevents",settings.jsEvents);
					settings.jsEvents = settings.getInt("jsscriptevent",settings.jsEvents);
					settings.jsEvents = settings.getInt("javascriptevents",settings.jsEvents);
					
					settings.notificationsSingleton = settings.getInt("notificationssingleton",settings.notificationsSingleton);
					
					settings.notificationEventThread = settings.getInt("notificationeventthread",settings.notificationEventThread);
					
					settings.mainTimer = settings.getInt("maintimer",settings.mainTimer);
					
					settings.setFinalCodec   = settings.getInt("setfinalcodec",settings.setFinalCodec);
					settings.autoDisableCodec   = settings.getInt("autodisablecodec",settings.autoDisableCodec);
					settings.sendHighLoadNotifications   = settings.getInt("sendhighloadnotifications",settings.sendHighLoadNotifications);
					settings.checkPermissions   = settings.getInt("checkpermissions",settings.checkPermissions);
					settings.answerWithAllCodec   = settings.getInt("answerwithallcodec",settings.answerWithAllCodec);
					settings.ignorePrevHoldState   = settings.getInt("ignoreprevholdstate",settings.ignorePrevHoldState);
					settings.dtmfMode   = settings.getInt("dtmfmode",settings.dtmfMode);
					
					settings.dtmfWait   = settings.getInt("dtmfwait",settings.dtmfWait);
					
					settings.dtmfDuration   = settings.getInt("dtmfduration",settings.dtmfDuration);
					
					settings.callReceiver   = settings.getInt("callreceiver",settings.callReceiver);
					
					// -2 marks a missing key. -1 gives -1, 0 gives 1 unless the receiver is
					// already 0, and 1 gives 2.
					switch (settings.getInt("backgroundcalls",-2)) {
					case -1:
						settings.callReceiver   = -1;
						break;
					case 0:
						if (settings.callReceiver!=0)
							settings.callReceiver   = 1;
						break;
					case 1:
						settings.callReceiver   = 2;
						break;
					}
					
					settings.pushType = settings.getInt("pushtype",settings.pushType);
					
					// customcontenttype is read last and wins.
					settings.infoContentType = settings.getStr("infocontenttype", settings.infoContentType);
					settings.infoContentType = settings.getStr("contenttype", settings.infoContentType);
					settings.infoContentType = settings.getStr("customcontenttype", settings.infoContentType);
					
					settings.sendEarlyDtmf = settings.getInt("sendearlydtmf",settings.sendEarlyDtmf);
					
					settings.pcmaEncMode = settings.getInt("pcmaencmode",settings.pcmaEncMode);
					settings.mediaTimeout = settings.getLong("mediatimeout",settings.mediaTimeout);
					// With no media timeout, the notify value comes from its key with a default of
					// 0, so a missing key clears it. Otherwise the current value is the default.
					if (settings.mediaTimeout<1)
						settings.mediaTimeoutNotify = settings.getInt("mediatimeoutnotify",0);
					else
						settings.mediaTimeoutNotify = settings.getLong("mediatimeoutnotify",settings.mediaTimeoutNotify);
					
					settings.maxSipMessageSize = settings.getInt("maxsipmessagesize",settings.maxSipMessageSize);
					
					settings.maxMaxSipMessageSize = settings.getInt("maxmaxsipmessagesize",settings.maxMaxSipMessageSize);
					
					PhoneCore.normalizeNumber = settings.getInt("normalizenumber",PhoneCore.normalizeNumber);
					 
					settings.canCloseAudioLine = settings.getInt("cancloseaudioline",settings.canCloseAudioLine);
					
					settings.noStopRing = settings.getInt("nostopring",settings.noStopRing);
					
					settings.stopRingBeforePlay = settings.getInt("stopringbeforeplay",settings.stopRingBeforePlay);
					
					settings.singleAudioStream = settings.getInt("singleaudiostream",settings.singleAudioStream);
					
					settings.forceSingleAudioStream = settings.getInt("forcesingleautiostream",settings.forceSingleAudioStream);
					
					settings.strictAudioCheck = settings.getInt("strictaudiocheck",settings.strictAudioCheck);
					
					settings.jsAsyncSend = settings.getInt("jsasyncsend",settings.jsAsyncSend);
					
					settings.separateAudioPlayerForEp = settings.getInt("separateaudioplayerforep",settings.separateAudioPlayerForEp);
					
					settings.dnsLookup = settings.getInt("dnslookup",settings.dnsLookup);
					
					settings.saveDnsResults = settings.getInt("savednsresults",settings.saveDnsResults);
					
					settings.waitForClose = settings.getInt("waitforclose",settings.waitForClose);
					
					PhoneCore.destroyMode = settings.getInt("destroymode",PhoneCore.destroyMode);
					
					PhoneCore.shutdownHook = settings.getInt("shudownhook",PhoneCore.shutdownHook);
					
					settings.tlsPolicy = settings.getInt("tlspolicy",settings.tlsPolicy);
					
					settings.tlsClientCertType = settings.getStr("tlsclientcerttype",settings.tlsClientCertType);
					settings.tlsClientCertFile = settings.getStr("tlsclientcertfile",settings.tlsClientCertFile);
					settings.tlsClientCertPass = settings.getStr("tlsclientcertpass",settings.tlsClientCertPass);
					
					settings.tlsContext = settings.getStr("tlscontext",settings.tlsContext);
					
					settings.sipDomain = settings.getStr("sipdomain", settings.sipDomain);
					
					PhoneCore.ssidVal = settings.getStr("ssidval", PhoneCore.ssidVal);
					
					settings.increasePriority = settings.getBool("increasepriority",settings.increasePriority);
					
					// The same key is read as a number into offlineChat and as text into
					// offlineChatText.
					PhoneCore.offlineChat = settings.getInt("offlinechat",PhoneCore.offlineChat);
					
					PhoneCore.offlineChatText = settings.getStr("offlinechat",PhoneCore.offlineChatText).trim();
					
					PhoneCore.chatAcceptAsOk = settings.getInt("chatacceptasok",PhoneCore.chatAcceptAsOk);
					
					PhoneCore.base64Chat = settings.getInt("base64chat",PhoneCore.base64Chat);
					
					settings.useNativeAudioTurnedOffAt = settings.getInt("usenativeaudioturnedoffat",settings.useNativeAudioTurnedOffAt);   
					
					settings.sendEarlyAck = settings.getInt("sendearlyack",settings.sendEarlyAck);  
					
					String sendearlymedia = settings.getStr("sendearlymedia","");
					
					// true gives 5 and false gives 2. Any other text goes to the numeric path
					// below.
					if (sendearlymedia.equals("true")) {
						settings.sendEarlyMedia = 5;
					}
					else 
						if (sendearlymedia.equals("false")) {
							settings.sendEarlyMedia = 2;
						} else {
							
							// numeric values above 0 are shifted by 3
							int sendearlymedia2 = settings.getInt("sendearlymedia",-1);
							if (sendearlymedia2 >= 0) {
								// Example: 1 becomes 4 and 0 stays 0. A missing key (-1) keeps the
								// old value. The earlymedia key is read only on this path and
								// overrides the result.
								if (sendearlymedia2 > 0)  sendearlymedia2 +=3;
								settings.sendEarlyMedia = sendearlymedia2;
							}
							
							settings.sendEarlyMedia = settings.getInt("earlymedia",settings.sendEarlyMedia);  
							
						}
					
			}  catch (Throwable t) { settings.initFailState = 3; settings.logException(3, "init 0"  , t); }

}
	

/**
 * Works on a local server address (ups) chosen from several keys, checks it for placeholders, runs
 * auto-provisioning when needed, and writes the result and the user names into the frame fields.
 */
private void configureServer() {
	// srvsrc records which source gave a server name with no dot or colon. Provisioning uses it to
	// decide whether to run.
	int srvsrc = 0;
	String ups = "";
	// est marks progress in the first block so a failure log shows how far it got. Example: a
	// throw in LoadVolumeSettings logs (4).
	int est = 0;

	try {
		est=1;
		// This is the only null check on the frame. It logs at level 1 and leaves the whole step.
		if (frame==null) {
			est=2;
			settings.log(1,"ERROR, wp is null on init");
			return;
		}
		est=3;
		frame.InitJSObj();
		est=4;
		// Loads both volume directions, true before false.
		frame.LoadVolumeSettings(true);
		frame.LoadVolumeSettings(false);
	} catch (Throwable te) {
		settings.logException(3,"init 43434 ("+PhoneCore.intToStr(est)+")",te);
	}
	try {
		// setting autocall
		if (settings.autoCallLevel>0) {
			// The call key is preferred over autocall when it is not empty. The default is true at
			// auto call level above 1, false at level 1, and the current value otherwise.
			if (settings.autoCallLevel>1) {
				if (settings.getString("call","").length()>0) {
					frame.auto_call = settings.getBool("call",true);
				} else frame.auto_call = settings.getBool("autocall",true);
			} else {
				if (settings.getString("call","").length()>0) {
					frame.auto_call = settings.getBool("call",false);
				} else frame.auto_call = settings.getBool("autocall",false);
			}
		} else {
			if (settings.getString("call","").length()>0) {
				frame.auto_call = settings.getBool("call",frame.auto_call);
			} else frame.auto_call = settings.getBool("autocall",frame.auto_call);
		}
	} catch (Throwable te) {
	}

	try {
		// modify servers list
		if (settings.upperServer.length()>0 && PhoneCore.serverList.length()>0
		&& PhoneCore.serverList.indexOf(settings.upperServer)<0 && PhoneCore.serverList.indexOf("uppersrv")>=0) {
			// The upper server is appended only when the list has the uppersrv marker and does not
			// already contain it. Example: ,a,uppersrv, with upper b gives ,a,uppersrv,,b,.
			PhoneCore.serverList = PhoneCore.serverList + ","+settings.upperServer.toLowerCase(PhoneCore.locale)+",";
		}
		// alternative dummy upper server
		if (PhoneCore.upperServerAlt.length()>0 && PhoneCore.serverList.length()>0
		&& PhoneCore.serverList.indexOf(PhoneCore.upperServerAlt)<0 && PhoneCore.serverList.indexOf("uppersrv")>=0) {
			// The alternate upper server is added by the same rule.
			PhoneCore.serverList = PhoneCore.serverList + ","+PhoneCore.upperServerAlt.toLowerCase(PhoneCore.locale)+",";
		}

		String tentativeServer = settings.getString("serveraddress_user","").trim();
		// ups comes from serveraddress_orig, then serveraddress, then serveraddress_user, each
		// with defaultServer as the default.
		ups = settings.getString("serveraddress_orig",PhoneCore.defaultServer).trim();
		if (ups.trim().length()<1) {
			ups = settings.getString("serveraddress",PhoneCore.defaultServer).trim();
			if (ups.trim().length()<1) {
				ups = tentativeServer;
			}
		}
		// s63g45 overrides the chosen address when present.
		ups = settings.getString("s63g45",ups).trim();
		if (ups.length()>0) {
			// One reserved value maps to a host name under settings.domain.
			if (ups.equalsIgnoreCase("mizu")) {
				ups = "voip."+settings.domain;
			}
		}

		frame.wrongserveraddress = false;
		// Known placeholder texts mean no server is configured. The address is blanked and a
		// status text is shown.
		if (ups.equalsIgnoreCase("YOURSIPDOMAIN.COM") || ups.equalsIgnoreCase("serveraddress")
		|| ups.equalsIgnoreCase("YOURSIPDOMAIN") || ups.equalsIgnoreCase("mydomain.com")
		|| ups.indexOf("ENTER ")==0 || ups.indexOf("SERVERADDRESS")==0
		|| ups.equalsIgnoreCase("yoursipdomain.com") || ups.equalsIgnoreCase("SERVER_ADDRESS")
		|| ups.equalsIgnoreCase("VOIPSERVER") || ups.equalsIgnoreCase("SIPSERVER")) {
			frame.wrongserveraddress = true;
			ups = "";
			settings.log(1,"ERROR, the serveraddress is not configured");
			frame.SetStatusText("Serveraddress is not configured");
		}

		// srvsrc records which source gave a server name without dot or colon
		srvsrc = 0;

		// The first name with no dot or colon is resolved into the server key. Example:
		// serveraddress_user acme gives srvsrc 1 and the key from resolveServer(acme). The upper
		// server sources need upperServerLevel above 0.
		if (tentativeServer.length()>0 && (tentativeServer.indexOf(".")<0) && (tentativeServer.indexOf(":")<0)) {
			srvsrc = 1;
			settings.serverKey = settings.resolveServer(tentativeServer);
		} else if (ups.length()>0 && (ups.indexOf(".")<0) && (ups.indexOf(":")<0)) {
			srvsrc = 2;
			settings.serverKey = settings.resolveServer(ups);
		} else if (settings.upperServer.length()>0 && (settings.upperServer.indexOf(".")<0) && (settings.upperServer.indexOf(":")<0) && (PhoneCore.upperServerLevel>0)) {
			srvsrc = 3;
			settings.serverKey = settings.resolveServer(settings.upperServer);
		} else if (PhoneCore.upperServerAlt.length()>0 && (PhoneCore.upperServerAlt.indexOf(".")<0) && (PhoneCore.upperServerAlt.indexOf(":")<0) && (PhoneCore.upperServerLevel>0)) {
			srvsrc = 4;
			settings.serverKey = settings.resolveServer(PhoneCore.upperServerAlt);
		} else if (settings.getRaw("serveraddress").length()>0 && (settings.getRaw("serveraddress").indexOf(".")<0) && (settings.getRaw("serveraddress").indexOf(":")<0)) {
			srvsrc = 5;
			settings.serverKey = settings.resolveServer(settings.getRaw("serveraddress"));
		} else if (settings.getRaw("upperserver").length()>0 && (settings.getRaw("upperserver").indexOf(".")<0) && (settings.getRaw("upperserver").indexOf(":")<0) && (PhoneCore.upperServerLevel>0)) {
			srvsrc = 6;
			settings.serverKey = settings.resolveServer(settings.getRaw("upperserver"));
		} else if (settings.getRaw("upperserverdomain").length()>0 && (settings.getRaw("upperserverdomain").indexOf(".")<0) && (settings.getRaw("upperserverdomain").indexOf(":")<0) && (PhoneCore.upperServerLevel>0)) {
			srvsrc = 7;
			settings.serverKey = settings.resolveServer(settings.getRaw("upperserverdomain"));
		} else if (tentativeServer.length()>0) {
			// When every name has a dot or colon, the first non-empty one is still resolved, but
			// srvsrc stays 0, so provisioning is triggered only by autoProvisioning 2 or more.
			settings.serverKey = settings.resolveServer(tentativeServer);
		} else if (ups.length()>0) {
			settings.serverKey = settings.resolveServer(ups);
		} else if (settings.upperServer.length()>0) {
			settings.serverKey = settings.resolveServer(settings.upperServer);
		} else if (PhoneCore.upperServerAlt.length()>0) {
			settings.serverKey = settings.resolveServer(PhoneCore.upperServerAlt);
		}

		// An address still lacking a value falls back to the user address.
		if (!settings.hasValue(ups) && settings.hasValue(tentativeServer)) {
			ups = tentativeServer;
		}

		// When forceServer is off, a forced server always replaces the address. When it is on, it
		// fills only an empty address.
		if (PhoneCore.forcedServer.length()>0 && (!settings.forceServer || ups.length()<1)) {
			ups = PhoneCore.forcedServer;
		}

		// The built-in default is the last fallback.
		if (!settings.hasValue(ups) && settings.hasValue(PhoneCore.defaultServer)) {
			ups = PhoneCore.defaultServer;
		}

		if (settings.upperSet.length()>0) {
			// With an upper set, an empty upper server takes the alternate at level 1 and up, or
			// the fallback at level 2 and up.
			if (PhoneCore.upperServerLevel>0) {
				if (!settings.hasValue(settings.upperServer) && settings.hasValue(PhoneCore.upperServerAlt)) {
					// upper server is not set, but alt is set
					settings.upperServer = PhoneCore.upperServerAlt;
					settings.log(5,"EVENT, upper server set1 to "+settings.upperServer);
				} else if (!settings.hasValue(settings.upperServer) && settings.hasValue(PhoneCore.fallbackServer) && PhoneCore.upperServerLevel>1) {
					// upper server is not set, but fallback is set
					settings.upperServer = PhoneCore.fallbackServer;
					settings.log(5,"EVENT, upper server set2 to "+settings.upperServer);
				}
			}
		}

		// proxy
		String csip = settings.getString("proxyaddress",PhoneCore.proxyAddress).trim();

		// handling missing serveraddress
		if (srvsrc>0) {
			// A dotless server paired with a proxy that has a dot or colon after its first
			// character sets srvsrc to -1. Provisioning then runs only when autoProvisioning is 2 or
			// more.
			if (ups.length()>0 && ups.indexOf(".")<0 && ups.indexOf(":")<0
			&& csip.length()>0 && (csip.indexOf(".")>0 || csip.indexOf(":")>0)) {
				// -1 stops this source from starting provisioning. Only autoProvisioning 2 or more
				// can start it then.
				srvsrc = -1;
			}
		}

		// 0 means no provisioning. It needs autoProvisioning above 0 and either a dotless name or
		// level 2.
		settings.provisionState = 0;
		if (PhoneCore.autoProvisioning>0 && (srvsrc>0 || PhoneCore.autoProvisioning>=2)) {
			settings.provisionState = 1;
			// The global switch or provision mode 1 turns it off again.
			if (PhoneCore.noAutoProv || settings.provisionMode==1) {
				settings.provisionState = 0;
			} else {
				if (!settings.hasValue(ups) && !settings.hasValue(csip)) {
					// State 4 means there is neither a server nor a proxy, and forces a full
					// provisioning run.
					settings.provisionState = 4;
				} else if (PhoneCore.autoProvisioning>=3) {
					// 3 is also chosen at level 3, with an upper set but no upper server at level
					// 2, or when the server key differs from the stored last op code.
					settings.provisionState = 3;
				} else if (settings.upperSet.length()>0 && PhoneCore.upperServerLevel>1 && !settings.hasValue(settings.upperServer)) {
					settings.provisionState = 3;
				} else if (settings.serverKey.length()>0) {
					settings.lastOpCode = settings.getRaw("lastopcode");
					if (settings.lastOpCode.length()>0 && !settings.serverKey.equals(settings.lastOpCode)) {
						settings.provisionState = 3;
					}
				}
			}
			if (settings.provisionState==3 && settings.upperSet.length()>0) {
				// With an upper set, 3 is lowered to 2, which uses the second, lighter call below.
				settings.provisionState = 2;
			}

			settings.log(5,"EVENT, autoprovisioning check "+PhoneCore.intToStr(PhoneCore.autoProvisioning)+" "+PhoneCore.intToStr(settings.provisionState)+" "+PhoneCore.intToStr(srvsrc)+" "+ups+" "+settings.upperServer);

			if (settings.provisionState>=3) {
				// Provisioning at state 3 or more: success replaces the address and lowers the
				// state to 1, and failure is reported on the status line.
				settings.provision(settings.serverKey,true,false,1);
				if (settings.provisionedServer.length()>0) {
					if (settings.provisionState>1) {
						settings.provisionState = 1;
					}
					ups = settings.provisionedServer;
					settings.log(5, "EVENT, upperserver after autoprovisioning a is: " + ups);
				} else {
					settings.log(1,"ERROR, autoprovisioning failed");
					frame.SetStatusText("Autoprovisioning failed");
					settings.log(5, "EVENT, upperserver after autoprovisioning b is: " + ups);
				}
			} else if (settings.provisionState>=1) {
				// States 1 and 2 use the other call mode. Failure only logs at level 5 and keeps
				// the current address.
				settings.provision(settings.serverKey,false,true,2);
				if (settings.provisionedServer.length()>0) {
					if (settings.provisionState>1) {
						settings.provisionState = 1;
					}
					ups = settings.provisionedServer;
					settings.log(5, "EVENT, upperserver after autoprovisioning c is: " + ups);
				} else {
					settings.log(5, "EVENT, upperserver after autoprovisioning d is: " + ups);
				}
			}
		}

		// verifying the final server address used
		if (ups.length()<1) frame.wrongserveraddress = true;
		else if (ups.equalsIgnoreCase("YOURSIPDOMAIN.COM") || ups.equalsIgnoreCase("serveraddress")
		|| ups.equalsIgnoreCase("YOURSIPDOMAIN") || ups.equalsIgnoreCase("mydomain.com")
		|| ups.indexOf("ENTER ")==0 || ups.indexOf("SERVERADDRESS")==0) {
			// The final check uses a shorter placeholder list. An empty address also marks the
			// server address as wrong.
			frame.wrongserveraddress = true;
			ups = "";
			settings.log(1,"ERROR, the serveraddress is not configured correctly");
			frame.SetStatusText("Serveraddress is not configured correctly");
		}

		// server within the own domain
		if (ups.indexOf(settings.domain)>=0) {
			// An address inside settings.domain uses transport mode 7 when the mode is below 3,
			// wsp mode 2 and a session timeout of at least 40. If domain is empty, indexOf returns
			// 0 and this branch is always taken.
			if (PhoneCore.tsMode<3) PhoneCore.tsMode = 7;
			PhoneCore.wspMode = 2;
			if (PhoneCore.sessionTimeout<40) PhoneCore.sessionTimeout = 40;
			if (settings.logLevel>=5) settings.log(5,"EVENT,set iswsptrt1 to "+PhoneCore.intToStr(PhoneCore.tsMode));
		} else if (PhoneCore.tsMode==7 && PhoneCore.tsFallback>=0) {
			// Outside that domain, mode 7 reverts to the fallback when one is set (0 or more).
			PhoneCore.tsMode = PhoneCore.tsFallback;
			if (settings.logLevel>=5) settings.log(5,"EVENT,set iswsptrt2 to "+PhoneCore.intToStr(PhoneCore.tsMode));
		}

		// The trough_ key names are read second and win.
		PhoneCore.gateway = settings.getString("gateway",PhoneCore.gateway).trim();
		PhoneCore.gateway = settings.getString("trough_serverdomainandport",PhoneCore.gateway).trim();
		PhoneCore.gatewayAddr = settings.getString("gatewayaddr",PhoneCore.gatewayAddr).trim();
		PhoneCore.gatewayAddr = settings.getString("trough_serveraddr",PhoneCore.gatewayAddr).trim();
		PhoneCore.proxyAddress = settings.getString("proxyaddress",PhoneCore.proxyAddress).trim();

		// The proxy comes from proxyaddress, then sipproxy, then the static proxy address.
		frame.cfgproxyaddress = settings.getString("proxyaddress","").trim();
		if (frame.cfgproxyaddress.length()<1) {
			frame.cfgproxyaddress = settings.getString("sipproxy","").trim();
		}
		if (frame.cfgproxyaddress.length()<1) frame.cfgproxyaddress = PhoneCore.proxyAddress;

		// place the configured callto in the field when it is empty
		if (PhoneCore.callTo.length()>0 && frame.GetFieldCallto().length()<1) {
			frame.SetFieldCallto(PhoneCore.callTo,true);
		}

		// The user proxy is set only when no server is forced, or when the configured proxy equals
		// the static one.
		if (frame.cfgproxyaddress.length()>0 && (PhoneCore.forcedServer.length()<1 || frame.cfgproxyaddress.equalsIgnoreCase(PhoneCore.proxyAddress))) {
			frame.usr_proxydomainandport = frame.cfgproxyaddress;
			frame.origproxyaddress = frame.usr_proxydomainandport;
		}

		// add port number also when only server address is set
		if (settings.proxyMode==2) {
			// In proxy mode 2, port 5061 is added to both proxy values and to the server. The
			// server gets it only when no proxy is set.
			if (frame.cfgproxyaddress.length()>0 && !settings.hasPort(frame.cfgproxyaddress)) frame.cfgproxyaddress = settings.withPort(frame.cfgproxyaddress,5061);
			if (frame.usr_proxydomainandport.length()>0 && !settings.hasPort(frame.usr_proxydomainandport)) frame.usr_proxydomainandport = settings.withPort(frame.usr_proxydomainandport,5061);
			if (ups.length()>0 && !settings.hasPort(ups) && frame.cfgproxyaddress.length()<1) ups = settings.withPort(ups,5061);
		}

		// Source code 2 marks this write after provisioning.
		if (ups.length()>0) frame.SetFieldServer(ups,true,2);

		// username
		if (settings.usernameOverride.length()>0) {
			frame.SetFieldUsername(settings.usernameOverride);
		}

		// username
		String tentativeUserName = settings.cleanName(settings.getString("username",""));

		// sipusername
		String tentativeAuthUserName = settings.cleanName(settings.getString("sipusername",""));

		String oldUserName = settings.getString("oldusername","");
		String oldAuthUserName = settings.getString("oldsipusername","");

		// When the old username and sipusername were the same but the new ones differ, the new one
		// that still equals the old value is taken as stale and removed. Example: old bob for
		// both, now alice and bob, so sipusername is cleared.
		if (tentativeUserName.length()>0 && tentativeAuthUserName.length()>0 &&
		!tentativeUserName.equals(tentativeAuthUserName)) {
			if (oldUserName.length()>0 && oldAuthUserName.length()>0 &&
			oldUserName.equals(oldAuthUserName)) {
				if (oldUserName.equals(tentativeAuthUserName)) {
					frame.PutToDebugLog(5,"EVENT,clear old cached sipusername "+tentativeAuthUserName);
					tentativeAuthUserName = "";
					settings.remove("sipusername","");
					settings.remove("oldsipusername","");
				} else if (oldUserName.equals(tentativeUserName)) {
					frame.PutToDebugLog(5,"EVENT,clear old cached username "+tentativeUserName);
					tentativeUserName = "";
					settings.remove("username","");
					settings.remove("oldusername","");
				}
			}
		}

		// username
		tentativeUserName = frame.GetFieldUsername();

		// callerid overrides the field value
		tentativeUserName = settings.cleanName(settings.getString("callerid",tentativeUserName));

		// username overrides the callerid
		tentativeUserName = settings.cleanName(settings.getString("username",tentativeUserName));

		// t47r41 has the last word. The USERNAME placeholder with the PASSWORD placeholder and no
		// default password is treated as empty.
		String userName = settings.getString("t47r41",tentativeUserName).trim();
		if (userName.equals("USERNAME") && settings.getRaw("password").equals("PASSWORD") && settings.defaultPassword.length()<1) userName = "";
		frame.SetFieldUsername(userName);
		tentativeUserName = userName;

		frame.GetFieldAuthusername();

		// determine auth username
		tentativeAuthUserName = settings.cleanName(settings.getString("sipusername",frame.GetFieldAuthusername()));

		// determine auth username
		String authUserName = settings.cleanName(settings.getString("authusername",tentativeAuthUserName));
		// A placeholder auth name becomes the username, which at this point is already empty in
		// the same placeholder case.
		if (authUserName.equals("USERNAME") && settings.getRaw("password").equals("PASSWORD") && settings.defaultPassword.length()<1) authUserName = userName;
		if (authUserName.equals("USERNAME") && settings.getRaw("password").equals("PASSWORD") && settings.defaultPassword.length()<1) authUserName = "";
		// When the auth name is empty or the same as the username and callerid gives a different
		// name, the username becomes the auth name and callerid is shown as the username. Example:
		// 1001 and callerid Alice give auth 1001 and username Alice.
		if ((authUserName.equals(tentativeUserName) || authUserName.length()<1)
		&& settings.getString("callerid",tentativeUserName).length()>0) {
			String callerIdName = settings.cleanName(settings.getString("callerid",tentativeUserName));
			if (!callerIdName.equals(tentativeUserName)) {
				authUserName = tentativeUserName;
				tentativeUserName = callerIdName;
				frame.SetFieldUsername(tentativeUserName);
			}
		}
		frame.SetFieldAuthusername(authUserName);

		// Marks the auth state as unknown after the names change.
		settings.authState = -1;

		frame.PutToDebugLog(5,"EVENT,sipusername (auth) is "+authUserName);
		frame.PutToDebugLog(5,"EVENT,username (callerid) is "+tentativeUserName);
		frame.PutToDebugLog(5,"EVENT,callto is "+PhoneCore.callTo+" "+frame.GetFieldCallto());

		// The display name key overrides the field and defaults to what the field already holds.
		frame.SetFieldDisplayname(settings.getString("displayname",frame.GetFieldDisplayname()));

	} catch (Throwable te) {
	}
}


    /**
     * Each of the five try blocks swallows its own failure, so one bad group does not stop the
     * rest. The order matters: encryption is decided before the transport mode can force it.
     */
    private void applyConfiguration() {
        try {
          frame.PutToDebugLog(5, "EVENT, "+settings.instanceTag+" trigger txr");
          // The license result drives the dialogs below: 1 is an error, with its own text for a
          // user abort, and 2 is a success. Other values show nothing. The dialogs are modal.
          settings.processLicense();
          if(settings.licenseResult==1) {
              if (settings.licenseUserAbort==1) {
                  JOptionPane.showMessageDialog(null, "Switched to demo mode (on user abort)", "Invalid license", JOptionPane.ERROR_MESSAGE);
              } else {
                  JOptionPane.showMessageDialog(null, "License verification failed", "Invalid license", JOptionPane.ERROR_MESSAGE);
              }
          } else if(settings.licenseResult==2) {
              JOptionPane.showMessageDialog(null, "Thank you. Your license key appears to be valid at first glance.", "License Activated Successfully", JOptionPane.INFORMATION_MESSAGE);
          }
          // Tunneling is switched off when calls are above 102 and tunneling is not allowed, and
          // values of 2 and more become 2. The cfgusetunneling key read below uses this as its
          // default.
          int tunnelingCfg = PhoneCore.useTunneling;
          if(PhoneCore.useTunneling!=0 && settings.currTunneledCall>102 && !PhoneCore.canUseTunneling()) {
             tunnelingCfg = 0;
          } else if(PhoneCore.useTunneling>=2) {
             tunnelingCfg = 2;
          }
          // In mode 1, the first non-empty of encrypt, encrypted, useencryption and use_encryption
          // decides. Modes 0 and 2 force encryption off or on.
          if(settings.encryptionMode==1) {
                 String cfgvalue = settings.getConfigString("encrypt","");
                 if (cfgvalue.length()<1) {
                     cfgvalue=settings.getConfigString("encrypted","");
                 }
                 if (cfgvalue.length()<1) {
                     cfgvalue=settings.getConfigString("useencryption","");
                 }
                 if (cfgvalue.length()<1) {
                     cfgvalue=settings.getConfigString("use_encryption","");
                 }
                 PhoneCore.useEncryption = settings.parseBool(cfgvalue.toLowerCase(PhoneCore.locale).trim(), PhoneCore.useEncryption);
          } else if(settings.encryptionMode==0) {
             PhoneCore.useEncryption = false;
          } else if(settings.encryptionMode==2) {
             PhoneCore.useEncryption = true;
          }
          // Encryption without a tunnel server sets the unencrypted fallback to 0, unless it was 5
          // or more.
          if(PhoneCore.useEncryption && PhoneCore.tunnelServerAddress.length()<1 && PhoneCore.unencryptedFallback<5) {
             PhoneCore.unencryptedFallback=0;
          }
          settings.currTunneledCall  = settings.getConfigInt("currtunneledcall", settings.currTunneledCall);
          PhoneCore.useTunneling = settings.getConfigInt("cfgusetunneling", tunnelingCfg);
          PhoneCore.allowSwitchToTunnel = settings.getConfigInt("allowswitchtotunnel", PhoneCore.allowSwitchToTunnel);
          // usetunneling is read after cfgusetunneling and wins.
          PhoneCore.useTunneling = settings.getConfigInt("usetunneling", PhoneCore.useTunneling);
          if(PhoneCore.useTunneling==1) {
             // Tunneling 1 is kept for connection type 21 with encryption and a TLS tunnel URL.
             // Otherwise it is turned off when there is no tunnel server and either no server or
             // no username in the fields.
             if(PhoneCore.connectionType==21 && PhoneCore.useEncryption && settings.tlsTunnelUrl.length()>0) {
                   // keep tunneling
             } else
             if(PhoneCore.tunnelServerAddress.length()<1 && (frame.GetFieldServer().length()<1 || (frame.GetFieldAuthusername().length()<1 && frame.GetFieldUsername().length()<1))) {
                frame.PutToDebugLog(5, "EVENT,disable tunneling 1");
                PhoneCore.useTunneling = 0;
             }
          }
        } catch (Throwable ex3) {        }
        try {
          // A server field containing the proxy marker switches to server transport 7 (when below
          // 3), ws proxy mode 2 and a feature level of at least 40.
          if(frame.GetFieldServer().indexOf(settings.proxyServerMarker)>=0) {              
              if(PhoneCore.serverTransport < 3) { PhoneCore.serverTransport = 7; }
              PhoneCore.wsProxyMode = 2; 
              if(PhoneCore.featureLevel<40) {
                 PhoneCore.featureLevel = 40;
              }
              if(settings.logLevel>=5) { settings.log(5, "EVENT,set iswsptrt3 to "+PhoneCore.intToStr(PhoneCore.serverTransport)); }
          } else {
              // Without the marker, transport 7 goes back to the default when one is set.
              if(PhoneCore.serverTransport==7 && PhoneCore.defaultServerTransport>=0) {
                  PhoneCore.serverTransport = PhoneCore.defaultServerTransport;
                  if(settings.logLevel>=5) { settings.log(5, "EVENT,set iswsptrt4 to "+PhoneCore.intToStr(PhoneCore.serverTransport)); }
              }
          }
          // Transport modes 3 to 5 force encryption mode 2 and turn off the unencrypted fallbacks.
          // This runs after the encryption decision above.
          if(settings.getTransportMode()==3 || settings.getTransportMode()==4 || settings.getTransportMode()==5) {
             settings.encryptionMode = 2;
             PhoneCore.unencryptedFallback = 0;
             settings.unencryptedMode = 0;
          } else {
             if(PhoneCore.useEncryption && PhoneCore.tunnelServerAddress.length()<1) {
                settings.unencryptedMode = 0;
                PhoneCore.unencryptedFallback = 0;
             }
          }
          settings.networkSpeed = settings.getConfigInt("networkspeed", settings.networkSpeed);
          // The cfg prefixed keys are read second and win.
          settings.networkSpeed = settings.getConfigInt("cfgnetworkspeed", settings.networkSpeed);
          settings.cpuSpeed  = settings.getConfigInt("cpuspeed", settings.cpuSpeed);
          settings.cpuSpeed  = settings.getConfigInt("cfgcpuspeed", settings.cpuSpeed);
          settings.setQos = settings.getConfigInt("setqos", settings.setQos);
        } catch (Throwable ex4) {        }
      try {          
          settings.sipUui = settings.getConfigString("sip_uui", settings.sipUui);
          settings.keepOldCustomValues = settings.getConfigInt("keepoldcustomvalues", settings.keepOldCustomValues);          
          settings.lineSeparator = settings.getConfigString("lineseparator", settings.lineSeparator);
          // A config value is added first. Otherwise the JVM property is used when standalone, or
          // the applet parameter otherwise. The text null, in any case, means not set.
          String ch = settings.getConfigString("customsipheader", "").trim();
          if(ch.length()>0) {
              settings.customSipHeaders = settings.addCustomValues(settings.customSipHeaders, ch, false);
          } else {
              ch = (frame.isStandalone)?
                  System.getProperty("customsipheader","null")
                  : ( (frame.getParameter("customsipheader")!=null) ? frame.getParameter("customsipheader") : "null" );
              if(ch!=null && !ch.equalsIgnoreCase("null")) {
                  settings.customSipHeaders = settings.addCustomValues(settings.customSipHeaders, ch, false);
              }
          }
          // Same lookup for SDP fields, with the last argument true, as for the media fields
          // below.
          ch = settings.getConfigString("customsdpfield", "").trim();
          if(ch.length()>0) {
              settings.customSdpFields = settings.addCustomValues(settings.customSdpFields, ch, true);
          } else {              
              ch = (frame.isStandalone)?
                  System.getProperty("customsdpfield","null")
                  : ( (frame.getParameter("customsdpfield")!=null) ? frame.getParameter("customsdpfield") : "null" );
              if(ch!=null && !ch.equalsIgnoreCase("null")) {
                  settings.customSdpFields = settings.addCustomValues(settings.customSdpFields, ch, true);
              }
          }
          ch = settings.getConfigString("customsdpmediafield", "").trim();
          if(ch.length()>0) {
              settings.customSdpMediaFields = settings.addCustomValues(settings.customSdpMediaFields, ch, true);
          } else {              
              ch = (frame.isStandalone)?
                  System.getProperty("customsdpmediafield","null")
                  : ( (frame.getParameter("customsdpmediafield")!=null) ? frame.getParameter("customsdpmediafield") : "null" );
              if(ch!=null && !ch.equalsIgnoreCase("null")) {
                  settings.customSdpMediaFields = settings.addCustomValues(settings.customSdpMediaFields, ch, true);
              }
          }
      } catch (Throwable ex5) {
      }
       try {
          // The raw value is parsed only when present, so an empty value keeps the current header.
          String ch = settings.getRaw("rtpextraheader");
          if(ch.length()>0) {
             settings.rtpExtraHeader = settings.parseRtpExtraHeader(ch);
          }
          settings.rtpExtraHeaderProfile = settings.getConfigInt("rtpextraheader_profile", settings.rtpExtraHeaderProfile);
          settings.rtpExtraHeaderNotify = settings.getConfigInt("rtpextraheadernotify", settings.rtpExtraHeaderNotify);
          settings.apiKey = settings.getConfigString("apikey", settings.apiKey).trim();
          settings.serverApiKey = settings.getConfigString("serverapikey", settings.serverApiKey).trim();
          settings.serverApiUrl = settings.getConfigString("serverapiurl", settings.serverApiUrl).trim();
          settings.archive = settings.getConfigString("archive", settings.archive).trim();
          PhoneCore.serverSalt = settings.getConfigString("serversalt", PhoneCore.serverSalt);
          PhoneCore.serverSalt = settings.getConfigString("serverapisalt", PhoneCore.serverSalt);
          // apiv2md5salt is read last and wins.
          PhoneCore.serverSalt = settings.getConfigString("apiv2md5salt", PhoneCore.serverSalt);
          PhoneCore.httpServerAddress  = settings.getConfigString("httpserveraddress", "").trim();
          settings.bargeInHeader = settings.getConfigString("bargeinheader", settings.bargeInHeader).trim();
          //siprec
          settings.siprecSrc = settings.getConfigInt("siprec_src", settings.siprecSrc);
          settings.siprecSrsUri = settings.getConfigString("siprec_srs_uri", settings.siprecSrsUri);
          settings.siprecSrcStart = settings.getConfigInt("siprec_src_start", settings.siprecSrcStart);
          settings.siprecSrs = settings.getConfigInt("siprec_srs", settings.siprecSrs);
          settings.siprecSrsHide = settings.getConfigInt("siprec_srs_hide", settings.siprecSrsHide);
          // A SIPREC level above 1 needs feature level 50, or 40 with an extra feature. Otherwise
          // both values are capped at 1 with a warning. Example: level 45 without the extra is
          // capped.
          if(settings.siprecSrc>1 || settings.siprecSrs>1) {
              if(PhoneCore.featureLevel<40 || (PhoneCore.featureLevel<50 && PhoneCore.featureExtra<1) ) {
                  if(settings.siprecSrc>1) {
                      settings.siprecSrc = 1;
                  }
                  if(settings.siprecSrs>1) {
                      settings.siprecSrs = 1;
                  }
                  settings.logWarning("WARNING, SIPREC "+settings.featureNotice);
              }
          }
          settings.wpNotificationPrefix = settings.getConfigString("wpnotificationprefix", settings.wpNotificationPrefix).trim();
          settings.continuousCallTo = settings.getConfigString("continouscallto", "").trim();
            PhoneCore.stunServer = settings.getConfigString("stunserver", "").trim();
            PhoneCore.stunServer2 = settings.getConfigString("stunserver2", "").trim();
            PhoneCore.remoteHttpPort = settings.getConfigInt("remotehttpport", PhoneCore.remoteHttpPort);          
            PhoneCore.remoteTunnelTlsPort = settings.getConfigInt("remotetunneltlsport", PhoneCore.remoteTunnelTlsPort);          
            settings.mediaTos = settings.getConfigInt("udptos", settings.mediaTos);
            settings.mediaTos = settings.getConfigInt("mediatos", settings.mediaTos);
            settings.sigTos = settings.getConfigInt("sigtos", settings.sigTos);
            // aec_fast_manual is read second and wins.
            settings.aecFastManual = settings.getConfigInt("doaec_fast_manual", settings.aecFastManual);
            settings.aecFastManual = settings.getConfigInt("aec_fast_manual", settings.aecFastManual);
            settings.sendReinviteOnNoAudio = settings.getConfigInt("sendreinviteonnoaudio", settings.sendReinviteOnNoAudio);
            settings.stunIsNotOkCount = settings.getConfigInt("stunisnotokcount", settings.stunIsNotOkCount);          
            settings.stunIsNotOkCount2 = settings.getConfigInt("stunisnotokcount2", settings.stunIsNotOkCount2);
            settings.stunIsNotOkCount3 = settings.getConfigInt("stunisnotokcount3", settings.stunIsNotOkCount3);
            settings.vibrate = settings.getConfigInt("vibrate", settings.vibrate);
            settings.vibrateOnCall = settings.getConfigInt("vibrateoncall", settings.vibrateOnCall);          
            settings.allCallCount = settings.getConfigInt("allcallcount", settings.allCallCount);
            settings.allSuccCallCount = settings.getConfigInt("allsucccallcount", settings.allSuccCallCount);
            settings.lastCodecUsed = settings.getConfigInt("lastcodecused", settings.lastCodecUsed);
            settings.audioDeviceHash = settings.getConfigInt("audiodevicehash", settings.audioDeviceHash);
            settings.audioDeviceHash2 = settings.getConfigInt("audiodevicehash2", settings.audioDeviceHash2);
            settings.statJitterStart = settings.getConfigInt("stat_jitter_start", settings.statJitterStart);
            settings.statJitterAll = settings.getConfigInt("stat_jitter_all", settings.statJitterAll);            
            settings.exitMethod = settings.getConfigInt("exitmethod", settings.exitMethod);
            PhoneCore.fastExit = settings.getConfigInt("fastexit", PhoneCore.fastExit);
            PhoneCore.systemExit = settings.getConfigInt("systemexit", PhoneCore.systemExit);
            settings.exitUrl = settings.getConfigString("exiturl", settings.exitUrl).trim();
            PhoneCore.knownDomain = settings.getConfigString("knowndomain", PhoneCore.knownDomain).trim();
            PhoneCore.knownIp = settings.getConfigString("knownip", PhoneCore.knownIp).trim();
            settings.skipAudioDevFail = settings.getInt("skipaudiodevfail", settings.skipAudioDevFail);
            settings.remoteTcpTunnelingRport = settings.getConfigInt("remotetcptunnelingrport", settings.remoteTcpTunnelingRport);
            PhoneCore.fileTransferUrl = settings.getConfigString("filetransferurl", PhoneCore.fileTransferUrl);
            PhoneCore.fileTransferWeb = settings.getConfigString("filetransfer_web", PhoneCore.fileTransferWeb);
            // Each file transfer address fills the other when that one is empty.
            if(PhoneCore.fileTransferUrl.length()>0 && PhoneCore.fileTransferWeb.length()<1) {
                PhoneCore.fileTransferWeb = PhoneCore.fileTransferUrl;
            } else
            if(PhoneCore.fileTransferWeb.length()>0 && PhoneCore.fileTransferUrl.length()<1) {
                PhoneCore.fileTransferUrl = PhoneCore.fileTransferWeb;
            }
            if(PhoneCore.fileTransferWeb.length()>0) {
                // A trailing slash is added unless the value ends with a slash or backslash.
                // Example: files becomes files/.
                if(PhoneCore.fileTransferWeb.charAt(PhoneCore.fileTransferWeb.length()-1)!='/' && PhoneCore.fileTransferWeb.charAt(PhoneCore.fileTransferWeb.length()-1)!='\\') {
                    PhoneCore.fileTransferWeb += "/";
                }
            }
            PhoneCore.fileTransferFtp  = settings.getConfigString("filetransfer_ftp", PhoneCore.fileTransferFtp);
            PhoneCore.profilePicFtp = settings.getConfigString("profilepic_ftp", PhoneCore.profilePicFtp);
            PhoneCore.profilePicDownloadUrl = settings.getConfigString("profilepic_download_url", PhoneCore.profilePicDownloadUrl);
            PhoneCore.contactExportFtp = settings.getConfigString("contactexport_ftp", PhoneCore.contactExportFtp);
            PhoneCore.quariviaForVideoUrl = settings.getConfigString("webphoneforvideo_url", PhoneCore.quariviaForVideoUrl);
            //extern api support
            int misses=0;
            // misses counts consecutive indices with no usable URL and resets on each accepted
            // entry, so a gap of five ends the scan. Example, with no cached entry: entries exist
            // only at 0 and 6; indices 1 to 5 push misses to 5, which exceeds 4, so index 6 is
            // never read.
            int maxMisses=4;
            // The cached external API entry is used at most once, for the first index with no URL.
            int cacheused=0;
            // Holds the key of the last accepted entry so an identical next entry is dropped.
            String last = "";
            // Index -1 reads the keys with no number, then 0 to 99 read externapi0_ and up.
            for(int i=-1;i<100;i++) {
                String k = "";
                if(i>=0) {
                    k = PhoneCore.intToStr(i);
                }
                 String u = settings.getConfigString("externapi"+k+"_url", "");
                 String d = settings.getConfigString("externapi"+k+"_data", "");
                 String a = settings.getConfigString("externapi"+k+"_event", "");
                 String s = settings.getConfigString("externapi"+k+"_filter", "");
                 // -9 marks a missing line or direction value.
                 int line = settings.getConfigInt("externapi"+k+"_line", -9);
                 int dir = settings.getConfigInt("externapi"+k+"_dir", -9);
                 // The text null, in any case, means empty.
                 if(u.equalsIgnoreCase("null")) { u = ""; }
                 if(d.equalsIgnoreCase("null")) { d = ""; }
                 if(a.equalsIgnoreCase("null")) { a = ""; }
                 if(s.equalsIgnoreCase("null")) { s = ""; }
                 // Built before the cached entry may replace the values, so last stores the key of
                 // the configured entry.
                 String cmp = u+"_"+d+"_"+a+"_"+s+"_"+PhoneCore.intToStr(line)+"_"+PhoneCore.intToStr(dir);
                 if(cmp.equalsIgnoreCase(last)) {
                    u = ""; //dup event double fix
                 }
                 if(u.length()<1 && cacheused==0 && PhoneCore.cachedExternApiUrl.length()>0) {
                     cacheused=1;
                     u = PhoneCore.cachedExternApiUrl;
                     d = PhoneCore.cachedExternApiData;
                     a = PhoneCore.cachedExternApiEvent;
                     s = PhoneCore.cachedExternApiFilter;
                     line = PhoneCore.cachedExternApiLine;
                     dir = PhoneCore.cachedExternApiDir;
                 }
                 if(u.length()>=1) {
                   misses=0;
                   last = cmp;
                   // The entry is created for this index and filled. Index -1 creates the one for
                   // the keys with no number.
                   PhoneCore.ExternApiEntry extapi = settings.createExternApi(i);
                   extapi.url = u;
                   extapi.data = d;
                   extapi.event = a;
                   extapi.filter = s;
                   extapi.line = line;
                   extapi.direction = dir;
                 } else {
                    // stop after more than maxMisses missing entries in a row
                    if(++misses>maxMisses) {
                       break;
                    }
                 }
            }
            // Video keys are read only when video is supported, and then only when video is
            // enabled or ProcessCfgvideo returns more than 2.
            if(PhoneCore.isVideoSupported()) {
                 String hv = settings.getConfigString("has_video", "");
                 if(hv.equalsIgnoreCase("true")) {
                    PhoneCore.setVideoEnabled(true);
                 } else if(hv.equalsIgnoreCase("false")) {
                    PhoneCore.setVideoEnabled(false);
                 }
                 // Called with -1 before the check, so its return value decides whether the large
                 // video block is read.
                 int anyvideo = frame.ProcessCfgvideo(-1);
                 if( PhoneCore.isVideoEnabled() || anyvideo>2) {
                    settings.videoPlatform = settings.getConfigInt("video_platform", settings.videoPlatform);
                    settings.videoPlatform = settings.getConfigInt("video_module", settings.videoPlatform);
                    settings.videoStartPlay = settings.getConfigInt("video_startplay", settings.videoStartPlay);
                    settings.videoStopOnStop = settings.getConfigInt("video_stoponstop", settings.videoStopOnStop);
                    settings.videoHoldOnStop = settings.getConfigInt("video_holdonstop", settings.videoHoldOnStop);
                    settings.videoRecorderPath = settings.getConfigString("video_recorder_path", settings.videoRecorderPath);
                    settings.videoPlayerPath = settings.getConfigString("video_player_path", settings.videoPlayerPath);
                    settings.cmdVideoDevices = settings.getConfigString("cmd_video_devices", settings.cmdVideoDevices);
                    settings.cmdVideoPlay = settings.getConfigString("cmd_video_play", settings.cmdVideoPlay);
                    settings.cmdVideoPlaySelf = settings.getConfigString("cmd_video_play_self", settings.cmdVideoPlaySelf);
                    settings.cmdVideoPlaySelfStream = settings.getConfigString("cmd_video_play_self_stream", settings.cmdVideoPlaySelfStream);
                    settings.cmdVideoRecCamera = settings.getConfigString("cmd_video_rec_camera", settings.cmdVideoRecCamera);
                    settings.cmdVideoRecScreen = settings.getConfigString("cmd_video_rec_screen", settings.cmdVideoRecScreen);
                    settings.videoTestMode = settings.getConfigInt("video_testmode", settings.videoTestMode);
                    settings.videoTestPlay = settings.getConfigInt("video_testplay", settings.videoTestPlay);
                    settings.videoDownload = settings.getConfigInt("video_download", settings.videoDownload);
                    settings.ffmpegExeName = settings.getConfigString("ffmpegexename", settings.ffmpegExeName);
                    settings.ffplayExeName = settings.getConfigString("ffplayexename", settings.ffplayExeName);
                    settings.videoDownloadWin = settings.getConfigString("video_download_win", settings.videoDownloadWin);
                    settings.videoDownloadLin = settings.getConfigString("video_download_lin", settings.videoDownloadLin);
                    settings.videoDownloadOsx = settings.getConfigString("video_download_osx", settings.videoDownloadOsx);
                    settings.videoKeyframes = settings.getConfigInt("video_keyframes", settings.videoKeyframes);
                    settings.videoBorder = settings.getConfigInt("video_border", settings.videoBorder);
                    settings.videoAlwaysOnTop = settings.getConfigInt("video_alwaysontop", settings.videoAlwaysOnTop);
                    settings.videoPreviewAlwaysOnTop = settings.getConfigInt("video_preview_alwaysontop", settings.videoPreviewAlwaysOnTop);
                    settings.videoPreviewFWidth = settings.getConfigInt("video_preview_fwidth", settings.videoPreviewFWidth);
                    settings.videoPreviewFHeight = settings.getConfigInt("video_preview_fheight", settings.videoPreviewFHeight);
                    settings.videoLeft = settings.getConfigInt("video_left", settings.videoLeft);
                    settings.videoTop = settings.getConfigInt("video_top", settings.videoTop);
                    settings.videoPreviewLeft = settings.getConfigInt("video_preview_left", settings.videoPreviewLeft);
                    settings.videoPreviewTop = settings.getConfigInt("video_preview_top", settings.videoPreviewTop);
                    settings.videoTitleRemote = settings.getConfigString("video_title_remote", settings.videoTitleRemote);
                    settings.videoTitleLocalDirect = settings.getConfigString("video_title_local_direct", settings.videoTitleLocalDirect);
                    settings.videoTitleLocalStream = settings.getConfigString("video_title_local_stream", settings.videoTitleLocalStream);
                    settings.videoFakeInput = settings.getConfigString("video_fakeinput", settings.videoFakeInput);
                    settings.videoSendSdp = settings.getConfigInt("video_sendsdp", settings.videoSendSdp);
                    settings.videoAutoAccept = settings.getConfigInt("video_autoaccept", settings.videoAutoAccept);
                    settings.videoAutoSendOnRec = settings.getConfigInt("video_autosendonrec", settings.videoAutoSendOnRec);
                    settings.videoAutoSend = settings.getConfigInt("video_autosend", settings.videoAutoSend);
                    settings.videoRecorderLaunchMode = settings.getConfigInt("video_recorderlaunchmode", settings.videoRecorderLaunchMode);
                    settings.videoPlayerLaunchMode = settings.getConfigInt("video_playerlaunchmode", settings.videoPlayerLaunchMode);
                    settings.videoDownloadMode = settings.getConfigInt("video_downloadmode", settings.videoDownloadMode);                     
                    // Each payload has two spellings, and the one read second wins.
                    settings.h264Payload = settings.getConfigInt("video_h264payload", settings.h264Payload);
                    settings.h264Payload = settings.getConfigInt("h264_payload", settings.h264Payload);
                    settings.h265Payload = settings.getConfigInt("h265_payload", settings.h265Payload);
                    settings.h265Payload = settings.getConfigInt("video_h265_payload", settings.h265Payload);
                    settings.h263Payload = settings.getConfigInt("video_h263payload", settings.h263Payload);
                    settings.h263Payload = settings.getConfigInt("h263_payload", settings.h263Payload);
                    settings.vp8Payload = settings.getConfigInt("vp8_payload", settings.vp8Payload);
                    settings.vp8Payload = settings.getConfigInt("video_vp8_payload", settings.vp8Payload);
                    settings.vp9Payload = settings.getConfigInt("vp9_payload", settings.vp9Payload);
                    settings.vp9Payload = settings.getConfigInt("video_vp9_payload", settings.vp9Payload);
                    settings.mpeg4Payload = settings.getConfigInt("video_mpeg4payload", settings.mpeg4Payload);
                    settings.mpeg4Payload = settings.getConfigInt("mpeg4_payload", settings.mpeg4Payload);
                    settings.videoRelay = settings.getConfigInt("video_relay", settings.videoRelay);
                    settings.videoRelayOpenNat = settings.getConfigInt("video_relay_opennat", settings.videoRelayOpenNat);
                    settings.videoSuppressLocalRtp = settings.getConfigInt("video_suppresslocalrtp", settings.videoSuppressLocalRtp);
                    settings.videoQuality = settings.getConfigInt("video_quality", settings.videoQuality);
                    settings.videoExitMethod = settings.getConfigInt("video_exitmethod", settings.videoExitMethod);
                    settings.videoExitUrl = settings.getConfigString("video_exiturl", settings.videoExitUrl).trim();
                    settings.videoMuxer = settings.getConfigString("video_muxer", settings.videoMuxer);
                    settings.videoMlibDirPlay = settings.getConfigString("video_mlibdirplay", settings.videoMlibDirPlay);
                    settings.videoMlibDirRec = settings.getConfigString("video_mlibdirrec", settings.videoMlibDirRec);
                    settings.videoSdpFilePath = settings.getConfigString("video_sdpfilepath", settings.videoSdpFilePath);
                    settings.videoSdpFileName = settings.getConfigString("video_sdpfilename", settings.videoSdpFileName);
                    settings.videoVenc = settings.getConfigString("video_venc", settings.videoVenc);
                    settings.videoCaching = settings.getConfigInt("video_caching", settings.videoCaching);
                    settings.videoFps = settings.getConfigInt("video_fps", settings.videoFps);
                    settings.videoLevel = settings.getConfigString("video_level", settings.videoLevel);
                    settings.videoProfile = settings.getConfigString("video_profile", settings.videoProfile);
                    settings.videoPixelFmt = settings.getConfigString("video_pixelfmt", settings.videoPixelFmt);
                    settings.videoVWidth = settings.getConfigInt("video_vwidth", settings.videoVWidth);
                    settings.videoVHeight = settings.getConfigInt("video_vheight", settings.videoVHeight);
                    settings.videoWidth = settings.getConfigInt("video_width", settings.videoWidth);
                    settings.videoWidth = settings.getConfigInt("video_fwidth", settings.videoWidth);
                    settings.videoHeight = settings.getConfigInt("video_height", settings.videoHeight);
                    settings.videoHeight = settings.getConfigInt("video_fheight", settings.videoHeight); 
                    settings.videoBitrate = settings.getConfigInt("video_bitrate", settings.videoBitrate);
                    settings.videoJitter = settings.getConfigInt("video_jitter", settings.videoJitter);
                    settings.videoRtpRewrite = settings.getConfigInt("video_rtprewrite", settings.videoRtpRewrite);
                    settings.videoPayloadRewrite = settings.getConfigInt("video_payloadrewrite", settings.videoPayloadRewrite);
                    settings.videoPayloadRewriteRtp = settings.getConfigInt("video_payloadrewrite_rtp", settings.videoPayloadRewriteRtp);
                    settings.videoSeparateJvm = settings.getConfigInt("video_separatejvm", settings.videoSeparateJvm);
                    settings.videoLiveCache = settings.getConfigInt("video_livecache", settings.videoLiveCache);
                    settings.videoNetworkCache = settings.getConfigInt("video_networkcache", settings.videoNetworkCache);
                    settings.videoPreview = settings.getConfigInt("video_preview", settings.videoPreview);
                    settings.mvideLaunchType = settings.getConfigInt("mvidelaunch_type", settings.mvideLaunchType);
                    settings.videoPort = settings.getConfigInt("video_port", settings.videoPort);
                     settings.videoPlayerPort = settings.getConfigInt("video_player_port", settings.videoPlayerPort);
                     settings.videoRecPort = settings.getConfigInt("video_rec_port", settings.videoRecPort);
                     settings.videoScreenPort = settings.getConfigInt("video_screen_port", settings.videoScreenPort);
                     settings.videoCodecUse = settings.getConfigInt("video_codec_use", settings.videoCodecUse);
                     settings.profileLevelId = settings.getConfigString("profilelevelid", settings.profileLevelId);
                     settings.profileLevelId = settings.getConfigString("video_profilelevelid", settings.profileLevelId);
                     settings.videoPacketizationMode = settings.getConfigString("video_packetizationmode", settings.videoPacketizationMode);
                     settings.videoFfConfig = settings.getConfigString("video_ffconfig", settings.videoFfConfig);
                     settings.videoExtraParams = settings.getConfigString("video_extraparams", settings.videoExtraParams);
                     settings.sprop = settings.getConfigString("sprop", settings.sprop);
                     settings.sprop = settings.getConfigString("video_sprop", settings.sprop);
                     settings.videoFfConfig = settings.getConfigString("video_ffconfig", settings.videoFfConfig);
                     // On video platform 1, a frame rate of 3 or more, or any video level, sets
                     // sprop and the ff config to d, replacing the keys read above.
                     if(settings.videoFps>=3 && settings.videoPlatform==1) {
                        settings.sprop = "d";
                        settings.videoFfConfig = "d";
                     }
                     if(settings.videoLevel.length()>0 && settings.videoPlatform==1) {                        
                        settings.sprop = "d";
                        settings.videoFfConfig = "d";
                     }
                     settings.videoRecordParams = settings.getConfigString("video_recordparams", settings.videoRecordParams);
                     settings.videoCodecParams = settings.getConfigString("video_codecparams", settings.videoCodecParams);
                     settings.videoIp = settings.getConfigString("video_ip", settings.videoIp);
                     settings.videoPlayerIp = settings.getConfigString("video_player_ip", settings.videoPlayerIp);
                     settings.videoRecIp = settings.getConfigString("video_rec_ip", settings.videoRecIp);
                     settings.videoScreenIp = settings.getConfigString("video_screen_ip", settings.videoScreenIp);                     
                     settings.videoHtmlPageName = settings.getConfigString("video_htmlpagename", settings.videoHtmlPageName);
                     settings.videoHtmlPageNameRec = settings.getConfigString("video_htmlpagenamerec", settings.videoHtmlPageNameRec);
                     settings.videoHtmlPageMode = settings.getConfigString("video_htmlpagemode", settings.videoHtmlPageMode);
                     settings.videoDevice = settings.getConfigString("video_webcamname", settings.videoDevice);
                     settings.videoDevice = settings.getConfigString("video_device", settings.videoDevice);
                     // A named device is resolved before it is stored.
                     if(settings.videoDevice.length()>0) {
                        settings.videoDevice = settings.resolveVideoDevice(settings.videoDevice);
                     }
                     settings.videoMrl = settings.getConfigString("video_mrl", settings.videoMrl);
                     settings.videoParam1 = settings.getConfigString("video_param1", settings.videoParam1);
                     settings.videoParam2 = settings.getConfigString("video_param2", settings.videoParam2);
                     settings.videoParam3 = settings.getConfigString("video_param3", settings.videoParam3);
                     settings.videoParam4 = settings.getConfigString("video_param4", settings.videoParam4);
                     settings.videoParam5 = settings.getConfigString("video_param5", settings.videoParam5);
                     settings.videoParam6 = settings.getConfigString("video_param6", settings.videoParam6);
                     settings.videoParam7 = settings.getConfigString("video_param7", settings.videoParam7);
                     settings.videoParam8 = settings.getConfigString("video_param8", settings.videoParam8);
                     settings.videoParam9 = settings.getConfigString("video_param9", settings.videoParam9);
                     settings.videoAddParam1 = settings.getConfigString("video_addparam1", settings.videoAddParam1);
                     settings.videoAddParam2 = settings.getConfigString("video_addparam2", settings.videoAddParam2);
                     settings.videoAddParam3 = settings.getConfigString("video_addparam3", settings.videoAddParam3);
                     settings.videoPlayerMrl = settings.getConfigString("video_player_mrl", settings.videoPlayerMrl);
                     settings.videoPlayerParam1 = settings.getConfigString("video_player_param1", settings.videoPlayerParam1);
                     settings.videoPlayerParam2 = settings.getConfigString("video_player_param2", settings.videoPlayerParam2);
                     settings.videoPlayerParam3 = settings.getConfigString("video_player_param3", settings.videoPlayerParam3);
                     settings.videoPlayerParam4 = settings.getConfigString("video_player_param4", settings.videoPlayerParam4);
                     settings.videoPlayerParam5 = settings.getConfigString("video_player_param5", settings.videoPlayerParam5);
                     settings.videoPlayerParam6 = settings.getConfigString("video_player_param6", settings.videoPlayerParam6);
                     settings.videoPlayerParam7 = settings.getConfigString("video_player_param7", settings.videoPlayerParam7);
                     settings.videoPlayerParam8 = settings.getConfigString("video_player_param8", settings.videoPlayerParam8);
                     settings.videoPlayerParam9 = settings.getConfigString("video_player_param9", settings.videoPlayerParam9);
                     settings.videoPlayerAddParam1 = settings.getConfigString("video_player_addparam1", settings.videoPlayerAddParam1);
                     settings.videoPlayerAddParam2 = settings.getConfigString("video_player_addparam2", settings.videoPlayerAddParam2);
                     settings.videoPlayerAddParam3 = settings.getConfigString("video_player_addparam3", settings.videoPlayerAddParam3);
                     settings.videoRecMrl = settings.getConfigString("video_rec_mrl", settings.videoRecMrl);
                     settings.videoRecParam1 = settings.getConfigString("video_rec_param1", settings.videoRecParam1);
                     settings.videoRecParam2 = settings.getConfigString("video_rec_param2", settings.videoRecParam2);
                     settings.videoRecParam3 = settings.getConfigString("video_rec_param3", settings.videoRecParam3);
                     settings.videoRecParam4 = settings.getConfigString("video_rec_param4", settings.videoRecParam4);
                     settings.videoRecParam5 = settings.getConfigString("video_rec_param5", settings.videoRecParam5);
                     settings.videoRecParam6 = settings.getConfigString("video_rec_param6", settings.videoRecParam6);
                     settings.videoRecParam7 = settings.getConfigString("video_rec_param7", settings.videoRecParam7);
                     settings.videoRecParam8 = settings.getConfigString("video_rec_param8", settings.videoRecParam8);
                     settings.videoRecParam9 = settings.getConfigString("video_rec_param9", settings.videoRecParam9);
                     settings.videoRecAddParam1 = settings.getConfigString("video_rec_addparam1", settings.videoRecAddParam1);
                     settings.videoRecAddParam2 = settings.getConfigString("video_rec_addparam2", settings.videoRecAddParam2);
                     settings.videoRecAddParam3 = settings.getConfigString("video_rec_addparam3", settings.videoRecAddParam3);
                     settings.videoScreenMrl = settings.getConfigString("video_screen_mrl", settings.videoScreenMrl);
                     settings.videoScreenParam1 = settings.getConfigString("video_screen_param1", settings.videoScreenParam1);
                     settings.videoScreenParam2 = settings.getConfigString("video_screen_param2", settings.videoScreenParam2);
                     settings.videoScreenParam3 = settings.getConfigString("video_screen_param3", settings.videoScreenParam3);
                     settings.videoScreenParam4 = settings.getConfigString("video_screen_param4", settings.videoScreenParam4);
                     settings.videoScreenParam5 = settings.getConfigString("video_screen_param5", settings.videoScreenParam5);
                     settings.videoScreenParam6 = settings.getConfigString("video_screen_param6", settings.videoScreenParam6);
                     settings.videoScreenParam7 = settings.getConfigString("video_screen_param7", settings.videoScreenParam7);
                     settings.videoScreenParam8 = settings.getConfigString("video_screen_param8", settings.videoScreenParam8);
                     settings.videoScreenParam9 = settings.getConfigString("video_screen_param9", settings.videoScreenParam9);
                    settings.videoScreenAddParam1 = settings.getConfigString("video_screen_addparam1", settings.videoScreenAddParam1);
                    settings.videoScreenAddParam2 = settings.getConfigString("video_screen_addparam2", settings.videoScreenAddParam2);
                    settings.videoScreenAddParam3 = settings.getConfigString("video_screen_addparam3", settings.videoScreenAddParam3);
                 }
           }
        } catch (Throwable ex6) { }
        try {
           // Unsupported video is always disabled, even if a key turned it on.
           if(!PhoneCore.isVideoSupported()) {
              PhoneCore.setVideoEnabled(false);
           }
           if(PhoneCore.isVideoEnabled()) {
              frame.jButton30.setEnabled(true); frame.jButton30.setVisible(true);
              frame.jButton31.setEnabled(true); frame.jButton31.setVisible(true);
              // With video on, sending SDP is at least 1. When neither auto accept nor auto send
              // is set, they default to 5 and 1.
              if(settings.videoSendSdp<1) {
                 settings.videoSendSdp = 1;
              }
              if(settings.videoAutoAccept<1 && settings.videoAutoSend<1) {
                 settings.videoAutoAccept = 5;
                 settings.videoAutoSend = 1;
              }
           } else {
              frame.jButton30.setEnabled(false); frame.jButton30.setVisible(false);
              frame.jButton31.setEnabled(false); frame.jButton31.setVisible(false);
           }       
        } catch (Throwable ex7) { }
    }

        /**
         * Runs late because it reads values from loadSettings. It fixes codecs, then derives aec,
         * denoise and agc in that order, because each later one reads the earlier results. Then it
         * applies the GUI look.
         */
        private void applySettings() {
            try {
                // Each codec text is handed to the frame only when it is non-empty. vcodec and
                // video_codec, and prefvcodec and video_prefcodec, are alias pairs where the
                // second wins.
                PhoneCore.codec = settings.getSetting("codec", PhoneCore.codec);
                if (PhoneCore.codec.length() > 0) {
                    frame.SetCodec(PhoneCore.codec);
                }
                PhoneCore.prefCodec = settings.getSetting("prefcodec", PhoneCore.prefCodec);
                if (PhoneCore.prefCodec.length() > 0) {
                    frame.SetPrefCodec(PhoneCore.prefCodec);
                }
                PhoneCore.videoCodec = settings.getSetting("vcodec", PhoneCore.videoCodec);
                PhoneCore.videoCodec = settings.getSetting("video_codec", PhoneCore.videoCodec);
                if (PhoneCore.videoCodec.length() > 0) {
                    frame.SetVCodec(PhoneCore.videoCodec);
                }
                PhoneCore.prefVideoCodec = settings.getSetting("prefvcodec", PhoneCore.prefVideoCodec);
                PhoneCore.prefVideoCodec = settings.getSetting("video_prefcodec", PhoneCore.prefVideoCodec);
                if (PhoneCore.prefVideoCodec.length() > 0) {
                    frame.SetPrefVCodec(PhoneCore.prefVideoCodec);
                }
                // A codec state of 0 becomes 2 after the codec keys are applied.
                if (settings.codecState == 0) {
                    settings.codecState = 2;
                }
            } catch (Throwable t) {}
            
            try {
                // plc_orig of 0 turns plc off and 1 or more turns it on. -1, or a missing key,
                // keeps plc.
                settings.plcOrig = settings.getInt("plc_orig", -1);
                if (settings.plcOrig >= 0) {
                    if (settings.plcOrig < 1) {
                        settings.plc = false;
                    } else {
                        settings.plc = true;
                    }
                }
                settings.plcEffective = settings.plc;
                settings.denoiseOrig = settings.getInt("denoise_orig", settings.denoiseOrig);
                settings.agcOrig = settings.getInt("agc_orig", settings.agcOrig);
                settings.doAecCalculated = settings.getInt("doaeccalculated", settings.doAecCalculated);
                // The stored aec_orig value is the default for aectype.
                settings.aecType = settings.readSetting("aec_orig");
                
                settings.aecType = settings.getSetting("aectype", settings.aecType);
                settings.hardwareMedia = settings.getInt("hardwaremedia", settings.hardwareMedia);
                
                if (settings.aecType.length() > 0) {
                    // comma separated list of aec modes, by number or by name
                    String inv = "," + settings.aecType + ",";

                    // Matching uses the list wrapped in commas. For example 1,fast becomes
                    // ,1,fast, and is matched as ,1, and ,fast,.
                    frame.PutToDebugLog(5, "EVENT, selected aec is (" + PhoneCore.intToStr(settings.aec) + ") " + inv);
                    boolean found_auto = false;
                    boolean found_none = false;
                    boolean found_software = false;
                    boolean found_hardware = false;
                    boolean found_fast = false;
                    boolean found_volume = false;
                    
                    if (inv.length() < 3) {
                        found_auto = true;
                    }
                    
                    if (inv.indexOf(",-1,") >= 0 || inv.indexOf(",auto,") >= 0) {
                        found_auto = true;
                    }
                    if (inv.indexOf(",0,") >= 0 || inv.indexOf(",none,") >= 0) {
                        found_none = true;
                    }
                    if (inv.indexOf(",1,") >= 0 || inv.indexOf(",software,") >= 0) {
                        found_software = true;
                    }
                    if (inv.indexOf(",2,") >= 0 || inv.indexOf(",hardware,") >= 0) {
                        found_hardware = true;
                    }
                    if (inv.indexOf(",3,") >= 0 || inv.indexOf(",fast,") >= 0) {
                        found_fast = true;
                    }
                    if (inv.indexOf(",4,") >= 0 || inv.indexOf(",volume,") >= 0) {
                        found_volume = true;
                    }
                    // A list with no known token is treated as auto.
                    if (!found_auto && !found_none && !found_software && !found_hardware && !found_fast && !found_volume) {
                        found_auto = true;
                    }
                    
                    // Auto clears every other token. none is dropped when any other token is
                    // present.
                    if (found_auto) {
                        found_none = false;
                        found_software = false;
                        found_hardware = false;
                        found_fast = false;
                        found_volume = false;
                    }
                    if (found_none) {
                        
                        if (found_auto || found_software || found_hardware || found_fast || found_volume) {
                            found_none = false;
                        }
                    }
               
                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 1");
                    // Both values are cleared first, so hardware, fast or volume alone leave aec
                    // off.
                    settings.aec = 0;
                    settings.aecOrig = 0;
                    
                    if (found_none) {
                       settings.aecOrig = 0;
                       settings.aec = 0;
                        frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 2");
                    } else if (found_software) {
                        settings.aecOrig = 2;
                        settings.aec = 2;
                    } else {
                        if (found_auto) {
                            settings.aecOrig = 1;
                            settings.aec = 1;
                        }
                    }
                    
                    // none turns off fast, native and volume modes. fast takes priority over
                    // hardware.
                    if (found_none) {
                        settings.aecFast = 0;
                        settings.aecNative = 0;
                        settings.aecVolume = 0;
                    } else if (found_fast) {
                        settings.aecFast = 2;
                    } else if (found_hardware) {
                        settings.aecNative = 2;
                    }
                    if (found_volume) {
                        settings.aecVolume = 2;
                    }
                    
                    
                    // aecOrig below 1 means off and above 1 means on. Exactly 1 is resolved by
                    // score and cpu below.
                    if (settings.aecOrig < 1) {
                        settings.aec = 0;
                        frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 3");
                    } else if (settings.aecOrig > 1) {
                        settings.aec = 1;
                    } else {
                        //settings.aecOrig == 1
                        if (settings.aecScore >= 0 && settings.doAecCalculated == 1) {
                            // Example: score 0 with a calculated value of 1 gives off, and score
                            // -5 with 2 gives on.
                            settings.aec = 0;
                            frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 4");
                        } else if (settings.aecScore <= 0 && settings.doAecCalculated == 2) {
                            settings.aec = 1;
                        } else {
                            // Strong scores of -18 or below, or 18 or above, decide before the
                            // calculated value is used.
                            if (settings.aecScore <= -18) {
                                settings.aec = 1;
                            } else if (settings.aecScore >= 18) {
                                settings.aec = 0;
                                frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 5");
                            } else {
                                if (settings.doAecCalculated == 1) {
                                    settings.aec = 0;
                                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 6");
                                } else if (settings.doAecCalculated == 2) {
                                    settings.aec = 1;
                                } else {
                                    // Weaker scores of -9 or below, or 9 or above, decide next.
                                    if (settings.aecScore <= -9) {
                                        settings.aec = 1;
                                    } else if (settings.aecScore >= 9) {
                                        settings.aec = 0;
                                        frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 7");
                                    } else {
                                        // Scores between -9 and 9 use cpu thresholds: 1150 when
                                        // gain and noise are not forced, else 850. Example: cpu
                                        // 1000 with agcOrig 2 gives on.
                                        if (settings.agcOrig <= 1 && settings.denoiseOrig <= 1) {
                                            if (settings.cpuScore() > 1150) {
                                                settings.aec = 1;
                                            } else {
                                                settings.aec = 0;
                                                frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 9");
                                            }
                                        } else {
                                            if (settings.cpuScore() > 850) {
                                                settings.aec = 1;
                                            } else {
                                                settings.aec = 0;
                                                frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 8");
                                            }
                                        }

                                    }
                                }
                            }
                        }

                    }
                    
                    // In auto mode, fast mode 1 becomes 2 on fast CPUs. Example: aec 1 with cpu
                    // 1200 gives 2, while cpu 900 gives 0.
                    if (found_auto) {
                        if (settings.aecFast == 1) { //fast
                            if (settings.aec == 1 && settings.cpuScore() < 1000) {
                                settings.aecFast = 0;
                            } else if (settings.aec > 1 && settings.cpuScore() < 750) {
                                settings.aecFast = 0;
                            } else if (settings.cpuScore() > 750) {
                                settings.aecFast = 2;
                            } else {
                                settings.aecFast = 0;
                            }
                        }

                        // Native mode 1 becomes 2 above cpu 550, otherwise 0.
                        if (settings.aecNative == 1) {
                            if (settings.cpuScore() > 550) {
                                settings.aecNative = 2;
                            } else {
                                settings.aecNative = 0;
                            }
                        }
                    }
                }
                
                // Only runs when denoise_orig was stored. Below 1 is off, above 2 gives 2, 2 gives
                // 1, and 1 is chosen by cpu.
                if (settings.getSetting("denoise_orig", "").length() > 0) {
                    
                    if (settings.denoiseOrig < 1) {
                        settings.denoise = 0;
                        settings.denoiseHw = 0;
                    } else if (settings.denoiseOrig > 2) {
                        settings.denoise = 2;
                        if (settings.hardwareMedia != 1)
                            settings.denoiseHw = 2;
                    } else if (settings.denoiseOrig > 1) {
                        settings.denoise = 1;
                        if (settings.hardwareMedia != 1)
                            settings.denoiseHw = 1;
                    } else {
                        
                        // Example: aec off, agcOrig 0 and cpu 1400 give denoise 1 (above 1350 but
                        // not 1600).
                        if (settings.aec <= 0) {
                            if (settings.agcOrig <= 1 && settings.agcOrig <= 1) {
                                if (settings.cpuScore() > 1600) {
                                    settings.denoise = 2;
                                } else if (settings.cpuScore() > 1350) {
                                    settings.denoise = 1;
                                } else {
                                    settings.denoise = 0;
                                }
                            } else {
                                if (settings.cpuScore() > 1450) {
                                    settings.denoise = 2;
                                } else if (settings.cpuScore() > 1250) {
                                    settings.denoise = 1;
                                } else {
                                    settings.denoise = 0;
                                }
                            }
                        } else {
                            if (settings.cpuScore() > 1450) {
                                settings.denoise = 2;
                            } else if (settings.cpuScore() > 1250) {
                                settings.denoise = 1;
                            } else {
                                settings.denoise = 0;
                            }
                        }
                    }
                }
                // Only runs when agc_orig was stored. Below 1 is off, above 2 gives 2, and 2 gives
                // 1. Hardware gain is set only when hardwareMedia is not 1.
                if (settings.getSetting("agc_orig", "").length() > 0) {
                    
                    if (settings.agcOrig < 1) {
                        settings.agcHw = 0;
                        settings.agc = 0;
                    } else if (settings.agcOrig > 2) {
                        if (settings.hardwareMedia != 1)
                            settings.agcHw = 2;
                        settings.agc = 2;
                    } else if (settings.agcOrig > 1) {
                        if (settings.hardwareMedia != 1)
                            settings.agcHw = 1;
                        settings.agc = 1;
                    } else {
                        // Reads aec and denoise, so this block must stay after both. The final agc
                        // comes from the cpu thresholds below: 1550 for level 2 (1400 with aec on and
                        // denoise above 1), and for level 1
                        // either 1100 with aec on or 1300 with aec off. For example, cpuScore 1200
                        // gives 1 with aec on and 0 with aec off.
                        if (settings.aec > 0) {
                            if (settings.cpuScore() > 1550 || (settings.denoise > 1 && settings.cpuScore() > 1400)) {
                                settings.agc = 2;
                            } else if (settings.cpuScore() > 1100) {
                                settings.agc = 1;
                            } else {
                                settings.agc = 0;
                            }
                        } else {
                            if (settings.cpuScore() > 1550) {
                                settings.agc = 2;
                            } else if (settings.cpuScore() > 1300) {
                                settings.agc = 1;
                            } else {
                                settings.agc = 0;
                            }
                        }
                    }
                }
                frame.PutToDebugLog(5, "EVENT, autovalues aec: " + PhoneCore.intToStr(settings.aec)
                        + ", aecfast: " + PhoneCore.intToStr(settings.aecFast)
                        + ", aecvol: " + PhoneCore.intToStr(settings.aecVolume)
                        + ", aecnative: " + PhoneCore.intToStr(settings.aecNative)
                        + ", aecorig: " + PhoneCore.intToStr(settings.aecOrig)
                        + ", agc: " + PhoneCore.intToStr(settings.agc)
                        + ", denoise: " + PhoneCore.intToStr(settings.denoise)
                        + ", plc: " + PhoneCore.boolToStr(settings.plc));
            } catch (Throwable t) {
            }
            
            try { /*copy values to effective values*/
                
                // The cap applies in mode above 0, or in an unset mode with the default on, while
                // any basic or restricted codec is enabled (above 1).
                if (((settings.codecCapMode > 0) || ((settings.codecCapMode < 0) && PhoneCore.codecCapDefault)) && ((settings.restrictedCodec > 1) || (settings.fallbackCodecAlt > 1) || (settings.fallbackCodec > 1) || (settings.g729 > 1) || (settings.basicCodec > 1) || (settings.basicCodecAlt > 1) || (settings.loadableCodec > 1))) {
                    if (settings.codecCapApplies() && settings.codecCapLevel > 0) {
                        // Every mid, upper and plugin codec above 1 is lowered to 1, on both the
                        // base and the effective fields.
                        if (settings.midCodec > 1) {
                            settings.midCodec = 1;
                        }
                        if (settings.midCodecAlt > 1) {
                            settings.midCodecAlt = 1;
                        }

                        if (settings.midCodecEffective > 1) {
                            settings.midCodecEffective = 1;
                        }

                        if (settings.midCodecAltEffective > 1) {
                            settings.midCodecAltEffective = 1;
                        }

                        if (settings.upperCodec > 1) {
                            settings.upperCodec = 1;
                        }
                        if (settings.upperCodecSecond > 1) {
                            settings.upperCodecSecond = 1;
                        }

                        if (settings.upperCodecThird > 1) {
                            settings.upperCodecThird = 1;
                        }

                        if (settings.upperCodecEffective > 1) {
                            settings.upperCodecEffective = 1;
                        }

                        if (settings.upperCodecSecondEffective > 1) {
                            settings.upperCodecSecondEffective = 1;
                        }

                        if (settings.upperCodecThirdEffective > 1) {
                            settings.upperCodecThirdEffective = 1;
                        }

                        if (settings.pluginCodec > 1) {
                            settings.pluginCodec = 1;
                        }

                        if (settings.pluginCodecAlt > 1) {
                            settings.pluginCodecAlt = 1;
                        }


                    }

                }

                // When audio cannot be processed, all four processing values are turned off,
                // overriding the auto results.
                if (!settings.canProcessAudio()) {
                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 10");
                    settings.aec = 0;
                    settings.denoise = 0;
                    settings.extraProcessing = 0;
                    settings.agc = 0;
                }

                // Feature gating applies only to servers outside the home domain. An empty
                // homeDomain gives indexOf 0, so gating is skipped.
                if (!(frame.serverdomainandport.indexOf(settings.homeDomain) >= 0)) {
                    // g729 needs level 30. The mid codecs need 40. The basic codec needs a level
                    // above 20.
                    if (PhoneCore.featureLevel < 30) {
                        settings.g729 = 0;
                    }
                    if (PhoneCore.featureLevel < 40) {
                        settings.midCodec = 0;
                    }
                    if (PhoneCore.featureLevel < 40) {
                        settings.midCodecAlt = 0;
                    }

                    if (PhoneCore.featureLevel <= 20) {
                        settings.basicCodec = 0;
                    }

                    // The upper codecs need level 40 or a sub level of 2.
                    if (PhoneCore.featureLevel < 40 && PhoneCore.featureSubLevel < 2) {
                       settings.upperCodec = 0;
                   } 
                    if (PhoneCore.featureLevel < 40 && PhoneCore.featureSubLevel < 2) {
                        settings.upperCodecSecond = 0;
                    }
                    if (PhoneCore.featureLevel < 40 && PhoneCore.featureSubLevel < 2) {
                        settings.upperCodecThird = 0;
                    }

                    if (PhoneCore.featureLevel <= 20 && PhoneCore.featureSubLevel < 2 ) {
                        settings.basicCodecAlt = 0;
                    }

                    // adjustCodecs runs after the first gates and before the loadable and
                    // restricted gates.
                    settings.adjustCodecs();

                    if (PhoneCore.featureLevel <= 20) {
                        settings.loadableCodec = 0;
                    }

                    if (PhoneCore.featureLevel < 40) {
                        settings.advancedOption = false;
                    }

                    if (PhoneCore.featureLevel < 40) {
                        settings.restrictedCodec = 0;
                    }
                    // Below level 50, a restricted codec is kept only for platform type 3, build
                    // type 4, two brand names or allowsRestrictedCodec.
                    if (PhoneCore.featureLevel < 50 && settings.restrictedCodec > 0
                        && PhoneCore.platformType != 3 && PhoneCore.buildType != 4
                            && !PhoneCore.brandName.equalsIgnoreCase("mizudroid") 
                            && !PhoneCore.brandName.equalsIgnoreCase("mizuphone") 
                            && !settings.allowsRestrictedCodec()) {
                        settings.restrictedCodec = 0;
                    }

                    if (PhoneCore.featureLevel <= 20) {
                            settings.basicFeature = 0;
                      }

                    if (PhoneCore.customizationLevel < 1) {
                        settings.customFeature = false;
                    }

                }

                // The effective copies are taken after gating. The load failure checks below
                // change only fields that are not copied here.
                settings.basicCodecEffective = settings.basicCodec;
                settings.midCodecEffective = settings.midCodec;
                settings.midCodecAltEffective = settings.midCodecAlt;
                settings.basicCodecAltEffective = settings.basicCodecAlt;
                settings.upperCodecEffective = settings.upperCodec;
                settings.upperCodecSecondEffective = settings.upperCodecSecond;
                settings.upperCodecThirdEffective = settings.upperCodecThird;

                //checking codec availability
                if (settings.g729Status == PhoneCore.codecLoadFailed) {
                    // A failed load turns off g729, the loadable codec and both plugin codecs.
                    frame.PutToDebugLog(3, "WARNING,disabling codec g729 because cannot load");
                    settings.g729 = 0;
                }
                if (settings.loadableCodecStatus == PhoneCore.codecLoadFailed) {
                    settings.loadableCodec = 0;
                }

                if (settings.pluginCodecStatus == PhoneCore.codecLoadFailed) {
                    settings.pluginCodec = 0;
                    settings.pluginCodecAlt = 0;
                }

                // make sure at least one codec stays enabled
                if (settings.restrictedCodec < 2 && settings.fallbackCodecAlt < 2 && settings.fallbackCodec < 2
                        && settings.g729 < 2 && settings.basicCodec < 2 && settings.loadableCodec < 2
                        && settings.midCodec < 2 && settings.midCodecAlt < 2 && settings.basicCodecAlt < 2
                        && settings.upperCodec < 2 && settings.upperCodecSecond < 2 && settings.upperCodecThird < 2
                        && settings.pluginCodec < 2 && settings.pluginCodecAlt < 2) {
                    // Enabled means 2 or more. When no codec is enabled, the fallback codec is set
                    // to 2 and its alternate to at least 1.
                    settings.fallbackCodec = 2;
                    if (settings.fallbackCodecAlt < 1) {
                        settings.fallbackCodecAlt = 1;
                    }
                }

            } catch (Throwable t) {
                settings.logException(3, "init 0002", t);
            }

            
            // Reloads the frame settings after the codec values are set, when asked.
            if (settings.reloadSettings) {
                frame.LoadSettings();
            }

            // Look and feel and colors are applied only with a GUI. Each block has its own catch,
            // so a bad color skips only that group.
            if (PhoneCore.hasGui) {
                try {
                    
                 String lookandfeel = settings.getSetting("lookandfeel", "").trim();
                 
                 if (lookandfeel.length() > 0) {
                     // Known names map to look and feel classes. nimbus is looked up among the
                     // installed ones. platform and system both use the system class, and other
                     // names are ignored.
                     if (lookandfeel.equalsIgnoreCase("motif")) {
                         UIManager.setLookAndFeel( "com.sun.java.swing.plaf.motif.MotifLookAndFeel" );
                     } else if (lookandfeel.equalsIgnoreCase("nimbus")) {
                         for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                            if ("Nimbus".equals(info.getName())) {
                                UIManager.setLookAndFeel(info.getClassName());
                                break;
                            }
                        }
                     } else if (lookandfeel.equalsIgnoreCase("metal")) {
                         UIManager.setLookAndFeel( "javax.swing.plaf.metal.MetalLookAndFeel" );
                     } else if (lookandfeel.equalsIgnoreCase("windows")) {
                         UIManager.setLookAndFeel( "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" );
                     } else if (lookandfeel.equalsIgnoreCase("mac")) {
                         UIManager.setLookAndFeel( "com.apple.laf.AquaLookAndFeel" );
                     } else if (lookandfeel.equalsIgnoreCase("platform")) {
                         UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());
                     } else if (lookandfeel.equalsIgnoreCase("system")) {
                        UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());
                    }

                 }

                 } catch (Throwable t) {
                }
                try {
                    String colorstring;
                    
                    colorstring = settings.getSetting("color_background", "");
                    // Stored on the frame even when empty. black switches the default text to
                    // white on label5.
                    frame.color_background = colorstring;
                    if (colorstring != null) {
                        if (colorstring.toLowerCase(PhoneCore.locale).equalsIgnoreCase("black")) {
                            frame.deftextcolor = java.awt.Color.white;
                            frame.label5.setForeground(frame.deftextcolor);
                        }
                    }

                    // The current color is passed as the fallback to parseColor.
                    if (colorstring.length() > 0) {
                        frame.setBackground(settings.parseColor(colorstring, frame.getBackground()));
                    }

                } catch (Throwable t) {
                }
                try {
                    String colorstring;
                    colorstring = settings.getSetting("color_foreground", "");
                    if (colorstring.length() > 0) {
                        frame.setForeground(settings.parseColor(colorstring, frame.getForeground()));
                    }

                } catch (Throwable t) {
                }
                try {
                    String colorstring;
                    colorstring = settings.getSetting("color_label_background", "");
                    frame.color_label_background = colorstring;
                    if (colorstring.length() > 0) {
                        frame.label1.setBackground(settings.parseColor(colorstring, frame.label1.getBackground()));
                        frame.label2.setBackground(settings.parseColor(colorstring, frame.label2.getBackground()));
                        frame.label3.setBackground(settings.parseColor(colorstring, frame.label3.getBackground()));
                        frame.label4.setBackground(settings.parseColor(colorstring, frame.label4.getBackground()));
                        frame.label5.setBackground(settings.parseColor(colorstring, frame.label5.getBackground()));
                        frame.label7.setBackground(settings.parseColor(colorstring, frame.label7.getBackground()));

                        frame.jLabel2.setBackground(settings.parseColor(colorstring, frame.jLabel2.getBackground()));
                        frame.jLabel3.setBackground(settings.parseColor(colorstring, frame.jLabel3.getBackground()));

                        frame.label7.setBackground(settings.parseColor(colorstring, frame.label7.getBackground()));
                    }
                } catch (Throwable t) {
                }
                try {
                    String colorstring;
                    colorstring = settings.getSetting("color_label_foreground", "");
                    frame.color_label_foreground = colorstring;
                    if (colorstring.length() > 0) {
                        frame.label1.setForeground(settings.parseColor(colorstring, frame.label1.getForeground()));
                        frame.label2.setForeground(settings.parseColor(colorstring, frame.label2.getForeground()));
                        frame.label3.setForeground(settings.parseColor(colorstring, frame.label3.getForeground()));
                        frame.label4.setForeground(settings.parseColor(colorstring, frame.label4.getForeground()));
                        frame.label5.setForeground(settings.parseColor(colorstring, frame.label5.getForeground()));
                        frame.label7.setForeground(settings.parseColor(colorstring, frame.label7.getForeground()));

                        frame.jLabel2.setForeground(settings.parseColor(colorstring, frame.jLabel2.getForeground()));
                        frame.jLabel3.setForeground(settings.parseColor(colorstring, frame.jLabel3.getForeground()));

                        frame.label7.setForeground(settings.parseColor(colorstring, frame.label7.getForeground()));
                    }
                } catch (Throwable t) {
                }
                try {
                    String colorstring;
                    colorstring = settings.getSetting("color_edit_background", "");
                    frame.color_edit_background = colorstring;
                    if (colorstring.length() > 0) {

                        frame.field_username.setBackground(settings.parseColor(colorstring, frame.field_username.getBackground()));
                        frame.field_server.setBackground(settings.parseColor(colorstring, frame.field_server.getBackground()));
                        frame.field_password.setBackground(settings.parseColor(colorstring, frame.field_password.getBackground()));
                        frame.field_callto.setBackground(settings.parseColor(colorstring, frame.field_callto.getBackground()));

                    }
                } catch (Throwable t) {
                }
                try {
                    String colorstring;
                    colorstring = settings.getSetting("color_edit_foreground", "");
                    frame.color_edit_foreground = colorstring;
                    if (colorstring.length() > 0) {
                        frame.field_username.setForeground(settings.parseColor(colorstring, frame.field_username.getForeground()));
                        frame.field_server.setForeground(settings.parseColor(colorstring, frame.field_server.getForeground()));
                        frame.field_password.setForeground(settings.parseColor(colorstring, frame.field_password.getForeground()));
                        frame.field_callto.setForeground(settings.parseColor(colorstring, frame.field_callto.getForeground()));

                    }
                } catch (Throwable t) {
                }
                try {
                    String colorstring;
                    // Keys keep the buton spelling. The same color is applied to each listed
                    // button.
                    colorstring = settings.getSetting("color_buton_background", "");
                    frame.color_buton_background = colorstring;
                    if (colorstring.length() > 0) {
                        frame.jButton14.setBackground(settings.parseColor(colorstring, frame.jButton14.getBackground()));
                        frame.jButton15.setBackground(settings.parseColor(colorstring, frame.jButton15.getBackground()));
                        frame.jButton16.setBackground(settings.parseColor(colorstring, frame.jButton16.getBackground()));
                        frame.jButton23.setBackground(settings.parseColor(colorstring, frame.jButton23.getBackground()));
                        frame.button1.setBackground(settings.parseColor(colorstring, frame.button1.getBackground()));
                        frame.jButton20.setBackground(settings.parseColor(colorstring, frame.jButton20.getBackground()));
                        frame.jButton21.setBackground(settings.parseColor(colorstring, frame.jButton21.getBackground()));
                        frame.jButton22.setBackground(settings.parseColor(colorstring, frame.jButton22.getBackground()));
                        frame.jButton24.setBackground(settings.parseColor(colorstring, frame.jButton24.getBackground()));
                        frame.jButton13.setBackground(settings.parseColor(colorstring, frame.jButton13.getBackground()));
                        frame.button2.setBackground(settings.parseColor(colorstring, frame.button2.getBackground()));
                        frame.jButton18.setBackground(settings.parseColor(colorstring, frame.jButton18.getBackground()));
                        frame.jButton25.setBackground(settings.parseColor(colorstring, frame.jButton25.getBackground()));
                        frame.jButton17.setBackground(settings.parseColor(colorstring, frame.jButton17.getBackground()));
                        frame.jButton19.setBackground(settings.parseColor(colorstring, frame.jButton19.getBackground()));
                        
                    }
                } catch (Throwable t) {
                }
                try {
                    String colorstring;
                    colorstring = settings.getSetting("color_buton_foreground", "");
                    frame.color_buton_foreground = colorstring;
                    if (colorstring.length() > 0) {
                        frame.jButton14.setForeground(settings.parseColor(colorstring, frame.jButton14.getForeground()));
                        frame.jButton15.setForeground(settings.parseColor(colorstring, frame.jButton15.getForeground()));
                        frame.jButton16.setForeground(settings.parseColor(colorstring, frame.jButton16.getForeground()));
                        frame.jButton23.setForeground(settings.parseColor(colorstring, frame.jButton23.getForeground()));
                        frame.button1.setForeground(settings.parseColor(colorstring, frame.button1.getForeground()));
                        frame.jButton20.setForeground(settings.parseColor(colorstring, frame.jButton20.getForeground()));
                        frame.jButton21.setForeground(settings.parseColor(colorstring, frame.jButton21.getForeground()));
                        frame.jButton22.setForeground(settings.parseColor(colorstring, frame.jButton22.getForeground()));
                        frame.jButton24.setForeground(settings.parseColor(colorstring, frame.jButton24.getForeground()));
                        frame.jButton13.setForeground(settings.parseColor(colorstring, frame.jButton13.getForeground()));
                        frame.button2.setForeground(settings.parseColor(colorstring, frame.button2.getForeground()));
                        frame.jButton18.setForeground(settings.parseColor(colorstring, frame.jButton18.getForeground()));
                        frame.jButton25.setForeground(settings.parseColor(colorstring, frame.jButton25.getForeground()));
                        frame.jButton17.setForeground(settings.parseColor(colorstring, frame.jButton17.getForeground()));
                        frame.jButton19.setForeground(settings.parseColor(colorstring, frame.jButton19.getForeground()));
                        
                    }
                } catch (Throwable t) {
                }

                try {
                    String colorstring;
                    // The dial buttons take their own background color key.
                    colorstring = settings.getSetting("color_buton_dial_background", "");
                    if (colorstring.length() > 0) {
                        frame.jButton1.setBackground(settings.parseColor(colorstring, frame.jButton1.getBackground()));
                        frame.jButton2.setBackground(settings.parseColor(colorstring, frame.jButton2.getBackground()));
                        frame.jButton3.setBackground(settings.parseColor(colorstring, frame.jButton3.getBackground()));
                        frame.jButton4.setBackground(settings.parseColor(colorstring, frame.jButton4.getBackground()));
                        frame.jButton5.setBackground(settings.parseColor(colorstring, frame.jButton5.getBackground()));
                        frame.jButton6.setBackground(settings.parseColor(colorstring, frame.jButton6.getBackground()));
                        frame.jButton7.setBackground(settings.parseColor(colorstring, frame.jButton7.getBackground()));
                        frame.jButton8.setBackground(settings.parseColor(colorstring, frame.jButton8.getBackground()));
                        frame.jButton9.setBackground(settings.parseColor(colorstring, frame.jButton9.getBackground()));
                        frame.jButton10.setBackground(settings.parseColor(colorstring, frame.jButton10.getBackground()));
                        frame.jButton11.setBackground(settings.parseColor(colorstring, frame.jButton11.getBackground()));
                        frame.jButton12.setBackground(settings.parseColor(colorstring, frame.jButton12.getBackground()));
                        frame.jButton1.setBackground(settings.parseColor(colorstring, frame.jButton1.getBackground()));
                        frame.jButton1.setBackground(settings.parseColor(colorstring, frame.jButton1.getBackground()));
                        frame.jButton1.setBackground(settings.parseColor(colorstring, frame.jButton1.getBackground()));
                    }
                } catch (Throwable t) {
                }
                try {
                    String colorstring;
                    colorstring = settings.getSetting("color_buton_dial_foreground", "");
                    if (colorstring.length() > 0) {
                        frame.jButton1.setForeground(settings.parseColor(colorstring, frame.jButton1.getForeground()));
                        frame.jButton2.setForeground(settings.parseColor(colorstring, frame.jButton2.getForeground()));
                        frame.jButton3.setForeground(settings.parseColor(colorstring, frame.jButton3.getForeground()));
                        frame.jButton4.setForeground(settings.parseColor(colorstring, frame.jButton4.getForeground()));
                        frame.jButton5.setForeground(settings.parseColor(colorstring, frame.jButton5.getForeground()));
                        frame.jButton6.setForeground(settings.parseColor(colorstring, frame.jButton6.getForeground()));
                        frame.jButton7.setForeground(settings.parseColor(colorstring, frame.jButton7.getForeground()));
                        frame.jButton8.setForeground(settings.parseColor(colorstring, frame.jButton8.getForeground()));
                        frame.jButton9.setForeground(settings.parseColor(colorstring, frame.jButton9.getForeground()));
                        frame.jButton10.setForeground(settings.parseColor(colorstring, frame.jButton10.getForeground()));
                        frame.jButton11.setForeground(settings.parseColor(colorstring, frame.jButton11.getForeground()));
                        frame.jButton12.setForeground(settings.parseColor(colorstring, frame.jButton12.getForeground()));
                        frame.jButton1.setForeground(settings.parseColor(colorstring, frame.jButton1.getForeground()));
                        frame.jButton1.setForeground(settings.parseColor(colorstring, frame.jButton1.getForeground()));
                        frame.jButton1.setForeground(settings.parseColor(colorstring, frame.jButton1.getForeground()));
                    }
                } catch (Throwable t) {
                }

                try {
                    String colorstring;
                    colorstring = settings.getSetting("color_other_background", "");
                    if (colorstring.length() > 0) {
                        frame.jCheckBox1.setBackground(settings.parseColor(colorstring, frame.jCheckBox1.getBackground()));
                        frame.jSlider1.setBackground(settings.parseColor(colorstring, frame.jSlider1.getBackground()));
                        frame.jSlider2.setBackground(settings.parseColor(colorstring, frame.jSlider2.getBackground()));
                        frame.jSlider3.setBackground(settings.parseColor(colorstring, frame.jSlider3.getBackground()));
                        frame.jSlider4.setBackground(settings.parseColor(colorstring, frame.jSlider4.getBackground()));
                    }
                } catch (Throwable t) {
                }
                try {
                    String colorstring;
                    colorstring = settings.getSetting("color_other_foreground", "");
                    frame.color_other_foreground = colorstring;
                    if (colorstring.length() > 0) {
                        frame.jCheckBox1.setForeground(settings.parseColor(colorstring, frame.jCheckBox1.getForeground()));
                        frame.jSlider1.setForeground(settings.parseColor(colorstring, frame.jSlider1.getForeground()));
                        frame.jSlider2.setForeground(settings.parseColor(colorstring, frame.jSlider2.getForeground()));
                        frame.jSlider3.setForeground(settings.parseColor(colorstring, frame.jSlider3.getForeground()));
                        frame.jSlider4.setForeground(settings.parseColor(colorstring, frame.jSlider4.getForeground()));
                    }
                } catch (Throwable t) {
                }
                try {
                    // On Android, button 23 becomes a settings button.
                    if (PhoneCore.isAndroid()) {
                        frame.jButton23.setText("Settings");
                        frame.jButton23.setToolTipText("Select audio and video device");
                    }
                    // Yellow is the fallback. The test compares identity, so the status colors
                    // stay on only when parseColor returns the same yellow object it was given.
                    java.awt.Color statusColor = settings.parseColor(settings.getSetting("color_status", ""), java.awt.Color.yellow);
                    if (statusColor != java.awt.Color.yellow) {
                        frame.usestatuscolors = false;
                        frame.label5.setForeground(statusColor);
                        frame.jLabel1xx.setForeground(statusColor);
                    }
                } catch (Throwable t) {
                }

            }

        }

    /**
     * Sets the password, call target, widget visibility, volumes and fixed fields, then starts the
     * main Swing timer and marks the module status. Each group has its own catch.
     */
    private void initControls() {
        try {
            PhoneCore.appUrl = settings.getSetting("wphoneappurl", PhoneCore.appUrl);
            settings.realm = settings.getSetting("realm", settings.realm);
            settings.privacy = settings.getSetting("privacy", settings.privacy);
            settings.referredIdentity = settings.getSetting("p_referred_identity", settings.referredIdentity);
            settings.assertedIdentity = settings.getSetting("p_asserted_identity", settings.assertedIdentity);
            settings.remotePartyId = settings.getSetting("remote_party_id", settings.remotePartyId);
            // A stored MD5AUTH marker means no md5 value.
            settings.md5Auth = settings.readSetting("md5");
            if (settings.md5Auth.equalsIgnoreCase("MD5AUTH")) {
                settings.md5Auth = "";
            }

            settings.quariviaToJs = settings.getSetting("webphonetojs", "webphonetojs");
            // With an md5 value, the password field is cleared and the password keys are not read.
            if ((settings.md5Auth.length() > 0)) {
                frame.SetFieldPwd("");
            } else {
                // The password comes from password (default the default password), then
                // f83bgg63sp. The PASSWORD placeholder with the USERNAME placeholder counts as
                // empty.
                String sPwd = settings.getSetting("password", settings.defaultPassword);
                sPwd = settings.getSetting("f83bgg63sp", sPwd).trim();
                if (sPwd != null) {
                    // placeholder credentials are treated as empty
                    if (sPwd.equals("PASSWORD") && (settings.readSetting("username").equals("USERNAME"))) {
                        sPwd = "";
                    }
                }
                if (sPwd != null) {
                    sPwd = sPwd.trim();
                }
                // Encrypted passwords are decoded before the field is set.
                if (settings.pwdEncrypted > 0) {
                    sPwd = settings.decodePassword(false, sPwd);
                }
                if ((sPwd != null) && (sPwd.length() >= 1)) {
                    frame.SetFieldPwd(sPwd);
                } else {
                    // With no password found, the field keeps what it already holds.
                    sPwd = frame.GetFieldPwd();
                    frame.SetFieldPwd(sPwd);
                }
            }

        } catch (Throwable tr) {
        }
        ;
        try {
            // A volume value of 1 becomes 2 in advanced mode, otherwise 3.
            if (settings.hasVolume == 1) {
                if (settings.advancedMode) {
                    settings.hasVolume = 2;
                } else {
                    settings.hasVolume = 3;
                }
            }
            String sDest = frame.GetFieldCallto();
            // The target starts from the field, then the default call target, then callto,
            // destination, to and nwn7a3plgt, and the last key present wins.
            if (settings.defaultCallto.length() > 0) {
                sDest = settings.defaultCallto;

            }
            sDest = settings.getSetting("callto", sDest);
            sDest = settings.getSetting("destination", sDest);
            sDest = settings.getSetting("to", sDest);
            sDest = settings.getSetting("nwn7a3plgt", sDest);
            // Any non-empty target marks that a call target was set.
            if (sDest.length() > 0) {
                frame.hascalltosetting = true;
            }

            frame.SetFieldCallto(sDest, true);
        } catch (Throwable tr) {
        }
        ;
        try {

            // Restricted mode disables three buttons but leaves them visible.
            if (settings.restrictedMode) {
                frame.button2.setEnabled(false);
                frame.jButton15.setEnabled(false);
                frame.jButton13.setEnabled(false);
            }
            // Compact mode hides the login fields and shows buttons 14 and 15. Full mode shows
            // them again but leaves the display name and auth fields as loadSettings set them.
            if (frame.iscompact) {
                frame.jButton14.setVisible(true);
                frame.jButton15.setVisible(true);
                frame.label4.setVisible(false);
                frame.field_server.setVisible(false);
                frame.label1.setVisible(false);
                frame.field_password.setVisible(false);
                frame.jCheckBox1.setSelected(false);
                frame.label2.setVisible(false);
                frame.field_username.setVisible(false);
                frame.label1.setVisible(false);
                frame.field_password.setVisible(false);
                frame.jLabel4.setVisible(false);
                frame.jLabel1.setVisible(false);
                frame.field_displayname.setVisible(false);
                frame.field_authusername.setVisible(false);
            } else {
                frame.jButton14.setVisible(false);
                frame.jButton15.setVisible(false);
                frame.label4.setVisible(true);
                frame.field_server.setVisible(true);
                frame.label1.setVisible(true);
                frame.field_password.setVisible(true);
                frame.jCheckBox1.setSelected(true);
                frame.label2.setVisible(true);
                frame.field_username.setVisible(true);
                frame.label1.setVisible(true);
                frame.field_password.setVisible(true);
            }
            // the feature level decides how many of the extra buttons are shown
            if (!settings.advancedMode) {
                // Without advanced mode, the four extra buttons are hidden.
                frame.jButton20.setVisible(false);
                frame.jButton21.setVisible(false);
                frame.jButton22.setVisible(false);
                frame.jButton24.setVisible(false);
            } else {
                // Level 0 hides all four. Level 1 shows button 20. Level 2 adds 21. Level 3 adds
                // 22. Level 4 and up hides none.
                if (settings.featureLevel < 1) {
                    frame.jButton20.setVisible(false);
                    frame.jButton21.setVisible(false);
                    frame.jButton22.setVisible(false);
                    frame.jButton24.setVisible(false);
                } else if (settings.featureLevel < 2) {
                    frame.jButton21.setVisible(false);
                    frame.jButton22.setVisible(false);
                    frame.jButton24.setVisible(false);
                } else if (settings.featureLevel < 3) {
                    frame.jButton22.setVisible(false);
                    frame.jButton24.setVisible(false);
                } else if (settings.featureLevel < 4) {
                    frame.jButton24.setVisible(false);
                }
            }
        } catch (Throwable t) {

        }
        ;
        // These flags only hide fields and never show them again.
        if (PhoneCore.hideServerField) {
            try {
                frame.label4.setVisible(false);
                frame.field_server.setVisible(false);
            } catch (Throwable t) {
            }

        }
        if (settings.hideUsernamePwdInput) {
            try {
                frame.field_username.setVisible(false);
                frame.field_password.setVisible(false);
                frame.field_server.setVisible(false);
                frame.jCheckBox1.setVisible(false);
                frame.label2.setVisible(false);
                frame.label1.setVisible(false);
            } catch (Throwable t) {
            }

        }
        try {
            // The show flags only hide buttons. button17Mode 0 hides button 17.
            if (!settings.showButton1) {
                frame.button1.setVisible(false);
            }
            if (!settings.showButton25) {
                frame.jButton25.setVisible(false);
            }
            if (!settings.showButton18) {
                frame.jButton18.setVisible(false);
            }
            if (!settings.showButton19) {
                frame.jButton19.setVisible(false);
            }
            if (!settings.showButton23) {
                frame.jButton23.setVisible(false);
            }
            if (settings.button17Mode == 0) {
                frame.jButton17.setVisible(false);
            }
        } catch (Throwable t) {

        }
        ;
        try {
            // Volume 0 hides every volume control. 3 keeps only buttons 26 and 27, with icons.
            // Other values hide sliders 3 and 4 and both buttons.
            if (settings.hasVolume == 0) {
                frame.jSlider1.setVisible(false);
                frame.jSlider2.setVisible(false);
                frame.jLabel2.setVisible(false);
                frame.jLabel3.setVisible(false);
                frame.jSlider3.setVisible(false);
                frame.jSlider4.setVisible(false);
                frame.jButton26.setVisible(false);
                frame.jButton27.setVisible(false);
            } else if (settings.hasVolume == 3) {
                frame.jSlider1.setVisible(false);
                frame.jSlider2.setVisible(false);
                frame.jLabel2.setVisible(false);
                frame.jLabel3.setVisible(false);
                if (settings.guiLevel >= 2) {
                    if (PhoneCore.guiEnabled) {
                        try {
                            ClassLoader cl = frame.getClass().getClassLoader();
                            // The icons are loaded from the class path. A failure hides both
                            // buttons and is logged at level 4.
                            java.net.URL imgURL = cl.getResource("quarivia/speaker.jpg");
                            URL micURL = cl.getResource("quarivia/micro.jpg");
                            ImageIcon sicon = new ImageIcon(imgURL);
                            frame.jButton26.setIcon(sicon);
                            ImageIcon micicon = new ImageIcon(micURL);
                            frame.jButton27.setIcon(micicon);
                        } catch (Throwable t) {
                            settings.logException(4, "phone.icons", t);
                            frame.jButton26.setVisible(false);
                            frame.jButton27.setVisible(false);
                        }

                    }
                }
            } else {
                frame.jSlider3.setVisible(false);
                frame.jSlider4.setVisible(false);
                frame.jButton26.setVisible(false);
                frame.jButton27.setVisible(false);
            }
            // Every value up to 3 except -1 hides both messaging buttons.
            if ((PhoneCore.textMessaging != -1) && (PhoneCore.textMessaging <= 3)) {
                // These buttons are hidden for every value up to 3 except -1.
                frame.jButton15.setVisible(false);
                frame.jButton13.setVisible(false);
            } else if (PhoneCore.textMessaging == 4 || PhoneCore.textMessaging == 5) {
                // Values 4 and 5 relabel button 13 as SMS.
                frame.jButton13.setText("SMS");
            }
            // Below UI level 2, button 14 and button2 are hidden.
            if (settings.uiLevel < 2) {
                frame.jButton14.setVisible(false);
                frame.button2.setVisible(false);
            }
            // The logo is shown only when enabled and the GUI is on. A load failure hides it.
            if (settings.hasLogo && PhoneCore.guiEnabled) {
                try {
                    ClassLoader cl = frame.getClass().getClassLoader();
                    java.net.URL imgURL = cl.getResource("quarivia/logo.jpg");
                    ImageIcon logoIcon = new ImageIcon(imgURL);
                    frame.jButton28.setIcon(logoIcon);
                    frame.jButton28.setVisible(true);
                } catch (Throwable t) {
                    settings.logException(4, "phone.logo", t);
                    frame.jButton28.setVisible(false);
                }
            } else {
                frame.jButton28.setVisible(false);
            }
        } catch (Throwable t) {
        }
        ;

        try {
            // Sliders 1 and 3 load the true volume and sliders 2 and 4 the false one. The current
            // slider value is the default.
            frame.jSlider1.setValue(settings.loadVolume(true, frame.jSlider1.getValue()));
            frame.jSlider2.setValue(settings.loadVolume(false, frame.jSlider2.getValue()));
            frame.jSlider3.setValue(settings.loadVolume(true, frame.jSlider3.getValue()));
            frame.jSlider4.setValue(settings.loadVolume(false, frame.jSlider4.getValue()));
        } catch (Throwable t) {
            settings.logException(2, "phone.setvol", t);
        }
        ;
        // Chat widgets are hidden when chat display is below 1.
        if (PhoneCore.displayChat < 1) {
            frame.jTextArea1.setVisible(false);
            frame.button5.setVisible(false);
            frame.button3.setVisible(false);
            frame.button4.setVisible(false);
            frame.jTextArea1.setVisible(false);
            frame.jScrollPane1.setVisible(false);

        }
        try {

            // A fixed server replaces the field when override is not allowed or the field is
            // empty, and the field is disabled.
            if ((PhoneCore.fixedServer.length() > 0)
                && ((!settings.allowServerOverride) || (frame.GetFieldServer().length() < 1))) {
                frame.SetFieldServer(PhoneCore.fixedServer, true, 4);
                frame.field_server.setEnabled(false);
            };
            // A fixed username fills and disables both the auth and username fields.
            if (PhoneCore.fixedUsername.length() > 0) {
                frame.SetFieldAuthusername(PhoneCore.fixedUsername);
                frame.field_authusername.setEnabled(false);
                frame.SetFieldUsername(PhoneCore.fixedUsername);
                frame.field_username.setEnabled(false);
            }
            ;
            if (PhoneCore.fixedPassword.length() > 0) {
                frame.SetFieldPwd(PhoneCore.fixedPassword);
                frame.field_password.setEnabled(false);
            }
            if (PhoneCore.fixedCallto.length() > 0) {
                frame.SetFieldCallto(PhoneCore.fixedCallto,
                    true);
            }
            // The default server fills only an empty field, with source code 5.
            if ((PhoneCore.defaultServer.length() > 0)
                && (frame.GetFieldServer().length() < 1)) {
                frame.SetFieldServer(PhoneCore.defaultServer, true, 5);
            };
        } catch (Throwable t) {
        }
        ;

        if (frame.logframe != null) {
            if (PhoneCore.logView > 1) {
                // A level above 2 always opens the log window, while level 2 opens it only with
                // a log level above 2 and none of the hidden, silent, background, service
                // or embedded modes.
                if((PhoneCore.logView > 2) ||
                    ((settings.logLevel > 2) && !PhoneCore.isHiddenMode && !PhoneCore.isSilentMode && !PhoneCore.isBackgroundMode && !PhoneCore.isService && !PhoneCore.isEmbeddedMode)) {
                    try {
                        // Shown only when loadConfig built the window and the log view level
                        // allows it.
                        frame.logframe.setVisible(true);
                    } catch (Throwable t) {
                    }
                }

            }

        }
        // start the main timer
        try {
            // runtimerdone is 1 while the timer is being set up and 2 once it has started.
            frame.runtimerdone = 1;
            // When the worker thread is not running, one tick runs at once, before the timer
            // starts.
            if (!frame.wpthreadrunning) {
                frame.QuariviaTick();
            }

            int xn = settings.mainTimer;

            // A main timer below 1 uses 40 when tick mode is 0 and a media engine exists,
            // otherwise 100.
            if (xn < 1) {
                if ((settings.tickMode == 0) && (settings.mediaEngine != null)) {
                    xn = 40;
                } else {
                    xn = 100;
                }
            }
            settings.timerSpeed = xn;
            // The frame owns the timer, and each tick goes to a TickListener for this frame.
            frame.maintimer = new Timer(xn, new TickListener(frame));
            frame.maintimer.start();
            frame.runtimerdone = 2;
            // The GUI is translated after the timer starts, and only when the GUI is enabled.
            if (PhoneCore.guiEnabled) {
                frame.TranslateGUI();
            }
        } catch (Throwable t) {
        }
        ;

        try {
            // A second provisioner is created with code 46 after the controls are ready.
            new Provisioner(settings, 46);
        } catch (Throwable tr) {
        };
        try {
            frame.PutToDebugLog(3,"EVENT,"+PhoneCore.productName+" init finished2");
            // The status is set to 2 unless it is 2 to 4. Example: 1 or 5 becomes 2, and 3 stays.
            if ((frame.modulestatus < 2) || (frame.modulestatus >= 5)){
                frame.modulestatus = 2;
            }
        } catch (Throwable tr) {
            settings.logException(2, "phone.autoactions", tr);
        }
    }

}
