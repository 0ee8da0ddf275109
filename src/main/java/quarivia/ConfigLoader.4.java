package quarivia;
import javax.swing.JOptionPane;

public class ConfigLoader {
    PhoneFrame frame = null;
    PhoneCore settings = null;
    /**
     * Copies configuration values onto settings and the PhoneCore statics in stages. Each stage is
     * its own try block that swallows any Throwable, so a failure skips only the rest of that
     * stage and later stages still run. frame and settings must be assigned first, because a null
     * in either silently skips every stage that touches it.
     */
    private void applyConfiguration() {
        try {
          frame.PutToDebugLog(5, "EVENT, "+settings.instanceTag+" trigger txr");
          // Result 1 shows an error dialog, 2 a success dialog, and any other value none. The
          // dialogs are modal and block this thread until dismissed.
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
          // Uses currTunneledCall as it was before this call, since the config value is only read
          // further down. The result is only the default for "cfgusetunneling": 0 when tunneling
          // is on, the count exceeds 102 and canUseTunneling is false; otherwise values of 2 or
          // more are clamped to 2.
          int tunnelingCfg = PhoneCore.useTunneling;
          if(PhoneCore.useTunneling!=0 && settings.currTunneledCall>102 && !PhoneCore.canUseTunneling()) {
             tunnelingCfg = 0;
          } else if(PhoneCore.useTunneling>=2) {
             tunnelingCfg = 2;
          }
          // Mode 1 takes the first non-empty value of four alias keys, and modes 0 and 2 force
          // encryption off or on. Any other mode leaves useEncryption unchanged. The current value
          // is passed as the parse fallback.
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
                 PhoneCore.useEncryption = settings.parseBoolean(cfgvalue.toLowerCase(PhoneCore.locale).trim(), PhoneCore.useEncryption);
          } else if(settings.encryptionMode==0) {
             PhoneCore.useEncryption = false;
          } else if(settings.encryptionMode==2) {
             PhoneCore.useEncryption = true;
          }
          // With encryption on and no tunnel server, a fallback value below 5 is reset to 0;
          // values of 5 and above are kept.
          if(PhoneCore.useEncryption && PhoneCore.tunnelServer.length()<1 && PhoneCore.unencryptedFallback<5) {
             PhoneCore.unencryptedFallback=0;
          }
          // Read after the tunneling default above has used the old value. Moving it earlier
          // changes which value the >102 check sees.
          settings.currTunneledCall  = settings.getConfigInt("currtunneledcall", settings.currTunneledCall);
          PhoneCore.useTunneling = settings.getConfigInt("cfgusetunneling", tunnelingCfg);
          PhoneCore.allowSwitchToTunnel = settings.getConfigInt("allowswitchtotunnel", PhoneCore.allowSwitchToTunnel);
          // Read after cfgusetunneling, so "usetunneling" overrides it when both are set.
          PhoneCore.useTunneling = settings.getConfigInt("usetunneling", PhoneCore.useTunneling);
          // Only mode 1 can be switched off here, and mode 2 stays. Tunneling is kept for
          // connection type 21 with encryption and a TLS tunnel URL. Otherwise it is dropped when
          // there is no tunnel server and either the server field is empty or both user name
          // fields are empty.
          if(PhoneCore.useTunneling==1) {
             if(PhoneCore.connectionType==21 && PhoneCore.useEncryption && settings.tlsTunnelUrl.length()>0) {
                   // keep tunneling
             } else
             if(PhoneCore.tunnelServer.length()<1 && (frame.GetFieldServer().length()<1 || (frame.GetFieldAuthusername().length()<1 && frame.GetFieldUsername().length()<1))) {
                frame.PutToDebugLog(5, "EVENT,disable tunneling 1");
                PhoneCore.useTunneling = 0;
             }
          }
        } catch (Throwable ex3) {        }
        try {
          // A server field containing proxyServerMarker sets wsProxyMode to 2, raises transports
          // below 3 to 7, and raises featureLevel to at least 40, which the SIPREC check below
          // depends on. Without the marker, a transport of 7 reverts to defaultServerTransport
          // unless that value is negative.
          if(frame.GetFieldServer().indexOf(settings.proxyServerMarker)>=0) {              
              if(PhoneCore.serverTransport < 3) { PhoneCore.serverTransport = 7; }
              PhoneCore.wsProxyMode = 2; 
              if(PhoneCore.featureLevel<40) {
                 PhoneCore.featureLevel = 40;
              }
              if(settings.logLevel>=5) { settings.putToLog(5, "EVENT,set iswsptrt3 to "+PhoneCore.formatValue(PhoneCore.serverTransport)); }
          } else {
              if(PhoneCore.serverTransport==7 && PhoneCore.defaultServerTransport>=0) {
                  PhoneCore.serverTransport = PhoneCore.defaultServerTransport;
                  if(settings.logLevel>=5) { settings.putToLog(5, "EVENT,set iswsptrt4 to "+PhoneCore.formatValue(PhoneCore.serverTransport)); }
              }
          }
          // Transport modes 3, 4 and 5 force encryptionMode to 2 and clear both fallback values.
          // useEncryption was already derived from encryptionMode above, so this change takes
          // effect only where encryptionMode is read later, not in this call.
          if(settings.getTransportMode()==3 || settings.getTransportMode()==4 || settings.getTransportMode()==5) {
             settings.encryptionMode = 2;
             PhoneCore.unencryptedFallback = 0;
             settings.unencryptedMode = 0;
          } else {
             if(PhoneCore.useEncryption && PhoneCore.tunnelServer.length()<1) {
                settings.unencryptedMode = 0;
                PhoneCore.unencryptedFallback = 0;
             }
          }
          // Where two keys feed one field, the one read later wins when both are set. Here the
          // cfg-prefixed keys override the plain ones.
          settings.networkSpeed = settings.getConfigInt("networkspeed", settings.networkSpeed);
          settings.networkSpeed = settings.getConfigInt("cfgnetworkspeed", settings.networkSpeed);
          settings.cpuSpeed  = settings.getConfigInt("cpuspeed", settings.cpuSpeed);
          settings.cpuSpeed  = settings.getConfigInt("cfgcpuspeed", settings.cpuSpeed);
          settings.setQos = settings.getConfigInt("setqos", settings.setQos);
        } catch (Throwable ex4) {        }
      try {          
          settings.sipUui = settings.getConfigString("sip_uui", settings.sipUui);
          settings.keepOldCustomValues = settings.getConfigInt("keepoldcustomvalues", settings.keepOldCustomValues);          
          settings.lineSeparator = settings.getConfigString("lineseparator", settings.lineSeparator);
          // The config value takes priority. Only when it is empty is the system property
          // (standalone) or the frame parameter used. Both fallbacks yield "null" when absent, and
          // a literal "null" in any case counts as unset. The two SDP blocks below follow the same
          // pattern.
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
          // rtpExtraHeader is replaced only by a non-empty value, so an absent key keeps the
          // current one.
          String ch = settings.getConfigValue("rtpextraheader");
          if(ch.length()>0) {
             settings.rtpExtraHeader = settings.parseRtpExtraHeader(ch);
          }
          settings.rtpExtraHeaderProfile = settings.getConfigInt("rtpextraheader_profile", settings.rtpExtraHeaderProfile);
          settings.rtpExtraHeaderNotify = settings.getConfigInt("rtpextraheadernotify", settings.rtpExtraHeaderNotify);
          settings.apiKey = settings.getConfigString("apikey", settings.apiKey).trim();
          settings.serverApiKey = settings.getConfigString("serverapikey", settings.serverApiKey).trim();
          settings.serverApiUrl = settings.getConfigString("serverapiurl", settings.serverApiUrl).trim();
          settings.archive = settings.getConfigString("archive", settings.archive).trim();
          // Three alias keys: apiv2md5salt wins over serverapisalt, which wins over serversalt.
          PhoneCore.serverSalt = settings.getConfigString("serversalt", PhoneCore.serverSalt);
          PhoneCore.serverSalt = settings.getConfigString("serverapisalt", PhoneCore.serverSalt);
          PhoneCore.serverSalt = settings.getConfigString("apiv2md5salt", PhoneCore.serverSalt);
          // Unlike most fields, this one defaults to empty rather than to its current value, so an
          // absent key clears it. The same holds for continouscallto, stunserver and stunserver2
          // below.
          PhoneCore.httpServerAddress  = settings.getConfigString("httpserveraddress", "").trim();
          settings.bargeInHeader = settings.getConfigString("bargeinheader", settings.bargeInHeader).trim();
          //siprec
          settings.siprecSrc = settings.getConfigInt("siprec_src", settings.siprecSrc);
          settings.siprecSrsUri = settings.getConfigString("siprec_srs_uri", settings.siprecSrsUri);
          settings.siprecSrcStart = settings.getConfigInt("siprec_src_start", settings.siprecSrcStart);
          settings.siprecSrs = settings.getConfigInt("siprec_srs", settings.siprecSrs);
          settings.siprecSrsHide = settings.getConfigInt("siprec_srs_hide", settings.siprecSrsHide);
          // SIPREC values above 1 need featureLevel 50, or 40 with featureExtra at least 1.
          // Otherwise they are clamped to 1 and a warning is logged. Values 0 and 1 always pass.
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
            // mediatos overrides udptos when both are set.
            settings.mediaTos = settings.getConfigInt("udptos", settings.mediaTos);
            settings.mediaTos = settings.getConfigInt("mediatos", settings.mediaTos);
            settings.sigTos = settings.getConfigInt("sigtos", settings.sigTos);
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
            settings.skipAudioDevFail = settings.getConfigOption("skipaudiodevfail", settings.skipAudioDevFail);
            settings.remoteTcpTunnelingRport = settings.getConfigInt("remotetcptunnelingrport", settings.remoteTcpTunnelingRport);
            PhoneCore.fileTransferUrl = settings.getConfigString("filetransferurl", PhoneCore.fileTransferUrl);
            PhoneCore.fileTransferWeb = settings.getConfigString("filetransfer_web", PhoneCore.fileTransferWeb);
            // If only one of the two file transfer settings is set, it is copied to the other. The
            // copy happens before the trailing slash is added, so a copied fileTransferUrl stays
            // without it.
            if(PhoneCore.fileTransferUrl.length()>0 && PhoneCore.fileTransferWeb.length()<1) {
                PhoneCore.fileTransferWeb = PhoneCore.fileTransferUrl;
            } else
            if(PhoneCore.fileTransferWeb.length()>0 && PhoneCore.fileTransferUrl.length()<1) {
                PhoneCore.fileTransferUrl = PhoneCore.fileTransferWeb;
            }
            // Ensures a trailing separator, e.g. "files" becomes "files/". A value already ending
            // in / or \ is left alone, and the length check keeps charAt in range.
            if(PhoneCore.fileTransferWeb.length()>0) {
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
            int trycache=0;
            // trycache counts consecutive indices with no usable URL and resets on each accepted
            // entry, so a gap of five ends the scan. Example, with no cached entry: entries exist
            // only at 0 and 6; indices 1 to 5 push trycache to 5, which exceeds 4, so index 6 is
            // never read.
            int trycachemax=4;
            int cacheused=0;
            String last = "";
            // The scan starts at -1 so the unnumbered keys ("externapi_url" and so on) are read
            // first, then "externapi0_url" up to "externapi99_url"; createExternApi receives -1
            // for the unnumbered entry.
            for(int i=-1;i<100;i++) {
                String k = "";
                if(i>=0) {
                    k = PhoneCore.toStr(i);
                }
                 String u = settings.getConfigString("externapi"+k+"_url", "");
                 String d = settings.getConfigString("externapi"+k+"_data", "");
                 String a = settings.getConfigString("externapi"+k+"_event", "");
                 String s = settings.getConfigString("externapi"+k+"_filter", "");
                 // -9 is the value used when the key is absent, and it takes part in the duplicate
                 // comparison below.
                 int line = settings.getConfigInt("externapi"+k+"_line", -9);
                 int dir = settings.getConfigInt("externapi"+k+"_dir", -9);
                 // A literal "null", in any case, counts as empty.
                 if(u.equalsIgnoreCase("null")) { u = ""; }
                 if(d.equalsIgnoreCase("null")) { d = ""; }
                 if(a.equalsIgnoreCase("null")) { a = ""; }
                 if(s.equalsIgnoreCase("null")) { s = ""; }
                 String cmp = u+"_"+d+"_"+a+"_"+s+"_"+PhoneCore.toStr(line)+"_"+PhoneCore.toStr(dir);
                 // An entry equal to the last accepted one, compared case-insensitively over all
                 // six fields, is treated as missing, so it counts toward the gap limit or takes
                 // the cached entry.
                 if(cmp.equalsIgnoreCase(last)) {
                    u = ""; //dup event double fix
                 }
                 // Only the first index without a URL, whether absent or dropped as a duplicate,
                 // takes the cached extern API entry; cacheused keeps it from being inserted
                 // twice. Taking it also resets the gap counter.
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
                   trycache=0;
                   last = cmp;
                   PhoneCore.ExternApiEntry extapi = settings.createExternApi(i);
                   extapi.url = u;
                   extapi.data = d;
                   extapi.event = a;
                   extapi.filter = s;
                   int entryline = line;
                   extapi.direction = dir;
                 } else {
                    // stop after more than trycachemax missing entries in a row
                    if(++trycache>trycachemax) {
                       break;
                    }
                 }
            }
            // has_video accepts only "true" or "false" in any case; other values keep the current
            // setting. The video fields load when video is enabled or when ProcessCfgvideo(-1)
            // returns more than 2.
            if(PhoneCore.isVideoSupported()) {
                 String hv = settings.getConfigString("has_video", "");
                 if(hv.equalsIgnoreCase("true")) {
                    PhoneCore.setVideoEnabled(true);
                 } else if(hv.equalsIgnoreCase("false")) {
                    PhoneCore.setVideoEnabled(false);
                 }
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
                    // Payload alias pairs don't share one precedence rule. h264_payload,
                    // h263_payload and mpeg4_payload override their video_ forms, while
                    // video_h265_payload, video_vp8_payload and video_vp9_payload override their
                    // plain forms.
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
                    // video_fwidth and video_fheight override video_width and video_height.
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
                     // On platform 1, an fps of 3 or more, or any non-empty video level, forces
                     // sprop and videoFfConfig to "d" and discards the values just read. These
                     // checks must therefore stay after those reads.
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
                     // video_device overrides video_webcamname, and only a non-empty name goes
                     // through resolveVideoDevice.
                     settings.videoDevice = settings.getConfigString("video_webcamname", settings.videoDevice);
                     settings.videoDevice = settings.getConfigString("video_device", settings.videoDevice);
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
        // Runs even if the video stage failed. Without video support, video is always disabled,
        // which also hides jButton30 and jButton31.
        try {
           if(!PhoneCore.isVideoSupported()) {
              PhoneCore.setVideoEnabled(false);
           }
           if(PhoneCore.isVideoEnabled()) {
              frame.jButton30.setEnabled(true); frame.jButton30.setVisible(true);
              frame.jButton31.setEnabled(true); frame.jButton31.setVisible(true);
              // With video on, videoSendSdp is at least 1. If neither auto-accept nor auto-send is
              // set, they default to 5 and 1.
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
}
