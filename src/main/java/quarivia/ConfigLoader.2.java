package quarivia;

public class ConfigLoader {
	PhoneFrame frame=null;
	PhoneCore settings=null;
	boolean counted=false;
	
	private void loadConfig() {
		

		PhoneCore.handleExceptions=settings.getLong("handleexceptions",PhoneCore.handleExceptions);
		PhoneCore.changeSystemSettings = settings.getLong("changesystemsettings", PhoneCore.changeSystemSettings);
		if (PhoneCore.changeSystemSettings == 0)
			PhoneCore.disableSystemSettings();
		// A negative handleexceptions value is forced to 1.
		if (PhoneCore.handleExceptions < 0)
			PhoneCore.handleExceptions = 1;
		settings.singleInstance = settings.getBool("singleinstance",
				settings.singleInstance);
		settings.autoCfgSave = settings.getLong("autocfgsave",settings.autoCfgSave);
		boolean resetcfg = settings.parseBool(
				settings.getString("resetsettings", ""), false);
		PhoneCore.configVersion = settings
				.getLong("configversion",
						PhoneCore.configVersion);
		PhoneCore.prevConfigVersion = settings.getLong(
				"prevconfigversion",
				PhoneCore.prevConfigVersion);
		// A changed positive configversion requests a reset. prevconfigversion is then updated to
		// match, so the next load no longer sees a difference.
		if (PhoneCore.prevConfigVersion != PhoneCore.configVersion) {
			if (PhoneCore.configVersion > 0)
				resetcfg = true;
			settings.setValue(
					"prevconfigversion", PhoneCore.configVersion);
		}
		// A reset request has an effect here only when autocfgsave is above 0.
		if ((resetcfg) && (settings.autoCfgSave > 0)) {
			settings.saveConfig(true, true, 20);
		}

		String tmpcfgfn = settings.fixPath(settings.getString(
				"configfilename", ""));
		// configfilenameex is read only when configfilename is set. Its fallback is derived from
		// that new file name.
		if (tmpcfgfn.length() > 0) {
			settings.configFileName = tmpcfgfn;
			settings.configFileNameEx = settings.fixPath(settings.getString(
					"configfilenameex", settings.toExConfigFileName(tmpcfgfn)));
		}
		PhoneCore.passPhrase = settings.getString(
				"passPhrase", PhoneCore.passPhrase);
		String tmpdir = settings.fixPath(settings
				.expandPath(settings
						.getString("userdirectory",
								settings.userDirectory)));
		// An empty userdirectory keeps the current directory. A non-empty one also replaces
		// stdUserDir.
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
		// Directories are created only for non-empty paths.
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
			PhoneCore.logView = settings.getLong(
					"canopenlogview",
					PhoneCore.logView);
			// logview is read after canopenlogview, so it wins when both keys are present.
			PhoneCore.logView = settings.getLong(
					"logview", PhoneCore.logView);
			PhoneCore.maxLogLevel = settings
					.getLong("maxloglevel",
							PhoneCore.maxLogLevel);
			PhoneCore.minLogLevel = settings
					.getLong("minloglevel",
							PhoneCore.minLogLevel);
			settings.logLevel = settings
					.getLong("loglevel",
							settings.logLevel);
			PhoneCore.useLoggerThread = settings
					.getLong("useloggerthread",
							PhoneCore.useLoggerThread);
			settings.logPolling = settings.getLong(
					"logpolling", settings.logPolling);
			// applySettings runs here so the log settings take effect before the platform and port
			// decisions. It runs again after the provisioning values are read.
			settings.applySettings();
			PhoneCore.extClockDiff = settings
					.readNumber("extclockdiff",
							PhoneCore.extClockDiff);
			PhoneCore.fromExe = settings.getBool(
					"fromexe", PhoneCore.fromExe);
			String platform = settings.getString("platform", "").toLowerCase(PhoneCore.stdLocale).trim();
			// An empty platform key leaves every platform flag unchanged. An unrecognised name is
			// stored, but isWeb and isDesktop keep their values.
			if (platform.length()>0) {
				settings.onPlatformSet();
				PhoneCore.platform = platform;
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
				PhoneCore.isService = true;
				settings.setUnixServicePorts();
				frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to i1 "+PhoneCore.toStr(settings.wpapiListenPort));
			} else if (PhoneCore.forceWebPorts) {
				settings.wpapiConnectPort = 0;
				settings.wpapiSecureConnectPort = 19422;
				settings.wpapiListenPort = 19421;
				if (platform.equals("linmacservice")||
						 (platform.equals("macservice"))||(platform.equals("linservice"))
						 ||(platform.equals("winlinservice"))||(platform.equals("linwinservice"))){
					PhoneCore.isService = true;
					PhoneCore.isUnixService = true;
					settings.setUnixServicePorts();
					frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to m2 "+PhoneCore.toStr(settings.wpapiListenPort));
				}
				else frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to m1 "+PhoneCore.toStr(settings.wpapiListenPort));
			} else if (PhoneCore.isSdk) {
				settings.wpapiConnectPort = 18622;
				settings.wpapiSecureConnectPort = 18622;
				settings.wpapiListenPort = 18621;
				frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to na "+PhoneCore.toStr(settings.wpapiListenPort));
				settings.wpapiConnectPortGWSimple = 0;
			} else if (PhoneCore.isService) {
				settings.wpapiConnectPort = 18522;
				settings.wpapiSecureConnectPort = 18522;
				settings.wpapiListenPort = 18521;
				
				if (platform.equals("linmacservice")||
						 (platform.equals("macservice"))||(platform.equals("linservice"))
				  ||(platform.equals("winlinservice"))||(platform.equals("linwinservice"))){
					PhoneCore.isUnixService = true;
					settings.setUnixServicePorts();
					frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to nba "+PhoneCore.toStr(settings.wpapiListenPort));
				}
				else frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to nbb "+PhoneCore.toStr(settings.wpapiListenPort));
				
			} else if ((PhoneCore.isDesktop)
					&& ((settings.wpapiConnectPort == 19422)
						|| (settings.wpapiSecureConnectPort == 0)
						|| (settings.wpapiSecureConnectPort == 19422))) {
				settings.wpapiConnectPort = 18422;
				settings.wpapiSecureConnectPort = 18422;
				settings.wpapiListenPort = 18421;
				frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to o "+PhoneCore.toStr(settings.wpapiListenPort));
			} else if ((PhoneCore.isWeb) && (settings.wpapiConnectPort == 18422)) {
				settings.wpapiConnectPort = 19422;
				settings.wpapiSecureConnectPort = 0;
				settings.wpapiListenPort = 19421;
				frame.PutToDebugLog(5,"EVENT, wpapiconnectport set to p "+PhoneCore.toStr(settings.wpapiListenPort));
			}

			settings.encV2ProxyMode = settings
					.getLong("encv2_proxymode",
							settings.encV2ProxyMode);
			settings.encV2TMode = settings
					.getLong("encv2_tmode",
							settings.encV2TMode);
			// Above 9, JSSE and HttpURLConnection tracing are both turned on. Above 7, extraDebug
			// is set. Below 2, file logging is cleared. Above 4, file logging is forced on.
			if (settings.logLevel > 9) {
				PhoneCore.setSystemProperty("javax.net.debug", "all");
				PhoneCore
						.setSystemProperty("sun.net.www.protocol.http.HttpURLConnection.level",
								"ALL");
			}
			if (settings.logLevel > 7)
				PhoneCore.extraDebug = true;
			if (settings.logLevel < 2) {
				if (settings.canLogToFile > 0)
					settings.canLogToFile = 0;
			} else {
				if ((settings.logLevel > 4)
						&& (settings.canLogToFile < 1)) {
					settings.canLogToFile = 1;
				}
			}
			
			frame.generatedhkeys=PhoneCore.parseInt(settings.getString(
					"generatedhkeys", ""),0);
			
			// The explicit canlogtofile key is read after the loglevel-derived value above, so a
			// configured value overrides it.
			settings.canLogToFile = settings
					.getLong("canlogtofile",
							settings.canLogToFile);
			// With logview above 2, the log window is always created. At exactly 2, it is created
			// only when loglevel and traceLevel both exceed 2 and none of the restricted, web,
			// sdk, locked or service modes apply. Under the same condition, logview 0 or 1 only
			// shows the button. A negative logview hides it.
			if ((PhoneCore.logView > 1)&&((PhoneCore.logView > 2)||
					     ((settings.logLevel > 2)&&(settings.traceLevel>2) &&  
					     !(PhoneCore.restrictedMode ||PhoneCore.isWeb||PhoneCore.isSdk||PhoneCore.lockedConfig||PhoneCore.isService))
					)){
				frame.jButton16.setVisible(true);
				frame.logframe = new LogFrame(settings);
				frame.logframe.setTitle(settings
						.translate("Logs"));
				frame.logframe.setSize(640, 480);
				settings.addWindow(frame.logframe);
			} else if ((PhoneCore.logView >= 0)&&((PhoneCore.logView > 1)||
				     ((settings.logLevel > 2)&&(settings.traceLevel>2)  
				     && !(PhoneCore.restrictedMode ||PhoneCore.isWeb||PhoneCore.isSdk||PhoneCore.lockedConfig||PhoneCore.isService))
				     )){
				frame.jButton16.setVisible(true);
			} else {
				frame.jButton16.setVisible(false);
			}
			frame.LogEnvironment();
		} catch (Throwable tlgrep) {
			settings.logException(1,
					"phone.wp.logframe", tlgrep);
		}
		try {
			settings.setLocale(
					settings.getString("locale", ""));
			settings.setLanguage(
					settings.getString("language", ""));
			// A languageId of -1 marks that neither a language id nor a language code was set.
			if ((PhoneCore.languageId < 1)&&(PhoneCore.languageCode.length()<1)) {
				PhoneCore.languageId = -1;
			}
		} catch (Throwable tlgrep) {
			settings.logException(2,
					"phone.lang", tlgrep);
		}
		
		try {
			if (frame.mainthread!=null){ 
				frame.PutToDebugLog(3,"EVENT, (warn) maint thread is not null on init b");
				}
		} catch (Throwable tlgrep) {}
		
		settings.autoCfgSave = settings.getLong("autocfgsave",settings.autoCfgSave);
	
		
		frame.PutToDebugLog(3,"EVENT,"+ PhoneCore.appName + " init (from  "+PhoneCore.toStr(frame.sipstackstartfrom)+" loglevel is "+PhoneCore.toStr(settings.logLevel)+")");

		// The server address comes from serveraddress_orig first, then serveraddress_user, then
		// serveraddress. The field is left untouched when all three are empty.
		String sap = settings.getString("serveraddress_orig", PhoneCore.origServerAddress);
		if (sap.length()<1){
			sap = settings.getString("serveraddress_user","");
		}
		if (sap.length()<1){
			sap = settings.getString("serveraddress","");
		}
		
		if (sap.length()>0) {
			frame.SetFieldServer(sap,true,1);
			settings.onServerAddressLoaded();
		}
			settings.upperServer = settings.getString("upperserveraddress",settings.upperServer).toLowerCase(PhoneCore.stdLocale).trim();
			// upperserver is read after upperserveraddress and overrides it.
			settings.upperServer = settings.getString("upperserver",settings.upperServer).toLowerCase(PhoneCore.stdLocale).trim();
			PhoneCore.upperServerDomain = settings.getString("upperserverdomain",PhoneCore.upperServerDomain).toLowerCase(PhoneCore.stdLocale).trim();
			PhoneCore.upperServerIp = settings.getString("upperserverip",PhoneCore.upperServerIp).toLowerCase(PhoneCore.stdLocale).trim();
			PhoneCore.upperProxy = settings.getString("upperproxy", PhoneCore.upperProxy).toLowerCase(PhoneCore.stdLocale).trim();
			PhoneCore.upperServerTransport  = settings.getLong("upperservertransport",PhoneCore.upperServerTransport);
			// An empty upper server falls back to the domain first and then the IP. The domain is
			// then filled in from the server when it is empty.
			if ((settings.upperServer.length()<1)&&(PhoneCore.upperServerDomain.length()>0)){
				settings.upperServer=PhoneCore.upperServerDomain;	
			}
			if ((settings.upperServer.length()<1)&&(PhoneCore.upperServerIp.length()>0)){
				settings.upperServer=PhoneCore.upperServerIp;	
			}
			if ((PhoneCore.upperServerDomain.length()<1)&&(settings.upperServer.length()>0)){
				PhoneCore.upperServerDomain=settings.upperServer;
			}
			
			if (settings.traceLevel >= 5) settings.log(5, "EVENT, upper server set0 to "+ settings.upperServer + " / " + PhoneCore.upperServerDomain
					+" / "+PhoneCore.upperProxy);
		
		settings.favLocalIp=settings.getString("fawlocalip", settings.favLocalIp).trim();
		// favlocalip is read after fawlocalip, so it wins when both are set.
		settings.favLocalIp=settings.getString("favlocalip", settings.favLocalIp).trim();
		settings.localSdpIp = settings.getString("localsdpip",settings.localSdpIp);
		settings.localSdpPort  = settings.getLong("localsdpport",settings.localSdpPort);
		settings.localIp  = settings.getString("localip",settings.localIp).trim();
		settings.applyLocalIp(settings.localIp);
		settings.bindToLocalIp = settings.getLong("bindtolocalip",settings.bindToLocalIp);
		settings.bindIp  = settings.getString("bindip",settings.bindIp);
		settings.handleSipAlg  = settings.getLong("handlesipalg",settings.handleSipAlg);
		
		// The JVM IP preference properties are applied before the config keys, so the keys read
		// next still override them.
		if (PhoneCore.getSystemProperty("java.net.preferIPv4Stack").equalsIgnoreCase("true")){
			settings.ipv6Enabled=false;
			settings.hasIpv4=true;
		}
		
		
		if (PhoneCore.getSystemProperty("java.net.preferIPv6Addresses").equalsIgnoreCase("true")){
			settings.ipv6Enabled=true;
			settings.preferIpv = 2;
		}
		
		settings.inet=settings.getLong("inet",settings.inet);
		settings.ipv6Enabled=settings.getBool("enableipv6",settings.ipv6Enabled);
		// hasipv6 is read after enableipv6, so it wins when both are set.
		settings.ipv6Enabled=settings.getBool("hasipv6",settings.ipv6Enabled);
		settings.hasIpv4=settings.getBool("hasipv4",settings.hasIpv4);
		settings.preferIpv=settings.getLong("preferipv",settings.preferIpv);
		settings.listenOnIpv6=settings.getBool("listenonipv6",settings.listenOnIpv6);
		settings.ipvDualStack=settings.getBool("ipvdualstack",settings.ipvDualStack);
		settings.cropIpv6ScopeId=settings.getBool("cropipv6scopeid",settings.cropIpv6ScopeId);
		// Clearing the check flags makes configureIp evaluate IPv4 and IPv6 availability again.
		settings.ipv6Checked = false;
		settings.ipv4Checked = false;
		settings.ipvCheckState = 2;
		
		settings.configureIp(settings.getString("inet",PhoneCore.inetModeToStr(settings.inet)), 
				settings.getString("hasipv4",""),
			    settings.getString("hasipv6",""), 
			    settings.getString("preferipv",""),
			    settings.getString("listenonipv6",""),
			    settings.getString("bindip",""),
			    settings.getString("serveraddress",frame.GetFieldServer()),
			    settings.getString("proxyaddress",PhoneCore.proxyAddress));
		
		if (settings.traceLevel >= 5) settings.log(5,"EVENT,ipv inet: "+PhoneCore.inetModeToStr(settings.inet)+ 
			", ipv4: "+PhoneCore.boolToStr(settings.hasIpv4) +
			", ipv6: "+PhoneCore.boolToStr(PhoneCore.ipv6Supported && settings.ipv6Enabled) +
			", preferipv: "+PhoneCore.ipvToStr(settings.preferIpv) +
			", listenipv6: "+PhoneCore.boolToStr(settings.listenOnIpv6) +
			", cropscope: "+PhoneCore.boolToStr(settings.cropIpv6ScopeId) +
			", bindip: "+settings.bindIp);
		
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
				.getLong("fautoprovisioning",
						settings.fAutoProvisioning);
		settings.loadContacts = settings
				.getLong("loadcontacts",
						settings.loadContacts);
		// Normalised to 3 or 0. It becomes 3 when the value is above 3, above 1 with ftp_addr set,
		// or above 0 with ftp_autoprovisioning set. For example, 2 with an empty ftp_addr and an
		// empty ftp_autoprovisioning gives 0.
		if (((settings.fAutoProvisioning > 3) || ((settings.fAutoProvisioning > 1) && (settings.ftpAddr
				.length() > 0)) || ((settings.fAutoProvisioning > 0) && (settings.ftpAutoProvisioning
				.length() > 0)))) {
			settings.fAutoProvisioning = 3;
		} else
			settings.fAutoProvisioning = 0;
		// Normalised to 4 or 1, and values of 1 or less stay as they are. For example, 3 with an
		// empty ftp_addr and empty ftp_contacts becomes 1.
		if (((settings.loadContacts > 4) || ((settings.loadContacts > 2) && (settings.ftpAddr
				.length() > 0)) || ((settings.loadContacts > 1) && (settings.ftpContacts
				.length() > 0)))) {
			settings.loadContacts = 4;
		} else if (settings.loadContacts > 1)
			settings.loadContacts = 1;
		settings.applySettings();

		frame.LoadSettings();
		settings.ed137  = settings.getLong("ed137",settings.ed137);
        settings.applyEd137();
		settings.maxForwards  = settings.getLong("maxforwards",settings.maxForwards);
		settings.defPtt  = settings.getLong("defptt",settings.defPtt);
		settings.processMutedRtp  = settings.getLong("processmutedrtp",settings.processMutedRtp);
		settings.pttId  = settings.getLong("pttid",settings.pttId);
		settings.disconEd137RtpTimeout  = settings.getLong("disconed137rtptimeout",settings.disconEd137RtpTimeout);
		settings.resetSettingsOnVersionChange  = settings.getLong("resetsettingsonversionchange",settings.resetSettingsOnVersionChange);
		// A reset runs only for loaded file versions from 10 to 100 that differ from the current
		// version. Versions below 10 go to cleanupConfig below instead.
		if ((settings.resetSettingsOnVersionChange > 1)
				&& (frame.loadedcfgfileversion != settings.currentCfgVersion)
				&& ((frame.loadedcfgfileversion >= 10) && (frame.loadedcfgfileversion <= 100))) {
			settings.resetSettings(false, 21);
		}
		
		// clean up config
		if ((frame.loadedcfgfileversion<10) && (!PhoneCore.lockedConfig)) {
			settings.cleanupConfig();
		}
		
		// start counter
		try {
			settings.startCounter++;
			if (PhoneCore.canResetCounter) {
				// Subscription state is reset on every 101st start, such as counter 101 or 202, or
				// after more than 30 subscription failures.
				if (((settings.startCounter%101)==0)||(settings.subsFailCount>30)) {
					if (settings.subsFailCount>30)  {
						frame.PutToDebugLog(3,"EVENT,reset counter because subs fails");
					} else frame.PutToDebugLog(3,"EVENT,reset counter because subs runs");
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
					
					if (settings.useSubsHandler&&(settings.subsHandler!=null)) {
						settings.subsHandler.close();
					}
					frame.asynccfgsave=PhoneCore.now();
				}
			}

			// jbInit runs inside the counter try, so its failures are logged under "jbinit" and do
			// not leave this method.
			frame.jbInit();
		} catch (Throwable ttwt) {
			settings.logException(
					1, "jbinit", ttwt);
		}

	
	}
	
}
