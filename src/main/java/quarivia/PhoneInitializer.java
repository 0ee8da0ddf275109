package quarivia;

public class PhoneInitializer {

QuariVia frame = null;
PhoneCore settings = null;
boolean ready = false;
	
/**
 * frame and settings must be set before this runs; the null check on frame still logs through
 * settings. The three try blocks fail independently. An exception in the last one silently skips
 * every later step, so the username and proxy fields can stay unset.
 */
private void configureServer() {
	int srvsrc = 0;
	String ups = "";
	int est = 0;

	try {
		// est records the last step reached, so the logged error shows where it failed.
		est=1;
		if (frame==null) {
			est=2;
			settings.log(1,"ERROR, wp is null on init");
			return;
		}
		est=3;
		frame.InitJSObj();
		est=4;
		frame.LoadVolumeSettings(true);
		frame.LoadVolumeSettings(false);
	} catch (Throwable excep3) {
		settings.logError(3,"init 43434 ("+PhoneCore.label(est)+")",excep3);
	}
	try {
		// setting autocall
		if (settings.autoCallLevel>0) {
			// A non-empty "call" value wins over "autocall". The default is true when
			// autoCallLevel is above 1 and false at level 1. At 0 or below, the current auto_call
			// is kept.
			if (settings.autoCallLevel>1) {
				if (settings.getString("call","").length()>0) {
					frame.auto_call = settings.getBoolean("call",true);
				} else frame.auto_call = settings.getBoolean("autocall",true);
			} else {
				if (settings.getString("call","").length()>0) {
					frame.auto_call = settings.getBoolean("call",false);
				} else frame.auto_call = settings.getBoolean("autocall",false);
			}
		} else {
			if (settings.getString("call","").length()>0) {
				frame.auto_call = settings.getBoolean("call",frame.auto_call);
			} else frame.auto_call = settings.getBoolean("autocall",frame.auto_call);
		}
	} catch (Throwable excep67) {
	}

	try {
		// modify servers list
		if (settings.upperServer.length()>0 && PhoneCore.serverList.length()>0
		&& PhoneCore.serverList.indexOf(settings.upperServer)<0 && PhoneCore.serverList.indexOf("uppersrv")>=0) {
			PhoneCore.serverList = PhoneCore.serverList + ","+settings.upperServer.toLowerCase(PhoneCore.locale)+",";
		}
		// alternative dummy upper server
		if (PhoneCore.upperServerAlt.length()>0 && PhoneCore.serverList.length()>0
		&& PhoneCore.serverList.indexOf(PhoneCore.upperServerAlt)<0 && PhoneCore.serverList.indexOf("uppersrv")>=0) {
			PhoneCore.serverList = PhoneCore.serverList + ","+PhoneCore.upperServerAlt.toLowerCase(PhoneCore.locale)+",";
		}

		String tentativeServer = settings.getString("serveraddress_user","").trim();
		// ups is tried from serveraddress_orig, then serveraddress, then serveraddress_user. The
		// value read next overrides all of them when set.
		ups = settings.getString("serveraddress_orig",PhoneCore.defaultServer).trim();
		if (ups.trim().length()<1) {
			ups = settings.getString("serveraddress",PhoneCore.defaultServer).trim();
			if (ups.trim().length()<1) {
				ups = tentativeServer;
			}
		}
		ups = settings.getString("s63g45",ups).trim();
		if (ups.length()>0) {
			if (ups.equalsIgnoreCase("mizu")) {
				ups = "voip."+settings.domain;
			}
		}

		frame.wrongserveraddress = false;
		// Placeholder values blank ups and flag wrongserveraddress. A shorter list is checked
		// again after provisioning, because later steps can put a value back into ups.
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

		// Only sources holding neither a dot nor a colon set srvsrc from 1 to 7, checked in this
		// order. The last four branches resolve the first non-empty source and leave srvsrc at 0,
		// so a full host name never triggers provisioning through srvsrc.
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
			settings.serverKey = settings.resolveServer(tentativeServer);
		} else if (ups.length()>0) {
			settings.serverKey = settings.resolveServer(ups);
		} else if (settings.upperServer.length()>0) {
			settings.serverKey = settings.resolveServer(settings.upperServer);
		} else if (PhoneCore.upperServerAlt.length()>0) {
			settings.serverKey = settings.resolveServer(PhoneCore.upperServerAlt);
		}

		// ups is filled in this order: the user's server if ups is empty, then forcedServer, then
		// defaultServer as the last resort. forcedServer replaces ups unless forceServer is set
		// and ups is non-empty.
		if (!settings.hasValue(ups) && settings.hasValue(tentativeServer)) {
			ups = tentativeServer;
		}

		if (PhoneCore.forcedServer.length()>0 && (!settings.forceServer || ups.length()<1)) {
			ups = PhoneCore.forcedServer;
		}

		if (!settings.hasValue(ups) && settings.hasValue(PhoneCore.defaultServer)) {
			ups = PhoneCore.defaultServer;
		}

		if (settings.upperSet.length()>0) {
			if (PhoneCore.upperServerLevel>0) {
				// The alternate upper server is used first. The fallback server is used only when
				// upperServerLevel is above 1.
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
			// character sets srvsrc to -1. Provisioning then runs only when autoProvLevel is 2 or
			// more.
			if (ups.length()>0 && ups.indexOf(".")<0 && ups.indexOf(":")<0
			&& csip.length()>0 && (csip.indexOf(".")>0 || csip.indexOf(":")>0)) {
				srvsrc = -1;
			}
		}

		settings.provisionState = 0;
		// provisionState is 0 for no provisioning and 1 to try provisioning quietly. It becomes 3
		// to force provisioning, or 4 when neither server nor proxy is known. Both 3 and 4 take
		// the forced call at the "provisionState>=3" check.
		if (PhoneCore.autoProvLevel>0 && (srvsrc>0 || PhoneCore.autoProvLevel>=2)) {
			settings.provisionState = 1;
			if (PhoneCore.noAutoProv || settings.provisionMode==1) {
				settings.provisionState = 0;
			} else {
				if (!settings.hasValue(ups) && !settings.hasValue(csip)) {
					settings.provisionState = 4;
				} else if (PhoneCore.autoProvLevel>=3) {
					settings.provisionState = 3;
				} else if (settings.upperSet.length()>0 && PhoneCore.upperServerLevel>1 && !settings.hasValue(settings.upperServer)) {
					settings.provisionState = 3;
				} else if (settings.serverKey.length()>0) {
					settings.lastOpCode = settings.getRaw("lastopcode");
					// A stored lastopcode that differs from the current serverKey forces
					// provisioning. An empty lastopcode never does.
					if (settings.lastOpCode.length()>0 && !settings.serverKey.equals(settings.lastOpCode)) {
						settings.provisionState = 3;
					}
				}
			}
			// With upperSet given, state 3 drops to 2 and takes the quiet call instead. State 4 is
			// never lowered.
			if (settings.provisionState==3 && settings.upperSet.length()>0) {
				settings.provisionState = 2;
			}

			settings.log(5,"EVENT, autoprovisioning check "+PhoneCore.label(PhoneCore.autoProvLevel)+" "+PhoneCore.label(settings.provisionState)+" "+PhoneCore.label(srvsrc)+" "+ups+" "+settings.upperServer);

			if (settings.provisionState>=3) {
				settings.provision(settings.serverKey,true,false,1);
				if (settings.provisionedServer.length()>0) {
					// A successful provision lowers any state above 1 back to 1, and the
					// provisioned server replaces ups.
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
			frame.wrongserveraddress = true;
			ups = "";
			settings.log(1,"ERROR, the serveraddress is not configured correctly");
			frame.SetStatusText("Serveraddress is not configured correctly");
		}

		// server within the own domain
		if (ups.indexOf(settings.domain)>=0) {
			if (PhoneCore.tsMode<3) PhoneCore.tsMode = 7;
			PhoneCore.wspMode = 2;
			if (PhoneCore.sessionTimeout<40) PhoneCore.sessionTimeout = 40;
			if (settings.debugLevel>=5) settings.log(5,"EVENT,set iswsptrt1 to "+PhoneCore.label(PhoneCore.tsMode));
		} else if (PhoneCore.tsMode==7 && PhoneCore.tsFallback>=0) {
			PhoneCore.tsMode = PhoneCore.tsFallback;
			if (settings.debugLevel>=5) settings.log(5,"EVENT,set iswsptrt2 to "+PhoneCore.label(PhoneCore.tsMode));
		}

		PhoneCore.gateway = settings.getString("gateway",PhoneCore.gateway).trim();
		// Each second read uses the first as its default, so the trough_ keys win when present.
		PhoneCore.gateway = settings.getString("trough_serverdomainandport",PhoneCore.gateway).trim();
		PhoneCore.gatewayAddr = settings.getString("gatewayaddr",PhoneCore.gatewayAddr).trim();
		PhoneCore.gatewayAddr = settings.getString("trough_serveraddr",PhoneCore.gatewayAddr).trim();
		PhoneCore.proxyAddress = settings.getString("proxyaddress",PhoneCore.proxyAddress).trim();

		// The proxy is taken from proxyaddress, then sipproxy, then PhoneCore.proxyAddress, which
		// was updated just above.
		frame.cfgproxyaddress = settings.getString("proxyaddress","").trim();
		if (frame.cfgproxyaddress.length()<1) {
			frame.cfgproxyaddress = settings.getString("sipproxy","").trim();
		}
		if (frame.cfgproxyaddress.length()<1) frame.cfgproxyaddress = PhoneCore.proxyAddress;

		// place the configured callto in the field when it is empty
		if (PhoneCore.callTo.length()>0 && frame.GetFieldCallto().length()<1) {
			frame.SetFieldCallto(PhoneCore.callTo,true);
		}

		// When a forced server exists, the proxy reaches the user field only if it equals the
		// global proxy address.
		if (frame.cfgproxyaddress.length()>0 && (PhoneCore.forcedServer.length()<1 || frame.cfgproxyaddress.equalsIgnoreCase(PhoneCore.proxyAddress))) {
			frame.usr_proxydomainandport = frame.cfgproxyaddress;
			frame.origproxyaddress = frame.usr_proxydomainandport;
		}

		// add port number also when only server address is set
		if (settings.proxyMode==2) {
			if (frame.cfgproxyaddress.length()>0 && !settings.hasPort(frame.cfgproxyaddress)) frame.cfgproxyaddress = settings.withPort(frame.cfgproxyaddress,5061);
			if (frame.usr_proxydomainandport.length()>0 && !settings.hasPort(frame.usr_proxydomainandport)) frame.usr_proxydomainandport = settings.withPort(frame.usr_proxydomainandport,5061);
			if (ups.length()>0 && !settings.hasPort(ups) && frame.cfgproxyaddress.length()<1) ups = settings.withPort(ups,5061);
		}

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

		// Suppose username and sipusername differ but were equal last time. Whichever one still
		// equals the old value is treated as stale and removed from the settings.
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

		String userNameX = settings.getString("t47r41",tentativeUserName).trim();
		// USERNAME together with PASSWORD and no default password counts as unconfigured and is
		// blanked.
		if (userNameX.equals("USERNAME") && settings.getRaw("password").equals("PASSWORD") && settings.defaultPassword.length()<1) userNameX = "";
		frame.SetFieldUsername(userNameX);
		tentativeUserName = userNameX;

		frame.GetFieldAuthusername();

		// determine auth username
		tentativeAuthUserName = settings.cleanName(settings.getString("sipusername",frame.GetFieldAuthusername()));

		// determine auth username
		String userAuthNameX = settings.cleanName(settings.getString("authusername",tentativeAuthUserName));
		if (userAuthNameX.equals("USERNAME") && settings.getRaw("password").equals("PASSWORD") && settings.defaultPassword.length()<1) userAuthNameX = userNameX;
		if (userAuthNameX.equals("USERNAME") && settings.getRaw("password").equals("PASSWORD") && settings.defaultPassword.length()<1) userAuthNameX = "";
		// Suppose the auth name is empty or equals the username, and callerid differs. The
		// username then becomes the auth name and callerid becomes the username. For example,
		// username 100 with callerid 555 gives auth 100 and username 555.
		if ((userAuthNameX.equals(tentativeUserName) || userAuthNameX.length()<1)
		&& settings.getString("callerid",tentativeUserName).length()>0) {
			String tentativeUserName2 = settings.cleanName(settings.getString("callerid",tentativeUserName));
			if (!tentativeUserName2.equals(tentativeUserName)) {
				userAuthNameX = tentativeUserName;
				tentativeUserName = tentativeUserName2;
				frame.SetFieldUsername(tentativeUserName);
			}
		}
		frame.SetFieldAuthusername(userAuthNameX);

		settings.authState = -1;

		frame.PutToDebugLog(5,"EVENT,sipusername (auth) is "+userAuthNameX);
		frame.PutToDebugLog(5,"EVENT,username (callerid) is "+tentativeUserName);
		frame.PutToDebugLog(5,"EVENT,callto is "+PhoneCore.callTo+" "+frame.GetFieldCallto());

		frame.SetFieldDisplayname(settings.getString("displayname",frame.GetFieldDisplayname()));

	} catch (Throwable excep66) {
	}
}

}
