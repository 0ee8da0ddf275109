package quarivia;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.Timer;

/**
 * Applies the values held by PhoneCore to the controls of the frame and then starts its main
 * timer.
 */
public class ConfigLoader {
    quarivia_2 frame = null;
    PhoneCore settings = null;

    /**
     * Fills the login and destination fields, sets which controls are shown, loads the volumes,
     * starts the main timer and marks init as finished. Failures are swallowed step by step, so
     * init always runs to the end.
     */
    private void initControls() {
        // Each step has its own try block so that a failure in one does not skip the steps after
        // it.
        try {
            PhoneCore.appUrl = settings.getSetting("wphoneappurl", PhoneCore.appUrl);
            settings.realm = settings.getSetting("realm", settings.realm);
            settings.privacy = settings.getSetting("privacy", settings.privacy);
            settings.referredIdentity = settings.getSetting("p_referred_identity", settings.referredIdentity);
            settings.assertedIdentity = settings.getSetting("p_asserted_identity", settings.assertedIdentity);
            settings.remotePartyId = settings.getSetting("remote_party_id", settings.remotePartyId);
            settings.md5Auth = settings.readSetting("md5");
            // The literal MD5AUTH is handled as if no md5 value was given.
            if (settings.md5Auth.equalsIgnoreCase("MD5AUTH")) {
                settings.md5Auth = "";
            }

            settings.quariviaToJs = settings.getSetting("webphonetojs", "webphonetojs");
            // With an md5 value present the password field is cleared rather than filled from
            // settings.
            if ((settings.md5Auth.length() > 0)) {
                frame.SetFieldPwd("");
            } else {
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
                // The placeholder check above compares the value before it is decoded.
                if (settings.pwdEncodingMode > 0) {
                    sPwd = settings.decodePassword(false, sPwd);
                }
                // An empty result leaves whatever password the field already holds.
                if ((sPwd != null) && (sPwd.length() >= 1)) {
                    frame.SetFieldPwd(sPwd);
                } else {
                    sPwd = frame.GetFieldPwd();
                    frame.SetFieldPwd(sPwd);
                }
            }

        } catch (Throwable tr) {
        }
        ;
        try {
            // Mode 1 has to be resolved to 2 or 3 here, because the visibility block further down
            // handles only 0, 3 and everything else.
            if (settings.volumeControlMode == 1) {
                if (settings.advancedMode) {
                    settings.volumeControlMode = 2;
                } else {
                    settings.volumeControlMode = 3;
                }
            }
            String sDest = frame.GetFieldCallto();
            // A non-empty defaultCallto replaces the field's current content before the
            // destination keys are read.
            if (settings.defaultCallto.length() > 0) {
                sDest = settings.defaultCallto;

            }
            // Each lookup falls back to the value found so far, so a key read later takes
            // precedence over earlier ones when it is set.
            sDest = settings.getSetting("callto", sDest);
            sDest = settings.getSetting("destination", sDest);
            sDest = settings.getSetting("to", sDest);
            sDest = settings.getSetting("nwn7a3plgt", sDest);
            // This is set for any non-empty destination, including one kept from the field or from
            // defaultCallto.
            if (sDest.length() > 0) {
                frame.hascalltosetting = true;
            }

            frame.SetFieldCallto(sDest, true);
        } catch (Throwable tr) {
        }
        ;
        try {

            if (settings.restrictedMode) {
                frame.button2.setEnabled(false);
                frame.jButton15.setEnabled(false);
                frame.jButton13.setEnabled(false);
            }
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
                frame.jButton20.setVisible(false);
                frame.jButton21.setVisible(false);
                frame.jButton22.setVisible(false);
                frame.jButton24.setVisible(false);
            } else {
                // Each feature level shows one more button in the order 20, 21, 22, 24, so level 2
                // shows 20 and 21 and level 4 or more shows all four.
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
        // This runs after the compact layout step, so it hides the server field even when the
        // layout showed it.
        if (PhoneCore.hideServerField) {
            try {
                frame.label4.setVisible(false);
                frame.field_server.setVisible(false);
            } catch (Throwable t) {
            }

        }
        // This runs after the layout steps, so it hides the login fields in every layout.
        if (settings.hideLoginFields) {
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
            if (settings.volumeControlMode == 0) {
                frame.jSlider1.setVisible(false);
                frame.jSlider2.setVisible(false);
                frame.jLabel2.setVisible(false);
                frame.jLabel3.setVisible(false);
                frame.jSlider3.setVisible(false);
                frame.jSlider4.setVisible(false);
                frame.jButton26.setVisible(false);
                frame.jButton27.setVisible(false);
            } else if (settings.volumeControlMode == 3) {
                frame.jSlider1.setVisible(false);
                frame.jSlider2.setVisible(false);
                frame.jLabel2.setVisible(false);
                frame.jLabel3.setVisible(false);
                if (settings.guiLevel >= 2) {
                    if (PhoneCore.guiEnabled) {
                        try {
                            ClassLoader cl = frame.getClass().getClassLoader();
                            java.net.URL imgURL = cl.getResource("quarivia/speaker.jpg");
                            URL micURL = cl.getResource("quarivia/micro.jpg");
                            ImageIcon sicon = new ImageIcon(imgURL);
                            frame.jButton26.setIcon(sicon);
                            ImageIcon micicon = new ImageIcon(micURL);
                            frame.jButton27.setIcon(micicon);
                        } catch (Throwable t) {
                            // A missing image makes ImageIcon throw, so both buttons are hidden
                            // instead of being shown without icons.
                            settings.logError(4, "phone.icons", t);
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
            // Every value up to 4 except -1 hides both messaging buttons.
            if ((PhoneCore.messagingMode != -1) && (PhoneCore.messagingMode <= 4)) {
                frame.jButton15.setVisible(false);
                frame.jButton13.setVisible(false);
            } else if (PhoneCore.messagingMode == 4 || PhoneCore.messagingMode == 5) {
                frame.jButton13.setText("SMS");
            }
            if (settings.uiLevel < 2) {
                frame.jButton14.setVisible(false);
                frame.button2.setVisible(false);
            }
            if (settings.showLogo && PhoneCore.guiEnabled) {
                try {
                    ClassLoader cl = frame.getClass().getClassLoader();
                    java.net.URL imgURL = cl.getResource("quarivia/logo.jpg");
                    ImageIcon contactsicon = new ImageIcon(imgURL);
                    frame.jButton28.setIcon(contactsicon);
                    frame.jButton28.setVisible(true);
                } catch (Throwable t) {
                    settings.logError(4, "phone.logo", t);
                    frame.jButton28.setVisible(false);
                }
            } else {
                frame.jButton28.setVisible(false);
            }
        } catch (Throwable t) {
        }
        ;

        try {
            // Each slider's current value is passed as the fallback for loadVolume.
            frame.jSlider1.setValue(settings.loadVolume(true, frame.jSlider1.getValue()));
            frame.jSlider2.setValue(settings.loadVolume(false, frame.jSlider2.getValue()));
            frame.jSlider3.setValue(settings.loadVolume(true, frame.jSlider3.getValue()));
            frame.jSlider4.setValue(settings.loadVolume(false, frame.jSlider4.getValue()));
        } catch (Throwable t) {
            settings.logError(2, "phone.setvol", t);
        }
        ;
        if (!PhoneCore.chatEnabled) {
            frame.jTextArea1.setVisible(false);
            frame.button5.setVisible(false);
            frame.button3.setVisible(false);
            frame.button4.setVisible(false);
            frame.jTextArea1.setVisible(false);
            frame.jScrollPane1.setVisible(false);

        }
        try {

            // The fixed server replaces the field unless overriding is allowed and the field
            // already holds a value.
            if ((PhoneCore.fixedServer.length() > 0)
                && ((!settings.allowServerOverride) || (frame.GetFieldServer().length() < 1))) {
                frame.SetFieldServer(PhoneCore.fixedServer, true, 4);
                frame.field_server.setEnabled(false);
            };
            // These fixed values are applied after the settings read earlier, so they win and
            // their fields are locked.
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
            // This runs after the fixed-server step, so a default fills the field only if it is
            // still empty.
            if ((PhoneCore.defaultServer.length() > 0)
                && (frame.GetFieldServer().length() < 1)) {
                frame.SetFieldServer(PhoneCore.defaultServer, true, 5);
            };
        } catch (Throwable t) {
        }
        ;

        if (frame.logframe != null) {
            if (PhoneCore.logWindowLevel > 1) {
                // A level above 2 always opens the log window, while level 2 opens it only with
                // log and trace levels above 2 and none of the hidden, silent, background, service
                // or embedded modes.
                if((PhoneCore.logWindowLevel > 2) ||
                    ((settings.logLevel > 2) && (settings.traceLevel > 2) && !PhoneCore.isHiddenMode && !PhoneCore.isSilentMode && !PhoneCore.isBackgroundMode && !PhoneCore.isServiceMode && !PhoneCore.isEmbeddedMode)) {
                    try {
                        frame.logframe.setVisible(true);
                    } catch (Throwable t) {
                    }
                }

            }

        }
        // start the main timer
        try {
            // runtimerdone stays at 1 if anything below throws, and it reaches 2 only once the
            // timer has started.
            frame.runtimerdone = 1;
            if (!frame.wpthreadrunning) {
                frame.QuariviaTick();
            }

            int xn = settings.timerInterval;

            // With no configured interval the timer ticks every 40 ms (25 per second) when
            // tickMode is 0 and a media engine exists, otherwise every 100 ms (10 per second).
            if (xn < 1) {
                if ((settings.tickMode == 0) && (settings.mediaEngine != null)) {
                    xn = 40;
                } else {
                    xn = 100;
                }
            }
            settings.timerSpeed = xn;
            frame.maintimer = new Timer(xn, new TickListener(frame));
            frame.maintimer.start();
            frame.runtimerdone = 2;
            if (PhoneCore.guiEnabled) {
                frame.TranslateGUI();
            }
        } catch (Throwable t) {
        }
        ;

        try {
            new Provisioner(settings, 46);
        } catch (Throwable tr) {
        };
        try {
            frame.PutToDebugLog(3,"EVENT,"+PhoneCore.productName+" init finished2");
            // A status from 2 to 4 is kept, and anything else is reset to 2.
            if ((frame.modulestatus < 2) || (frame.modulestatus >= 5)){
                frame.modulestatus = 2;
            }
        } catch (Throwable tr) {
            settings.logError(2, "phone.autoactions", tr);
        }
    }
}
