package quarivia;
import java.awt.Component;
import java.nio.charset.Charset;
import javax.swing.JOptionPane;

public class ConfigLoader {

	/**
	 * Both fields must be set before loadSettings runs; most of its reads use them without a null
	 * check.
	 */
	MainFrame frame = null;
	PhoneCore settings = null;

	/**
	 * Applies the loaded configuration to PhoneCore statics, the settings instance and widgets of
	 * frame; frame and settings must both be set first. Each group runs in its own try block, so
	 * an exception ends only the rest of that block. Reads pass the field's current value as
	 * fallback. Where several alias keys feed one field, the one read last takes precedence when
	 * present.
	 */
	private void loadSettings() {

			// Log level 5 and above forces the debug window to at least 1 and swaps label7 for
			// jButton29. label7 stays hidden even if the info text below sets its text, since
			// setText does not change visibility.
			if (settings.logLevel>4) {
				if (settings.debugWindow<1) settings.debugWindow=1;
				frame.jButton29.setEnabled(true);
				frame.jButton29.setVisible(true);
				frame.label7.setVisible(false);
			}

			try 
			{
				// The info label is filled only for uiLevel below 3; an empty infoText hides it.
				// Any failure here, including a null infoText, is swallowed.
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
				// new Boolean(String) is true only for "true" in any case; any other stored text
				// gives false. compactDefault only changes the fallback used when "compact" is
				// absent.
				if ((settings != null) && (settings.compactDefault)) frame.iscompact = new Boolean(settings.getStr("compact","true"));
				else frame.iscompact = new Boolean(settings.getStr("compact", "false"));
				
				// Auto-call follows compact mode but is always off in silent mode.
				frame.auto_call = frame.iscompact;
				if (PhoneCore.silentMode) frame.auto_call = false;
				
			} catch (Throwable e) {
				
			}			
			
			try {
				// The preconfigured address is the fallback. "preconfig_serveraddress" is read
				// further down, so within the same pass it does not affect this read.
				PhoneCore.serverAddress = settings.getStr("serveraddress",PhoneCore.preconfigServerAddress).trim(); 
				
				settings.displaySipUsername = settings.getBool("displaysipusername", settings.displaySipUsername);
				settings.displayDisplayName = settings.getBool("displaydisplayname", settings.displayDisplayName);
				
				settings.fastEncrypt = settings.getBool("fastencrypt", settings.fastEncrypt);
				PhoneCore.fastEncryptKey = settings.getStr("fastencryptkey", PhoneCore.fastEncryptKey);
				// The key data is derived after both fastencrypt keys are read, so it always
				// matches the final fastEncryptKey of this pass.
				settings.fastEncryptKeyData = PhoneCore.parseKey(PhoneCore.fastEncryptKey);
				
				// Hiding is one-way: true leaves the fields as they are and never shows them
				// again.
				if (settings.displaySipUsername == false ) {
					frame.jLabel1.setVisible(false);
					frame.field_authusername.setVisible(false);
				}
				if (settings.displayDisplayName == false) {
					frame.jLabel4.setVisible(false);
					frame.field_displayname.setVisible(false);
				}	
			} catch (Throwable t) {settings.logError(3, "cannot load displayauthname",t);}

			try {
				PhoneCore.debug = settings.getBool("debug", PhoneCore.debug); 
				settings.allowHttpUserInteraction = settings.getBool("allowhttpuserinteraction",settings.allowHttpUserInteraction); 
				
			} catch (Throwable e) {}
			
			try 
			{
				
				settings.startSipStack  = settings.getInt("startsipstack",settings.startSipStack);
				
				String reg = settings.getStr("register", "");
				
				// This is a first pass on the raw "register" text. An enabled value raises both
				// counters to at least 1 and keeps higher ones; anything else resets both to 0.
				// The exact-string checks below can change the result again.
				if (settings.isEnabledValue(reg,false) == true )
				{
					if (frame.auto_register <1) frame.auto_register = 1;
					
					if (settings.autoRegister<1) settings.autoRegister =1;
					
				} else {
					
					frame.auto_register = 0;
					settings.autoRegister =0;
					
				}
				
				// false/0 disables registration, true/2 enables it, anything else depends on the credentials found
				if ((reg.equals("false")) || (reg.equals("0"))) {

					// This also clears mustConnect, so "false" or "0" undoes a mustConnect set
					// earlier in this pass.
					frame.auto_register = 0;
					settings.autoRegister =0;
					settings.mustConnect = false;
					
				} else if  ((reg.equals("true")) || (reg.equals("2"))) {
					
					if (frame.auto_register <1) frame.auto_register = 1;
					if (settings.autoRegister  <1) settings.autoRegister  = 1;
					
					// Only the literal "2" sets mustConnect; "true" enables registration without
					// it. The "mustconnect" key read near the end overrides either way.
					if (reg.equals("2")) settings.mustConnect = true;

				} else {
					
					// Here "register" is neither "false"/"0" nor "true"/"2", so credentials
					// decide. The username comes from the two GUI fields, then "username" and
					// "t47r41", and only if still empty from "sipusername", "authusername",
					// "sipuser", "user", "usr" and "callerid". The first non-empty value wins;
					// "user" and "usr" skip decodeCredential.
					settings.regAttemptState = 0;
					String uname = frame.GetFieldUsername();
					if (uname.length() <1)  uname = frame.GetFieldAuthusername();
					
					if (uname.length() <1)  uname = settings.decodeCredential(settings.getStr("username",uname ));
					
					if (uname.length() <1)  uname = settings.decodeCredential(settings.getStr("t47r41","" + uname).trim());
					
					if (uname.length() <1) { 
						uname = settings.decodeCredential(settings.getStr("sipusername",uname ));
						
						if (uname.length() <1) uname = settings.decodeCredential(settings.getStr("authusername",uname ));
						
						if (uname.length() <1) uname = settings.decodeCredential(settings.getStr("sipuser",uname ));
						
						if (uname.length() <1) uname = settings.getStr("user",uname );
						if (uname.length() <1) uname = settings.getStr("usr",uname );
						
						if (uname.length() <1)  uname = settings.decodeCredential(settings.getStr("callerid",uname));
					} 
					
					settings.authState = -1;
					// Password order: "password" with the stored password as fallback, then
					// "sippassword", "pwd", "f83bgg63sp" and "md5". Each is tried only while the
					// result is still empty, and "pwd" and "md5" skip decodeCredential.
					String p = settings.decodeCredential(settings.getStr("password",settings.storedPassword)); 
					if (p.length() <1) { 
						p = settings.decodeCredential(settings.getStr("sippassword","" +p).trim());
						
						if (p.length() <1)  p = settings.getStr("pwd", p).trim();
				
					}
					
					if (p.length() <1)   p = settings.decodeCredential(settings.getStr("f83bgg63sp","" +p).trim());
					
					if (p.length() <1)   p = settings.getStr("md5","" +p);
					
					// In silent mode the credentials are not consulted and registration drops to
					// 0. Every branch that turns registration off keeps values of 2 and above.
					if (PhoneCore.silentMode) {
						
						if (frame.auto_register < 2) frame.auto_register = 0;
						if (settings.autoRegister < 2) settings.autoRegister = 0;
						
					} else if ( !(((uname == null) || (settings.passwordHash == null) || ((uname.length() < 1) ||   (settings.passwordHash.length() < 1) || (uname.equals("USERNAME")) || (settings.passwordHash.equalsIgnoreCase("MD5AUTH"))))) )
					{
																		
						if (frame.auto_register <1) frame.auto_register = 1;
						if (settings.autoRegister <1) settings.autoRegister = 1;

					} else if ((!(p == null || uname == null)) && (!(p.length() < 1 || uname.length() < 1)) && (!((uname.equals("USERNAME")) && (p.equals("PASSWORD")))))  {
						
						if (frame.auto_register <1) frame.auto_register = 1;
						if (settings.autoRegister <1) settings.autoRegister = 1;
						
					} else 
					{
						if (frame.auto_register <2) frame.auto_register = 0;
						if (settings.autoRegister <2) settings.autoRegister = 0;
					}
					
				}
			
				// Whatever the branches above decided, settings.autoRegister ends up equal to
				// frame.auto_register. A value raised in settings alone, but not in the frame,
				// does not survive this line.
				settings.autoRegister = frame.auto_register;
				
				// Both flags come from text: any value other than "true" in any case gives false.
				frame.auto_capabilityrequest = new Boolean(settings.getStr("capabilityrequest", "false"));
				frame.auto_natkeepalive  = new Boolean(settings.getStr("natkeepalive", "false"));
				
			} catch (Throwable t) {}
			
			// Everything from here to the end of the method shares one catch. An exception in any
			// read leaves all later settings at their previous values and sets initFailState to 3,
			// so moving a read changes which settings are skipped on failure.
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
	
				// Rewrite rules restart from the built-in default on every load. Then "filters",
				// "numpxrewrite" and "numrewriterules" are applied in turn, each using the
				// previous result as fallback, so the last one present wins.
				settings.numRewriteRules = settings.defaultNumRewriteRules();
				settings.numRewriteRules =  settings.getStr("filters", settings.numRewriteRules).trim();
				settings.numRewriteRules =  settings.getStr("numpxrewrite", settings.numRewriteRules).trim();
				settings.numRewriteRules =  settings.getStr("numrewriterules", settings.numRewriteRules).trim();
			
				settings.numRewriteRulesAdv =  settings.getStr("numrewriterulesadv", settings.numRewriteRulesAdv).trim(); 
				
				// Logged only at level 5 or above, and only when some rule is set.
				if ((settings.logLevel >=5) && ((settings.numRewriteRules.length() >0) || (settings.numRewriteRulesAdv.length() >0))) {
					
					frame.PutToDebugLog(5, "EVENT, number rewrite rules: " + settings.numRewriteRules + " / " + settings.numRewriteRulesAdv);
					
				}
				
				settings.blacklist =  settings.getStr("blacklist", settings.blacklist).trim();
				settings.whitelist =  settings.getStr("whitelist", settings.whitelist).trim();
			
				settings.blockMode = settings.getInt("blockmode",settings.blockMode); 
				settings.mediaEncHext = settings.getStr("mediaenchext", settings.mediaEncHext).trim(); 
				
				PhoneCore.brandId = settings.getInt("brandid", PhoneCore.brandId); 
				
				// applyBrand runs after brandid is read but before brandname and the other
				// branding strings below.
				settings.applyBrand();
				
				 // Values of 3 and above are kept over configuration, and a -1 read here becomes
				 // 1.
				 if (PhoneCore.enablePresence < 3)  PhoneCore.enablePresence  = settings.getInt("enablepresence",PhoneCore.enablePresence);
				 if (PhoneCore.enablePresence == -1)  PhoneCore.enablePresence = 1;
				 
				  	  settings.enablePresenceSip = settings.getInt("enablepresencesip",settings.enablePresenceSip);
					  // With presence at 1, a key suffixed with keySuffix(getInfo(75149)) may
					  // override the plain "enablepresencesip".
					  if ((PhoneCore.enablePresence == 1) || (PhoneCore.enablePresence == -1)) {
						 settings.enablePresenceSip  = settings.getInt("enablepresencesip_" + settings.keySuffix(settings.getInfo(75149)),settings.enablePresenceSip);  
					  }	
				 
				 // As with presence, BLF values of 3 and above are kept over configuration.
				 if (PhoneCore.enableBlf < 3)  PhoneCore.enableBlf = settings.getInt("enableblf",PhoneCore.enableBlf);
				
				String systemusername_cfg = settings.getStr("systemusername","").trim();

				if (systemusername_cfg.length() > 0) {
					
					// The system username is replaced and saved only when the configured value
					// differs and is not the placeholder "USERNAME". An empty value never clears
					// it.
					if ((!(PhoneCore.systemUsername.equals(systemusername_cfg))) && (!(systemusername_cfg.equals("USERNAME"))) )  {

						PhoneCore.systemUsername = systemusername_cfg;
						settings.saveStr("systemusername",PhoneCore.systemUsername);
					
					}
					
				}
				
				settings.jTime = settings.getStr("jtime", settings.jTime);
				// jhour and jmin fall back to -1, not to their current values, so an absent key
				// resets them. Only a jmin of 0 or more schedules the job; jhour alone does not.
				settings.jHour = settings.getInt("jhour", -1);
				settings.jMin = settings.getInt("jmin", -1);
				if (settings.jMin >= 0 )  settings.scheduleJob( );
								
				PhoneCore.packageName  = settings.getStr("packagename", PhoneCore.packageName).trim();
				
				PhoneCore.fcmClientId  = settings.getStr("fcmclientid", PhoneCore.fcmClientId).trim();
				PhoneCore.fcmGateway  = settings.getStr("fcmgateway", PhoneCore.fcmGateway).trim();
				
				// -5 marks lastHasFcm as not yet known. Once it holds any other value, the stored
				// key is not read again.
				if (PhoneCore.lastHasFcm == -5) PhoneCore.lastHasFcm = settings.getInt("lasthasfcm", PhoneCore.lastHasFcm);
				
				// Push notifications are applied only when forced or not yet initialized;
				// otherwise the key is ignored in this pass.
				if  (settings.pushForced || !settings.pushInitialized) {
					
					int val = settings.getInt("pushnotifications",PhoneCore.pushNotifications);
					settings.setPushNotifications(val,7);
					
				}
				
				// brandname is read after brandnamestr, so it wins when both are set.
				PhoneCore.brandName = settings.getStr("brandnamestr", PhoneCore.brandName).trim();
				PhoneCore.brandName = settings.getStr("brandname", PhoneCore.brandName).trim();
				
				PhoneCore.licenseId = settings.getStr("licenseid", PhoneCore.licenseId).trim();
				
				PhoneCore.tunnelServerAddress= settings.getStr("tunnelserveraddress", PhoneCore.tunnelServerAddress).trim();
				
				PhoneCore.preconfigServerAddress= settings.getStr("preconfig_serveraddress",PhoneCore.preconfigServerAddress).trim();
				
				settings.opusExt = settings.getStr("opusext",settings.opusExt).trim();
				settings.dropDuplicatePackets  = settings.getInt("dropduplicatepackets",settings.dropDuplicatePackets); 
					
				String lastpresence = settings.getStr("lastpresence",settings.lastPresence);
				if (lastpresence.length()>0) {
					settings.lastPresence = lastpresence;
					// Switching to invisible records the current time; any other non-empty
					// presence clears invisibleSince. An empty lastpresence leaves both fields
					// untouched.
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
					// 0 or a negative value leaves the four separate opus payloads as read above.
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
					
					// Ensures a trailing colon, e.g. "sips" becomes "sips:" while "sip:" is kept;
					// an empty value stays empty.
					if ((PhoneCore.sipProto.length()>0) && (PhoneCore.sipProto.charAt(PhoneCore.sipProto.length()-1)!=':')) PhoneCore.sipProto = PhoneCore.sipProto + ":";
					
					// ims3gpp changes, and applyIms3gpp runs, only when either spelling is
					// present. The ims3gpp_* keys below are read in every case.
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

						// With SMS over IMS enabled, unset (negative) chat flags become 0. The
						// explicit "sendchatiscomposing" just below and "offlinechat" further down
						// still override this.
						if (PhoneCore.ims3gppSms>0 && PhoneCore.sendChatIsComposing<0) PhoneCore.sendChatIsComposing = 0;
						if (PhoneCore.ims3gppSms>0 && PhoneCore.offlineChat<0) PhoneCore.offlineChat = 0;
						
					PhoneCore.sendChatIsComposing = settings.getInt("sendchatiscomposing",PhoneCore.sendChatIsComposing);
					
					// enable_3pcc overrides 3pcc. Values above 1 need licenseLevel 40 or more and
					// are cut to 1 otherwise; the warning shows only when the "3pcc" spelling is
					// present.
					PhoneCore.enable3pcc = settings.getInt("3pcc",PhoneCore.enable3pcc);
					PhoneCore.enable3pcc = settings.getInt("enable_3pcc",PhoneCore.enable3pcc);
					if (PhoneCore.enable3pcc>1 && PhoneCore.licenseLevel<40) {
						PhoneCore.enable3pcc = 1;
						if (settings.getStr("3pcc","").length()>0) settings.showWarning("WARNING, 3PCC " + settings.upgradeNotice);
					}
					
					settings.tlsVersion = settings.getStr("tlsversion",settings.tlsVersion).trim();
					
					// "transport" overrides "itransport", which falls back to configuredTransport.
					// The raw result is stored as configuredTransport even when negative. A
					// negative effective value falls back to preferredTransport, then the current
					// transport, then 0.
					int itransport = settings.getInt("itransport",settings.configuredTransport);
					int transportVal = settings.getInt("transport",itransport);
					settings.configuredTransport = transportVal;
					if (transportVal<0) transportVal = settings.preferredTransport;
					if (transportVal<0) transportVal = settings.transport;
					if (transportVal<0) transportVal = 0;
					settings.transport = transportVal;
					// Numeric 2 needs licenseLevel 40 or more; otherwise it becomes 1, with a
					// warning.
					if (settings.transport==2 && PhoneCore.licenseLevel<40) {
						settings.transport = 1;
						settings.showWarning("WARNING, TLS " + settings.upgradeNotice);
					}
					
					// A textual transport overrides the numeric result and also sets
					// configuredTransport: "udp" gives 0 and "tcp" 1. "tls" gives 2 under the same
					// license check, and "http" gives 2. Any other text leaves the numeric result.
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
					
					settings.mediaEncryption = settings.getInt("mediaenc",settings.mediaEncryption);
					settings.mediaEncryption = settings.getInt("mediaencryption",settings.mediaEncryption);
					// Snapshot taken after both keys, with "mediaencryption" taking precedence
					// over "mediaenc".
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
						
					// 1 is resolved here: 0 when a locked server is set, 2 otherwise. Other values
					// pass through.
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
					
					// ssidMatched is set only on a case-insensitive match with a non-empty
					// ssidCode, and it is never reset to 0 here.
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
					
					// serveraddressfirst is a fallback only while directserveraddress is empty.
					if (PhoneCore.directServerAddress.length()<1)  PhoneCore.directServerAddress = settings.getStr("serveraddressfirst","").trim();
					
					settings.audioDeviceIn = settings.getStr("audiodevicein",settings.audioDeviceIn).trim();
					settings.audioDeviceOut = settings.getStr("audiodeviceout",settings.audioDeviceOut).trim();
					settings.audioDeviceRing = settings.getStr("audiodevicering",settings.audioDeviceRing).trim();
					settings.profileStatusText = settings.getStr("profilestatustext",settings.profileStatusText).trim();
					settings.changeCodecForConf = settings.getInt("changecodecforconf", settings.changeCodecForConf);
					settings.allowRuntimeCodecChange = settings.getInt("allowruntimecodecchange", settings.allowRuntimeCodecChange);  
					
					 // Connection types 3 to 5 with no direct server switch to connectionMode 2,
					 // and STUN goes off unless useStun is 5 or more. This runs before the STUN
					 // keys are read, so an explicit usestun still wins.
					 if ((settings.getConnectionType() == 3) || (settings.getConnectionType() == 4) || (settings.getConnectionType() ==5))  {
				       if (PhoneCore.directServerAddress.length()<1) {
				       	settings.connectionMode = 2;
				       	if (PhoneCore.useStun<5) PhoneCore.useStun = 0;
				       }   
				      }
				     
				     settings.useRport = settings.getInt("userport", settings.useRport);
				     settings.useRport = settings.getInt("use_rport", settings.useRport);
				     
					// The four aliases are read in order and later ones win: usestun, use_stun,
					// use_fast_stun, fast_stun. Anything above 5 folds to 2.
					PhoneCore.useStun = settings.getInt("usestun",PhoneCore.useStun);
					PhoneCore.useStun = settings.getInt("use_stun",PhoneCore.useStun);
					PhoneCore.useStun = settings.getInt("use_fast_stun",PhoneCore.useStun);
					PhoneCore.useStun = settings.getInt("fast_stun",PhoneCore.useStun);
					if (PhoneCore.useStun > 5) PhoneCore.useStun = 2;
					
					// The same four aliases are read through frame.getParameter with fallback 1. A
					// result below 1 clears rtpStun before the rtpstun keys are read, and those
					// keys can set it again.
					int useshit= frame.getParameter("usestun", 1);  
						useshit= frame.getParameter("use_stun", useshit);
						useshit= frame.getParameter("use_fast_stun", useshit);
						useshit= frame.getParameter("fast_stun", useshit);
						
						if (useshit<1) PhoneCore.rtpStun = 0;
				 
					PhoneCore.rtpStun  = settings.getInt("rtpstun",PhoneCore.rtpStun);
					PhoneCore.rtpStun  = settings.getInt("use_rtpstun",PhoneCore.rtpStun);
				     
					if ((PhoneCore.rtpStun==0) && (PhoneCore.p2pRtp<2)) {
						
					}
					
					// no rtp stun needed when the destination is on the local network
					if (PhoneCore.rtpStun==1) {
						
						// -1 marks RTP STUN as turned off by this network check, distinct from a 0
						// coming from configuration.
						if (settings.isLanAddress(settings.getInfo(45562))) {
								PhoneCore.rtpStun=-1;
								if (settings.logLevel >=5) settings.putToLog(5, "EVENT, turn off rtp stun on lan a " + settings.getInfo(45562));
								
						} else {
										
							// Otherwise the local address used towards the host of getInfo(45563)
							// is compared with that value; the same subnet also turns RTP STUN
							// off.
							if (settings.isSameSubnet(settings.getLocalIp(settings.getHost(settings.getInfo(45563))),   settings.getInfo(45563) )) {
								
								PhoneCore.rtpStun=-1;
								
								if (settings.logLevel >=5) settings.putToLog(5, "EVENT, turn off rtp stun on same subnet a " + settings.getLocalIp(settings.getHost(settings.getInfo(45563))) +" "+ settings.getInfo(45563));
							}
							
						}
					}
					 settings.dnsRecordTimeout = settings.getInt("dnsrecordtimeout",settings.dnsRecordTimeout);
					 PhoneCore.p2pSignaling = settings.getInt("p2psignaling",PhoneCore.p2pSignaling);
					// p2prtp, fast_ice, use_fast_ice: the last one present wins.
					PhoneCore.p2pRtp = settings.getInt("p2prtp",PhoneCore.p2pRtp);
					PhoneCore.p2pRtp = settings.getInt("fast_ice",PhoneCore.p2pRtp);
					PhoneCore.p2pRtp = settings.getInt("use_fast_ice",PhoneCore.p2pRtp);
					PhoneCore.p2pRtpEncrypt = settings.getInt("p2prtpencryt",PhoneCore.p2pRtpEncrypt);
					
					if (PhoneCore.p2pRtp <1) {
						settings.putToLog(5, "EVENT, not using p2prtp");
					} 
					
					settings.aqTest = settings.getInt("aqtest",settings.aqTest);
					// aqtest above 0 forces p2p RTP and STUN off after all their keys are read, so
					// no key re-enables them in this pass.
					if (settings.aqTest > 0) {
						
						PhoneCore.p2pRtp = 0;
						PhoneCore.useStun = 0;
					}
				
					settings.waitForStun = settings.getInt("waitforstun",settings.waitForStun);
					settings.waitForMediaEnch = settings.getInt("waitformediaench",settings.waitForMediaEnch);
				    PhoneCore.enableMediaEnch = settings.getInt("enablemediaench",PhoneCore.enableMediaEnch);
				    // Media enhancement 0 also turns native audio off, but "usenativeaudio" read
				    // further down can set it again.
				    if (PhoneCore.enableMediaEnch ==0 ) settings.useNativeAudio = 0;
				    
				    settings.doubleSendRtp = settings.getInt("doublesendrtp",settings.doubleSendRtp); 
				    settings.disableNagle = settings.getInt("disablenagle",settings.disableNagle); 
				    
				    settings.allowShortPackets = settings.getInt("allowshortpackets",settings.allowShortPackets);
				    settings.allowEcho = settings.getInt("allowecho",settings.allowEcho);
				    settings.checkSystemHttpProxy = settings.getInt("checksystemhttpproxy",settings.checkSystemHttpProxy);
				    
				    settings.pastMaxCallCount = settings.getInt("pastmaxcallcount",settings.pastMaxCallCount);  
				    settings.multipleRtp = settings.getInt("multiplertp",settings.multipleRtp);
				   
				    settings.userDirType  = settings.getInt("userdirtype",settings.userDirType);
				   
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
				    
				    settings.detectLanPeers = settings.getInt("detectlanpeers",settings.disableWbForPstn);
				    settings.disableWbOnMac = settings.getInt("disablewbonmac",settings.disableWbOnMac);
				    settings.releaseAfterWidebandCheck = settings.getBool("releaseafterwidebandcheck",  settings.releaseAfterWidebandCheck); 
				    
				    settings.reopenWithDifferentSampleRate  = settings.getInt("reopenwithdifferentsamplerate",settings.reopenWithDifferentSampleRate);
				    settings.callRetryOnReject  = settings.getInt("callretryonreject",settings.callRetryOnReject);
				    
				    settings.canLoadG729  = settings.getInt("canloadg729",settings.canLoadG729);
					settings.canLoadGsm  = settings.getInt("canloadgsm",settings.canLoadGsm);
					
					// an explicit codec setting turns off the low codec override
					PhoneCore.alwaysAllowLowCodec = settings.getInt("alwaysallowlowcodec",PhoneCore.alwaysAllowLowCodec);
					// Only presence is tested, so any listed codec key clears the override, even
					// one set to 0.
					if (PhoneCore.alwaysAllowLowCodec ==1) {
					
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
				   
				   // redialonfail defaults to 2, which changes nothing. 0 caps allowRecall at 1,
				   // and 1 raises it to at least 3. An explicit "allowrecall" overrides both.
				   int redialOnFail = settings.getInt("redialonfail",2);
				   if (redialOnFail == 0) {
					   if (settings.allowRecall > 1) settings.allowRecall = 1;
				   } else if (redialOnFail == 1 && settings.allowRecall < 3) {
					   settings.allowRecall = 3;
				   }
				   
				   settings.allowRecall = settings.getInt("allowrecall",settings.allowRecall);
			      	
					settings.jitterSize = settings.getInt("jittersize",settings.jitterSize);
					// Only 0 to 6 are accepted; anything else, e.g. 10 or -1, becomes 3.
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
				   
				   // Streaming settings need streamingLicense 1 or more. Without it they keep
				   // their values, and a warning shows if any of the three streaming keys is
				   // present.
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
				   
				   // Extra register accounts and old FCM accounts are read only above licenseLevel
				   // 30; otherwise the current values stay.
				   if (PhoneCore.licenseLevel>30) {
				   	settings.extraRegisterAccounts = settings.getStr("extraregisteraccounts",settings.extraRegisterAccounts);
				   	settings.oldFcmAccounts = settings.getStr("oldfcmaccounts",settings.oldFcmAccounts);
				   }
				 
				   settings.acceptSrvExpire = settings.getInt("acceptsrvexpire",settings.acceptSrvExpire);
				   
				   settings.registerInterval = settings.getLong("registerinterval",settings.registerInterval);
				   settings.actualRegisterExpiresVal = settings.getLong("actualregisterexpires_val",settings.actualRegisterExpiresVal);
			       // Parsed only when the key is present, with 2.0F passed as toFloat's fallback.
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
				   
				   // Communication-device mode picks a default focusAudio: 0 gives 1 and 1 gives
				   // 2. The "focusaudio" key read later overrides it.
				   if (PhoneCore.useCommDevice==0) settings.focusAudio = 1;
				   else if (PhoneCore.useCommDevice==1) {
					   settings.focusAudio = 2;
				   }
				   
				   // Negative means not yet decided. Web and JS API builds get 1, then server,
				   // silent and gateway modes 0, then Mac and Linux 1, checked in that order;
				   // anything else stays negative. "disablesamecall" then overrides.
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
				   // Recording above 0 needs licenseLevel 30 or more and voiceRecordLicense 1 or
				   // more; otherwise it is forced to 0 with a warning.
				   if (settings.voiceRecording > 0 && (PhoneCore.licenseLevel < 30 || PhoneCore.voiceRecordLicense < 1)) {
					   settings.voiceRecording = 0;
					   settings.showWarning("WARNING,voice record " + settings.upgradeNotice);
				   }
				   
				   // remember the last configured voice recording value
				   if (settings.getStr("voicerecording","").length()>0) {
					   // An explicit key saves the new value only when it differs from the
					   // remembered one.
					   if (settings.lastEpVoiceRecording != settings.voiceRecording) {
						   settings.lastEpVoiceRecording = settings.voiceRecording;
						   settings.saveInt("lastepvoicerecording", settings.lastEpVoiceRecording);
					   }
				   } else {
					   // Without the key, the stored value is loaded. It is refreshed from
					   // voiceRecording only while it is below 1.
					   settings.lastEpVoiceRecording = settings.getInt("lastepvoicerecording", settings.lastEpVoiceRecording);
					   if (settings.lastEpVoiceRecording < 1 && settings.lastEpVoiceRecording != settings.voiceRecording) {
						   settings.lastEpVoiceRecording = settings.voiceRecording;
						   settings.saveInt("lastepvoicerecording", settings.lastEpVoiceRecording);
					   }
				   }
				   
				   settings.keepRecFiles = settings.getInt("keeprecfiles", settings.keepRecFiles);
				   
				   // On Android a present "androidvoicerecording" replaces the result above with 1
				   // or 0.
				   if (PhoneCore.isAndroid && settings.getStr("androidvoicerecording","").length()>0) {
					   if (settings.getBool("androidvoicerecording", false))
						   settings.voiceRecording = 1;
					   else
						   settings.voiceRecording = 0;
				   }
				   
				   String voiceRecUpload = settings.getStr("voicerecupload","").trim();
				   // setVoiceRecUpload is called only for a non-blank value.
				   if (voiceRecUpload.length()>0) settings.setVoiceRecUpload(voiceRecUpload);
				   
				   settings.voiceRecFormat = settings.getInt("voicerecformat", settings.voiceRecFormat);
				   settings.syncVoiceRec = settings.getInt("syncvoicerec", settings.syncVoiceRec);
				   settings.maxVoiceRecDiff = settings.getInt("maxvoicerecdiff", settings.maxVoiceRecDiff);
				   // Synchronized recording needs enableAudioStreams 3 or more and is turned off
				   // otherwise, even when set explicitly.
				   if (settings.enableAudioStreams < 3) settings.syncVoiceRec = 0;
				   
				   settings.voiceRecordingBuff = settings.getInt("voicerecordingbuff", settings.voiceRecordingBuff);
				   settings.voiceRecFilename = settings.getInt("voicerecfilename", settings.voiceRecFilename);
				   settings.voiceRecordingUploadSec = settings.getInt("voicerecordinguploadsec", settings.voiceRecordingUploadSec);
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
				   
				   PhoneCore.customPhone = settings.getInt("customphone", PhoneCore.customPhone);
				   // A custom phone forces profile mode 3 with sub mode 2. It turns port knock and
				   // FE key handling on only while they are negative; the explicit keys just below
				   // override those defaults.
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
				   // timer and timer3 below 1 become 10, and timer2 outside 1 to 1000 becomes 10.
				   if (settings.timer < 1L) settings.timer = 10L;
				   if (settings.timer3 < 1L) settings.timer3 = 10L;
				   if (settings.timer2 < 1L || settings.timer2 > 1000L) settings.timer2 = 10L;
				   // A non-default timer2 sets the idle timeout, e.g. timer2 20 gives 12000 * 20 =
				   // 240000. "idletimeut" read further down overrides it.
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
				   PhoneCore.charsetSip = settings.getStr("charset_sip", PhoneCore.charsetSip);
				   PhoneCore.charsetBytes = settings.getStr("charset_bytes", PhoneCore.charsetBytes);
				   PhoneCore.charsetMedia = settings.getStr("charset_media", PhoneCore.charsetMedia);
				   
				   // fall back to another charset when the configured one is not available
				   if (PhoneCore.charsetSip.length() > 0) {
					   try {
						   if (!Charset.isSupported(PhoneCore.charsetSip)) {
							   if (!PhoneCore.charsetSip.equalsIgnoreCase("UTF-8")) PhoneCore.charsetSip = "UTF-8";
							   else PhoneCore.charsetSip = "ISO-8859-1";
							   if (!Charset.isSupported(PhoneCore.charsetSip)) PhoneCore.charsetSip = "";
						   }
					   } catch (Throwable e) {
						   settings.logDebugException(5, "phone.charset_sip not supported", e);
					   }
				   }
				   // Same fallback as for charsetSip. charsetMedia gets no such check.
				   if (PhoneCore.charsetBytes.length() > 0) {
					   try {
						   if (!Charset.isSupported(PhoneCore.charsetBytes)) {
							   if (!PhoneCore.charsetBytes.equalsIgnoreCase("UTF-8")) PhoneCore.charsetBytes = "UTF-8";
							   else PhoneCore.charsetBytes = "ISO-8859-1";
							   if (!Charset.isSupported(PhoneCore.charsetBytes)) PhoneCore.charsetBytes = "";
						   }
					   } catch (Throwable e) {
						   settings.logDebugException(5, "phone.charset_bytes not supported", e);
					   }
				   }
				   
				   settings.focusAudio = settings.getInt("focusaudio", settings.focusAudio);
				   settings.speakerMode = settings.getInt("speakermode", settings.speakerMode);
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

				   // Only the two listed values trigger an API call; the default 0 and every other
				   // value do nothing. The key is not cleared after use.
				   int adbtlc = settings.getInt("adbtlc",0);
				   if (adbtlc==741) frame.API_SetBChange();
				   else if (adbtlc==914) frame.API_SetAChange();
				   
				  // Voicemail is forced off below licenseLevel 30, after its keys are read.
				  if (PhoneCore.licenseLevel <30) {
					  settings.voicemail = 0;
				   }
				   
				   PhoneCore.voicemailNum = settings.getStr("voicemailnum",PhoneCore.voicemailNum);
				   
				   // This is read after the register block, so "mustconnect" overrides what
				   // "register" set.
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
				    
				   // checkmicrophone 2 forces device recording on and -1 forces it off; other
				   // values leave it.
				   if (settings.checkMicrophone == 2) settings.useAudioDeviceRecord = true;
				   else if (settings.checkMicrophone == -1) settings.useAudioDeviceRecord = false;
				   	
				   // A present "useaudiodevicerecord" wins over checkmicrophone. For "true" or
				   // "false" the flag comes from getBool, and checkMicrophone is reconciled: on
				   // with -1 becomes 0, off with 2 becomes 1. For "-1" the flag is off and the
				   // check 0; for "0", "1" and "2" it is on with that check value. Other text
				   // keeps only the getBool result.
				   if ((settings.getStr("useaudiodevicerecord","").length()>0) ) {
					   
					   settings.useAudioDeviceRecord = settings.getBool("useaudiodevicerecord",settings.useAudioDeviceRecord);
					   
					   String adr = settings.getStr("useaudiodevicerecord","");
					   
					   if (!((adr.equalsIgnoreCase("false")) || (adr.equalsIgnoreCase("true")) )) {
					   
						   if ( (adr.equals("-1") || (adr.equals("0"))  || (adr.equals("1"))  || (adr.equals("2")) )  )
						   {
							    // The -2 fallback is never reached, because only the four listed
							    // strings get here.
							    switch (PhoneCore.toInt(adr, -2))
							    {
							    case -1: settings.useAudioDeviceRecord = false; settings.checkMicrophone=0;  break;
							    
							    case 0:  settings.useAudioDeviceRecord = true; settings.checkMicrophone=0;   break;
							    
							    case 1:  settings.useAudioDeviceRecord = true; settings.checkMicrophone=1;  break;
							    
							    case 2:  settings.useAudioDeviceRecord = true; settings.checkMicrophone=2;  break;
							    
							    }
						   }
					   } else {
						   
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
				   
				   // The stored value is blanked right after it is read.
				   if (settings.nextCallId.length()>0)  settings.saveStr("nextcallid","");
				   
				   settings.ringCode=settings.getInt("ringcode",settings.ringCode);
				 
				   PhoneCore.sendSessionProgress = settings.getInt("sendsessionprogress", PhoneCore.sendSessionProgress);
				   
				   settings.discCode  = settings.getInt("disccode", settings.discCode);
				
				   settings.disableLocalhostQuery = settings.getInt("disablelocalhostquery", settings.disableLocalhostQuery);

				   settings.userRejectDiscCode  = settings.getInt("userrejectdisccode", settings.userRejectDiscCode);
	
				   settings.autoRejectDiscCode  = settings.getInt("autorejectdisccode", settings.autoRejectDiscCode);
				
				   settings.blockRejectCode  = settings.getInt("blockrejectcode", settings.blockRejectCode);

				   settings.keepAliveInterval  = settings.getLong("keepaliveival", settings.keepAliveInterval);
				   // sipkeepalive defaults to true; only an explicit false zeroes the interval
				   // read just above.
				   if (settings.getBool("sipkeepalive", true)==false) settings.keepAliveInterval = 0;
				   
				   settings.rtpKeepAliveInterval  = settings.getLong("rtpkeepaliveival", settings.rtpKeepAliveInterval);
				   
				   settings.rtpKeepAliveMultiplier  = settings.getLong("rtpkeepalivemultiplier", settings.rtpKeepAliveMultiplier);
				   
				   settings.keepAliveType  = settings.getInt("keepalivetype", settings.keepAliveType);
				   
				   settings.reconnectOnNoKeepAlive  = settings.getInt("reconnectonnokeepalive", settings.reconnectOnNoKeepAlive);
				   
				   settings.presenceExpire  = settings.getLong("presenceexpiresec", settings.presenceExpire);
				   settings.presenceExpire  = settings.getLong("presenceexpire", settings.presenceExpire);
				   
				   settings.ringTimeout  = settings.getLong("ringtimeot", settings.ringTimeout);
				   settings.ringTimeout  = settings.getLong("ringtimeout", settings.ringTimeout);
				   
				   settings.callTimeout  = settings.getLong("calltimeout", settings.callTimeout);
				   // A call timeout below 1 means no configured limit. The effective value is then
				   // 64800000, i.e. 18 * 3600 * 1000, which is 18 hours when counted in
				   // milliseconds.
				   if (settings.callTimeout<1) settings.effectiveCallTimeout = 64800000L;
				   else
					   settings.effectiveCallTimeout = settings.callTimeout;
				   
				   // When set, this overrides the idle timeout derived from timer2 above.
				   settings.idleTimeout  = settings.getLong("idletimeut", settings.idleTimeout);
				   
				   // Four aliases; the last present wins, so incomingcallpopup beats
				   // hasincomingcallpopup, hasincomingcall and hasincomigcall.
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

				   // JOptionPane blocks until the dialog is closed, so loading pauses here. This
				   // code does not clear the key, so the message shows on every load while it is
				   // set.
				   String messagedlg = settings.getStr("messagedlg", "");
				   if (messagedlg.length()>0) {
					   
					    JOptionPane.showConfirmDialog((Component)null, messagedlg ,"Quarivia -Message", JOptionPane.DEFAULT_OPTION);
						   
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
				  // A vadstat of 1 becomes 2 when the network delay is above 1500.
				  if (settings.vadStat == 1 && settings.getNetworkDelay()>1500) settings.vadStat = 2;
				  
				  // Stats above 1 raise vad to 4 unless vad is already 1 or at least 4. The
				  // "alwaysvad" and "vad" keys read next override this.
				  if ((settings.vadStat>1) && (settings.vad<4) && (settings.vad!=1)) settings.vad = 4;
				  
				  settings.vad=settings.getInt("alwaysvad",settings.vad);
				  settings.vad=settings.getInt("vad",settings.vad);
				  settings.forceVad=settings.getInt("forcevad",settings.forceVad);
				  
				  settings.vadByLine=settings.getInt("vadbyline",settings.vadByLine);
				   
				  settings.proximitySensor=settings.getInt("proximitysensor",settings.proximitySensor);
				  settings.plc=settings.getBool("plc",settings.plc);
				  settings.aec=settings.getInt("aec",settings.aec);
				  {
					  // aec2 defaults to 1. Below 1 disables fast AEC, 2 sets aecFast 2, and 3 or
					  // more also sets aecVolume 2. Exactly 1 sets aecFast 2 only when aec is
					  // above 2.
					  int aec2 = settings.getInt("aec2",1);
		
					  if (aec2 < 1)  settings.aecFast = 0; 
					  else if (aec2>1) 
					  {
						  settings.aecFast = 2;
						  if (aec2>2)  settings.aecVolume = 2;
						  
					  } else if (settings.aec>2) settings.aecFast = 2;
					 	
					 	// Fast mode 1 with AEC on but no AEC support moves to 2.
					 	if ((settings.aecFast==1) && (settings.aec>0) && (settings.hasAecSupport() == false))
					 			settings.aecFast = 2;
		  
					  // These explicit keys override every derived AEC value above.
					  settings.aecFast=settings.getInt("aec_fast",settings.aecFast);
					  settings.aecVolume=settings.getInt("aec_volume",settings.aecVolume);
					  settings.aecVolumeChange=settings.getInt("aecvolumechange",settings.aecVolumeChange);
				  	
				  	// Fast mode 1 is reset to 0 when aec is below 1, after the explicit keys are
				  	// applied.
				  	if ((settings.aec<1) && (settings.aecFast == 1))  settings.aecFast = 0;	
					  
				  }
				  settings.denoise=settings.getInt("denoise",settings.denoise);
				  settings.silenceSuppress=settings.getInt("silencesupress",settings.silenceSuppress);
				  
				  // -1 means automatic: on only for slow networks without calls
				  if (settings.silenceSuppress == -1) {
					  settings.silenceSuppress = 0;
					  // This uses silenceSuppressForce as it was before "silencesupressforce" is
					  // read below. It applies only with no active call and a network delay above
					  // 1000.
					  if (settings.getNetworkDelay() > 1000 && settings.getCallCount() < 1 && settings.silenceSuppressForce != 0) {
						  frame.PutToDebugLog(5, "EVENT, auto enable silence supress on slow network");
						  settings.silenceSuppress = 1;
					  }
				  }
					  
				  settings.silenceSuppressForce=settings.getInt("silencesupressforce",settings.silenceSuppressForce); 
				  
				  // Force 0 or 1 overrides both the configured and the automatic value; any other
				  // force value leaves it.
				  if (settings.silenceSuppressForce ==0) 	settings.silenceSuppress = 0;
				  else if (settings.silenceSuppressForce ==1) settings.silenceSuppress = 1;
					  
				  // Only raises the level: a delay above 2000 makes it at least 3.
				  if ((PhoneCore.slowNetworkLevel<3) && (settings.getNetworkDelay() >2000)) PhoneCore.slowNetworkLevel =3;
				  
				  settings.agc=settings.getInt("agc",settings.agc);
				  settings.denoise=settings.getInt("denoise",settings.denoise);
					  
				  settings.silenceSuppressFast=settings.getInt("silencesupress_fast",settings.silenceSuppress);

				  settings.agc=settings.getInt("agc",settings.agc);
				  settings.agcFast=settings.getInt("agc_fast",settings.agcFast);
				  
				  // Without AEC support and with aec below 3, AEC, denoise, silence suppression
				  // and AGC are all set to 0. An aec of 3 or more is kept even then.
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
					String ahs = settings.getStr("displayvolumecontrols","");
					// "false" hides the volume controls. "true" enables them only while hasvolume
					// is below 1, keeping a higher mode.
					if ((ahs.equalsIgnoreCase("false")))
						settings.hasVolume = 0;
					else if ((ahs.equalsIgnoreCase("true")) && (settings.hasVolume<1))
						settings.hasVolume = 1;
					
					// -2 marks the key as absent, for this key and textmessaging below.
					int haschat = settings.getInt("haschat",-2);
					
					int textmsg = settings.getInt("textmessaging",-2);
					
					// "textmessaging" wins over the older "haschat" setting
					if (textmsg>=-1) PhoneCore.textMessaging = textmsg;
					else
						if (haschat>=0)
							switch (haschat)
							{
							// haschat maps 0 to 0, 1 to 3, 2 to 5, 3 to 6 and 4 to -1. Any other
							// value leaves textMessaging as it is.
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
					// Negative means automatic: a desktop GUI shows chat; no GUI, iOS or Android
					// hide it. Other platforms stay negative.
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
					
				      // initEncryptionSeries runs only for a series above 1.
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
					
					// autoCfgSave 0 hides jCheckBox1; other values never show it again.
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
						
						// The legacy autoaccept maps true to 3 and false to 1.
						if (settings.getBool("autoaccept", false))
							settings.enableAutoAccept = 3;
						else
							settings.enableAutoAccept = 1;
						
					}
					
					settings.autoAcceptDelay = settings.getInt("autoacceptdelay",settings.autoAcceptDelay);
					
					// Header names are lowercased with PhoneCore.locale, and autoacceptheader wins
					// over autoacceptsipheader.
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
					
					int rejonvoip = 3;
					// rejectOnBusy changes here only when "rejectonvoipbusy" is present. 3 means
					// automatic: a network delay below 770 gives 0, otherwise 1. Only 0 makes
					// rejectOnBusy true. The "rejectonbusy" key read below overrides all of this.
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
					
					// -1 (key absent) changes nothing, and neither does any value above 5. 0: no
					// forwarding, auto answer off, accept mode 1. 1: no forwarding, auto answer
					// on, accept mode 3. 2: forward always, taking the first non-empty of always,
					// busy, target and no-answer, and clearing the target. 3: forward to the
					// target, taking target, then always, then busy, and clearing always. 4 and 5:
					// no forwarding, autoIgnore 1 or 2.
					int aanf = settings.getInt("autoanswer_forward", -1);
				
					if (aanf>=0) {

						if (aanf==0) {
							
							settings.callForwardAlways  = "";
							settings.callForwardTarget = "";
							settings.callForwardOnNoAnswer = "";
							settings.autoIgnore = 0;
							settings.autoAnswer = false;
							settings.enableAutoAccept = 1;
							
						} else if (aanf==1) {
							
							settings.callForwardAlways  = "";
							settings.callForwardTarget  = "";
							settings.callForwardOnNoAnswer = "";
							settings.autoIgnore = 0;
							settings.autoAnswer = true;	
							settings.enableAutoAccept = 3;

						} else if (aanf==2) {
							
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
							
							if (settings.callForwardTarget.length()<1)
								settings.callForwardTarget = settings.callForwardAlways;
							
							if (settings.callForwardTarget.length()<1)
								settings.callForwardTarget = settings.callForwardOnBusy;
							
							settings.callForwardAlways = "";
							settings.autoIgnore = 0;
							settings.autoAnswer = false;
							settings.enableAutoAccept = 0;
							
						} else if (aanf==4) {
							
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
					// Counts down by one per load and saves the new value, e.g. 3 becomes 2. At 0
					// it stays and nothing is written.
					if (PhoneCore.xdidChange>0) {
						PhoneCore.xdidChange--;
						settings.saveInt("xdidchange",PhoneCore.xdidChange);
					}
					
					settings.recAudioBuffers = settings.getInt("recaudiobuffers",settings.recAudioBuffers);
					
					settings.recAudioMode = settings.getInt("recaudiomode",settings.recAudioMode);
					
					settings.polling = settings.getInt("polling",settings.polling);
					settings.polling = settings.getInt("jsscriptpoll",settings.polling);
					settings.polling = settings.getInt("notificationevents",settings.polling);
					// The snapshot is taken after the three aliases, with notificationevents
					// taking precedence.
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
					
					// -2 means the key is absent and keeps callReceiver. -1 sets -1, and 1 sets 2.
					// 0 keeps an existing 0 and turns any other value into 1. Other values change
					// nothing.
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
					
					settings.infoContentType = settings.getStr("infocontenttype", settings.infoContentType);
					settings.infoContentType = settings.getStr("contenttype", settings.infoContentType);
					settings.infoContentType = settings.getStr("customcontenttype", settings.infoContentType);
					
					settings.sendEarlyDtmf = settings.getInt("sendearlydtmf",settings.sendEarlyDtmf);
					
					settings.pcmaEncMode = settings.getInt("pcmaencmode",settings.pcmaEncMode);
					settings.mediaTimeout = settings.getLong("mediatimeout",settings.mediaTimeout);
					// With no media timeout, mediatimeoutnotify falls back to 0 instead of its
					// current value.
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
					
					PhoneCore.offlineChat = settings.getInt("offlinechat",PhoneCore.offlineChat);
					
					// The one key "offlinechat" feeds both the numeric flag above and this text.
					PhoneCore.offlineChatText = settings.getStr("offlinechat",PhoneCore.offlineChatText).trim();
					
					PhoneCore.chatAcceptAsOk = settings.getInt("chatacceptasok",PhoneCore.chatAcceptAsOk);
					
					PhoneCore.base64Chat = settings.getInt("base64chat",PhoneCore.base64Chat);
					
					settings.useNativeAudioTurnedOffAt = settings.getInt("usenativeaudioturnedoffat",settings.useNativeAudioTurnedOffAt);   
					
					settings.sendEarlyAck = settings.getInt("sendearlyack",settings.sendEarlyAck);  
					
					String sendearlymedia = settings.getStr("sendearlymedia","");
					
					// "true" gives 5 and "false" gives 2. In those two cases "earlymedia" is not
					// read.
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
								// For example 0 stays 0, 1 becomes 4 and 2 becomes 5. A negative
								// result leaves the current setting, and "earlymedia", which is
								// not shifted, is read either way.
								if (sendearlymedia2 > 0)  sendearlymedia2 +=3;
								settings.sendEarlyMedia = sendearlymedia2;
							}
							
							settings.sendEarlyMedia = settings.getInt("earlymedia",settings.sendEarlyMedia);  
							
						}
					
			}  catch (Throwable t) { settings.initFailState = 3; settings.logError(3, "init 0"  , t); }

}
	
}
