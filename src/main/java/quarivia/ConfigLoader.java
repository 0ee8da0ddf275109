package quarivia;

import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ConfigLoader
{

	QuariVia frame=null;
	PhoneCore settings=null;
	
	boolean counted = false;
	
	public ConfigLoader(QuariVia frm, PhoneCore st)
	{
		frame=frm;
		settings=st;
	}

	
	boolean ready = false;
	
	
	/**
	 * Runs the init steps in order; a failing step is logged and the next one still runs.
	 */
	public void onInit()
	{
		try
		{
			// The flag is set before any step runs, so a second call returns at once, even if the
			// first call's steps failed.
			if (ready) return;
			ready = true;
			if (settings!=null) settings.initCompleted=false;
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn000", te); //$NON-NLS-1$
		}

		if (frame!=null && frame.mainthread!=null) frame.PutToDebugLog(3,"EVENT, (warn) maint thread is not null on init a"); //$NON-NLS-1$
		
		// Each step has its own try block, so a step that throws is logged and the steps after it
		// still run, in this order.
		try
		{
		initSettings();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn1", te); //$NON-NLS-1$
		}		

		try
		{
		loadConfig();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn2", te); //$NON-NLS-1$
		}		

		try
		{
		loadSettings();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn3", te); //$NON-NLS-1$
		}		

		try
		{
		configureServer();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn4", te); //$NON-NLS-1$
		}		
		
		try
		{
		applyConfiguration();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn5", te); //$NON-NLS-1$
		}		

		try
		{
		applySettings();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn6", te); //$NON-NLS-1$
		}		

		try
		{
			initControls();
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.OnInitInnn7", te); //$NON-NLS-1$
		}		
		
		
		try
		{
			// The command line has already been consumed by initSettings; clearing it keeps a
			// later pass from reading it again.
			frame.commandline="";
			
			settings.initCompleted=true;
			
			settings.current = settings;
			
			// count the instances living in the same classloader, once per loader object
			if (!counted)
			{
				counted=true;
				settings.instanceCount++;
				if (settings.instanceCount>1)
				{
					if (settings.logLevel>=2) settings.log(2, "EVENNT, conncurrent instances in the same classloader: "+PhoneCore.numberText(settings.instanceCount)); //$NON-NLS-1$
				}
				
				else
				{
					if (settings.logLevel>=5) settings.log(5, "EVENT, conncurrent instances in the same classloader: "+PhoneCore.numberText(settings.instanceCount)); //$NON-NLS-1$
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
		
		// Status 5 to 9 means init already ran. Any status outside 1 to 4 is reset to 1 before
		// continuing.
		if (frame.modulestatus>=5 && frame.modulestatus<10)
		{
			frame.PutToDebugLog(5,"EVENT,on init already done "+PhoneCore.statusText(frame.modulestatus)); //$NON-NLS-1$
			return;
		}
		if (frame.modulestatus<1 || frame.modulestatus>=5) frame.modulestatus=1;
		
		try
		{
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
			PhoneCore.logExceptionStatic("ERROR: err424",t);
		}
			
		
		settings.setModuleName("wmain"); //$NON-NLS-1$
		
		frame.PutToDebugLog(5,"EVENT,on init"); //$NON-NLS-1$
		
		
		try
		{
			// The first default locale seen is kept. The JVM default then becomes English unless
			// one of the three flags is set.
			if (frame.deflocale==null) frame.deflocale=Locale.getDefault();
			if (!PhoneCore.keepDefaultLocale && !PhoneCore.embedded && !PhoneCore.keepSystemLocale)Locale.setDefault(Locale.ENGLISH);
		}
		catch (Throwable te)
		{
			settings.logException(5, "phone.setlocaledef", te); //$NON-NLS-1$
		}		

		
		try
		{
		
			frame.blinkiglines=new int[6];
			for (int i=1;i<=4;i++) frame.blinkiglines[i]=0;
		}
		catch (Throwable te)
		{
		}	
		
		
		
		try
		{ 	
			
		 
			// preparse the command line: reset on change, log level, exception handling, settings reset
		 
			
		 
	    	 if (frame.commandline.length()>0)
	    	 {
	    		
	    		 // Only a fingerprint of the command line is stored. On the first run nothing is
	    		 // stored, so there is no reset. Later a different command line resets the
	    		 // settings with code 19.
	    		 String oldcmd = settings.readSetting("oldcommandline",""); //$NON-NLS-1$ //$NON-NLS-2$
	    		 if (oldcmd.length()>0)
	    		 {
	    			if (!oldcmd.equalsIgnoreCase(settings.fingerprint(frame.commandline)))
	    			{
		    			settings.resetSettings(true,true,19);    			 
	    			}
	    		 }
	    		 
	    		 settings.writeSetting("oldcommandline",settings.fingerprint(frame.commandline)); //$NON-NLS-1$
	    		 
	    		 // These keys match only when they follow a line break. The "resetsettings" key
	    		 // also needs a line break after "true".
	    		 if (frame.commandline.indexOf("\r\nloglevel=")>=0) //$NON-NLS-1$
	    		 {
	    		 	settings.configuredLogLevel=PhoneCore.toInt(settings.textBetween(frame.commandline,"\r\nloglevel=", "\r\n", false).trim(),settings.configuredLogLevel); //$NON-NLS-1$ //$NON-NLS-2$
	    		 	settings.applyLogLevel();
	    		 }
	    		 if (frame.commandline.indexOf("\r\nhandleexceptions=")>=0) //$NON-NLS-1$
	    		 {
	    		 	PhoneCore.handleExceptions=PhoneCore.toInt(settings.textBetween(frame.commandline,"\r\nhandleexceptions=", "\r\n", false).trim(),settings.handleExceptions); //$NON-NLS-1$ //$NON-NLS-2$
	    		 }
	    		 if (frame.commandline.indexOf("\r\nresetsettings=true\r\n")>=0) //$NON-NLS-1$
	    		 {
	    			 settings.resetSettings(true,true,18); 
	    			 if (settings.cfgFileContent!=null) settings.cfgFileContent.clear();
	    			 if (settings.settingNames!=null) settings.settingNames.clear();
	    			 if (settings.settingValues!=null) settings.settingValues.clear();
	    			 if (settings.pendingSettings!=null) settings.pendingSettings.clear();
	    			 
	    			 // Applet settings survive the reset. Only entries with a non-empty key and
	    			 // value are copied back.
	    			 if (settings.appletSettings!=null && settings.appletSettings.size()>0) // copy over existing applet setting
	    			 {
			 			frame.PutToDebugLog(5,"EVENT,merge cfg settings c"); //$NON-NLS-1$
	    				 if (settings.settingValues==null) settings.settingValues = new Hashtable<String, String>(); 
	    				 Set<?> set = settings.appletSettings.entrySet();
											 
				 		for (Iterator<?> it = set.iterator(); it.hasNext() ; )
				 		{
				 			 Map.Entry<?, ?> me = (Map.Entry<?, ?>) it.next();
							 String key = (String)me.getKey();
							 String value = (String)me.getValue();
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
			
			
			
			// The lookup order is the name as given, then workDir, dataDir, homeDir (skipped if it
			// equals dataDir) and altDir (skipped if it equals homeDir). The first hit wins. If
			// cfgFileName is not "wpcfg.ini", "wpcfg.ini" is tried in the same order.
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
	    		cfgtxt = settings.readFile(cfgname);
	    		String oldserverdetails = settings.readSetting("oldserverdetails",""); //$NON-NLS-1$ //$NON-NLS-2$
	    		String newserverdetails = settings.parseConfig(cfgtxt,1);
	    		// A reset and re-parse happen only when earlier server details exist, the new ones
	    		// differ and no command line was given. A command line keeps the current settings.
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
	    		// This reads the value the primary file may have just stored at 351. A secondary
	    		// file with different server details can therefore reset the settings in the same
	    		// run.
	    		String oldserverdetails = settings.readSetting("oldserverdetails",""); //$NON-NLS-1$ //$NON-NLS-2$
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
	    		 String key = ""; //$NON-NLS-1$
	    		 String value = ""; //$NON-NLS-1$
	    		 String one = ""; //$NON-NLS-1$
	    		 String valuebuff="";  //$NON-NLS-1$
	    		 int counter=0;
	    		 if (settings.logLevel>=5) settings.log(5,"EVENT,read commandline parameters"); //$NON-NLS-1$
	    		 // Each pass removes one line from frame.commandline. At most 2000 lines are read;
	    		 // any beyond that stay in the field.
	    		 for (int i=0;i<2000;i++)
	    		 {
	    			 if (frame.commandline.length()<1) break;
	    			 one = settings.textBefore(frame.commandline, "\r\n",false); //$NON-NLS-1$
		    		 frame.commandline = settings.textAfter(frame.commandline, "\r\n",false); //$NON-NLS-1$
		    		 // Lines under 3 characters cannot hold a key, a separator and a value, so
		    		 // "a=b" is the shortest line accepted.
		    		 if (one.length()<3) continue;
		    		 String whole = one;
		    		 valuebuff=""; //$NON-NLS-1$
		    		 // '=' takes precedence over ':'. A separator at position 0 is not accepted.
		    		 // With neither separator, valuebuff stays empty, so the line is dropped at
		    		 // 465 even though key still holds the previous line's text.
		    		 if (whole.indexOf('=')>0)
		    		 {
		    			 key = settings.textBefore(one, "=",false); //$NON-NLS-1$
		    			 valuebuff = settings.textAfter(one, "=",false); //$NON-NLS-1$
		    		 }
		    		 else if (whole.indexOf(':')>0)
		    		 {
		    			 key = settings.textBefore(whole, ":",false); //$NON-NLS-1$
		    			 valuebuff = settings.textAfter(whole, ":",false); //$NON-NLS-1$
		    		 }
		    		 key = key.trim();
		    		 value = valuebuff.trim();
		    		 counter++;
		    		 
		    		 if (key.length()<1 || value.length()<1) continue;
		    		 
		    		 // Lines whose key starts with '#', '/' or '-' are treated as comments.
		    		 if (key.charAt(0)=='#' || key.charAt(0)=='/' || key.charAt(0)=='-') continue;
		    		
		    		 String onapivalue = settings.apiParameter(key);
		    		 
		    		 // A value already set through the API takes precedence over the command line.
		    		 if (onapivalue.length()>0)
		    		 {
		    			 if (settings.configuredLogLevel>5)frame.PutToDebugLog(6,"EVENT,keep parameter for "+key+" set by API ("+onapivalue+") instead of cmdline ("+value+")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		    			 continue;
		    		 }
		    		 
		    		 // One pair of surrounding quotes is removed, e.g. "\"abc\"" becomes "abc". A
		    		 // lone quote character is left as it is.
		    		 if (value.length()>1 && value.charAt(0)=='\"' && value.charAt(value.length()-1)=='\"') value=value.substring(1,value.length()-1).trim();
		    		 if (key.length()>1 && key.charAt(0)=='\"' && key.charAt(key.length()-1)=='\"') key=key.substring(1,key.length()-1).trim();
		    		 
		    		 boolean locked=false;
		    		 
		    		 one = settings.normalizeValue(value);
		    		 
		    		 // "DEF" restores the default and "NULL" stores an empty value, and both lock
		    		 // the parameter. "undefined" is ignored. A key with no default is skipped.
		    		 if (one.length()==3 && one.equals("DEF")) //$NON-NLS-1$
		    		 {
		    			one = settings.defaultValue(settings.defaults, key);
		    			if (one==null)continue;
		    			locked=true;
		    		 }
		    		 else if (one.length()==4 && one.equals("NULL")) //$NON-NLS-1$
		    		 {
		    			 one="";locked=true; //$NON-NLS-1$
		    		 }
		    		 else if (one.length()==9 && one.equals("undefined")) //$NON-NLS-1$
		    		 {
		    			continue; 
		    		 }
		    		 
		    		 settings.storeCommandlineParameter(key,one);
		    		 
		    		// 777 marks the command line as the source of this parameter.
		    		if (settings.setParameter(key, one,false,777,locked)) settings.parametersChanged=true;
		    		 
	    		 }
	    	 }
		}
		catch (Throwable te)
		{
		 	settings.logException(5, "phone.commandlineparams", te); //$NON-NLS-1$
		}
		 
	 
	 	// Document URL parameters are read after the config files and the command line.
	 	if (!PhoneCore.skipDocParams)
	 	{
			 try
			 {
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
					    // Everything after the first '?' is passed on, e.g. "page?a=1&b=2" gives
					    // "a=1&b=2".
					    txt = txt.substring(txt.indexOf("?")+1); //$NON-NLS-1$
					    frame.parseDOCParams(txt);
		    		}
		    	}
			 }
			 catch (Throwable te)
			 {
				 if (!PhoneCore.quietUrlErrors && !PhoneCore.embedded)	 settings.logException(5, "phone.loadurlparams", te); //$NON-NLS-1$
			 }
	 	
	 	}
	
		// Set even when some of the steps above failed.
		settings.settingsLoaded=true;
	     
	}

}
