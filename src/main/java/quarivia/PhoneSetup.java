package quarivia;

import java.awt.Color;
import javax.swing.UIManager;

/**
 * Applies the loaded configuration to the shared PhoneCore state, the settings object and the
 * frame. Both fields start out null and must be assigned before applySettings runs.
 */
public class PhoneSetup {
    quarivia_2 frame = null;
    PhoneCore settings = null;

        /**
         * Runs in a fixed order: codecs, then audio processing, then codec gating, then the look
         * of the GUI. The audio block must finish before the gating block, because the gating
         * block can switch AEC, denoise and AGC off again. Each block has its own catch, so a
         * failure in one does not stop the later ones. The first two catches are silent. The
         * reload and hasGui steps are not inside any try.
         */
        private void applySettings() {
            try {
                // The stored value is the default, so a missing key keeps the current codec. The
                // frame is only updated when the result is non-empty.
                PhoneCore.codec = settings.getSetting("codec", PhoneCore.codec);
                if (PhoneCore.codec.length() > 0) {
                    frame.SetCodec(PhoneCore.codec);
                }
                PhoneCore.prefCodec = settings.getSetting("prefcodec", PhoneCore.prefCodec);
                if (PhoneCore.prefCodec.length() > 0) {
                    frame.SetPrefCodec(PhoneCore.prefCodec);
                }
                PhoneCore.videoCodec = settings.getSetting("vcodec", PhoneCore.videoCodec);
                // Both keys are read into the same field, and "video_codec" is read second. When
                // both are set, "video_codec" wins.
                PhoneCore.videoCodec = settings.getSetting("video_codec", PhoneCore.videoCodec);
                if (PhoneCore.videoCodec.length() > 0) {
                    frame.SetVCodec(PhoneCore.videoCodec);
                }
                PhoneCore.prefVideoCodec = settings.getSetting("prefvcodec", PhoneCore.prefVideoCodec);
                // Same order rule as the video codec: "video_prefcodec" wins over "prefvcodec".
                PhoneCore.prefVideoCodec = settings.getSetting("video_prefcodec", PhoneCore.prefVideoCodec);
                if (PhoneCore.prefVideoCodec.length() > 0) {
                    frame.SetPrefVCodec(PhoneCore.prefVideoCodec);
                }
                // A codecState of 0 becomes 2 once the codec keys have been read. Any other state
                // is kept.
                if (settings.codecState == 0) {
                    settings.codecState = 2;
                }
            } catch (Throwable t) {}
            
            try {
                // The default of -1 means "key absent". plc is only changed when plc_orig is 0 or
                // more: 0 turns it off, and 1 or higher turns it on.
                settings.plcOrig = settings.getIntSetting("plc_orig", -1);
                if (settings.plcOrig >= 0) {
                    if (settings.plcOrig < 1) {
                        settings.plc = false;
                    } else {
                        settings.plc = true;
                    }
                }
                // Copied after the plc_orig override, so the effective flag always matches the
                // final plc.
                settings.plcEffective = settings.plc;
                // A missing key keeps the value already in the field, for this line and the next
                // two.
                settings.denoiseOrig = settings.getIntSetting("denoise_orig", settings.denoiseOrig);
                settings.agcOrig = settings.getIntSetting("agc_orig", settings.agcOrig);
                settings.doAecCalculated = settings.getIntSetting("doaeccalculated", settings.doAecCalculated);
                settings.aecType = settings.readSetting("aec_orig");
                
                // "aectype" overrides "aec_orig" when present. Otherwise the value from "aec_orig"
                // is kept.
                settings.aecType = settings.getSetting("aectype", settings.aecType);
                settings.hardwareMedia = settings.getIntSetting("hardwaremedia", settings.hardwareMedia);
                
                // An empty AEC setting skips the whole AEC recompute, and the aec fields keep
                // their earlier values. The list is wrapped in commas so every entry, including
                // the first and last, can be matched as ",x,". For example, "1,fast" becomes
                // ",1,fast," and matches both ",1," and ",fast,". Entries must match exactly, so
                // spaces next to a comma prevent a match.
                if (settings.aecType.length() > 0) {
                    // comma separated list of aec modes, by number or by name
                    String inv = "," + settings.aecType + ",";

                    // This logs the aec value from before the recompute below.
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
                    // A list in which no entry is recognised is treated as "auto".
                    if (!found_auto && !found_none && !found_software && !found_hardware && !found_fast && !found_volume) {
                        found_auto = true;
                    }
                    
                    // "auto" takes precedence over every other entry. For example, "auto,software"
                    // behaves like "auto".
                    if (found_auto) {
                        found_none = false;
                        found_software = false;
                        found_hardware = false;
                        found_fast = false;
                        found_volume = false;
                    }
                    // "none" only takes effect when it is the only recognised entry. For example,
                    // "none,volume" behaves like "volume".
                    if (found_none) {
                        
                        if (found_auto || found_software || found_hardware || found_fast || found_volume) {
                            found_none = false;
                        }
                    }
               
                    // Both values are reset first. A list holding only hardware, fast or volume
                    // therefore leaves aecOrig at 0, which switches software AEC off below.
                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 1");
                    settings.aec = 0;
                    settings.aecOrig = 0;
                    
                    // Maps the modes to aecOrig: none gives 0, software gives 2 (forced on), and
                    // auto gives 1 (decide below).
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
                    
                    // "fast" takes precedence over "hardware", so "fast,hardware" only sets
                    // aecFast. These fields are not reset beforehand, so values that are not
                    // assigned here keep their earlier contents.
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
                    
                    
                    // An aecOrig of 0 forces aec off and 2 forces it on. With 1 the decision is
                    // made in this order. First, aecScore together with doAecCalculated. Then a
                    // strong score: -18 or lower turns aec on, 18 or higher turns it off. Then
                    // doAecCalculated alone: 1 off, 2 on. Then a weaker score at ±9. Finally the
                    // cpu score.
                    if (settings.aecOrig < 1) {
                        settings.aec = 0;
                        frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 3");
                    } else if (settings.aecOrig > 1) {
                        settings.aec = 1;
                    } else {
                        //settings.aecOrig == 1
                        if (settings.aecScore >= 0 && settings.doAecCalculated == 1) {
                            settings.aec = 0;
                            frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 4");
                        } else if (settings.aecScore <= 0 && settings.doAecCalculated == 2) {
                            settings.aec = 1;
                        } else {
                            // Only reached when the score and doAecCalculated disagree. For
                            // example, a score of -20 with doAecCalculated 1 still turns aec on.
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
                                    // Only reached when doAecCalculated is neither 1 nor 2.
                                    if (settings.aecScore <= -9) {
                                        settings.aec = 1;
                                    } else if (settings.aecScore >= 9) {
                                        settings.aec = 0;
                                        frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 7");
                                    } else {
                                        // The CPU threshold is 1150 when both agcOrig and
                                        // denoiseOrig are 1 or less, and 850 otherwise. For
                                        // example, aecScore 5, doAecCalculated 0, agcOrig 1,
                                        // denoiseOrig 1 and cpuScore 1000 give aec 0.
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
                    
                    // Only in auto mode, a value of 1 in aecFast or aecNative is resolved from the
                    // cpu score into 2 or 0. Other values are left unchanged.
                    if (found_auto) {
                        // The bar is higher while aec is on. For example, cpuScore 900 gives
                        // aecFast 0 when aec is 1, and 2 when aec is 0.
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

                        // Native AEC needs a cpuScore above 550. For example, 550 gives 0 and 551
                        // gives 2.
                        if (settings.aecNative == 1) {
                            if (settings.cpuScore() > 550) {
                                settings.aecNative = 2;
                            } else {
                                settings.aecNative = 0;
                            }
                        }
                    }
                }
                
                // Denoise is recomputed only when the denoise_orig key is present. Otherwise the
                // current denoise values stay.
                if (settings.getSetting("denoise_orig", "").length() > 0) {
                    
                    // A denoiseOrig below 1 turns denoise off. 2 gives level 1, 3 or more gives
                    // level 2, and 1 means decide from the aec result and the cpu score. denoiseHw
                    // is only raised when hardwareMedia is not 1.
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
                        
                        // Depends on the aec value computed above, so this block must stay after
                        // the AEC block. With aec off and agcOrig at 1 or less, the bars are 1600
                        // for level 2 and 1350 for level 1. Otherwise they are 1450 and 1250. For
                        // example, cpuScore 1400 gives 0 in the first case and 1 in the second.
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
                // Same pattern as denoise: AGC is recomputed only when the agc_orig key is
                // present. Below 1 turns AGC off, 2 gives level 1, 3 or more gives level 2, and 1
                // means decide automatically. agcHw is only raised when hardwareMedia is not 1.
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
                        // comes from the cpu thresholds below: 1550 for level 2, and for level 1
                        // either 1100 with aec on or 1300 with aec off. For example, cpuScore 1200
                        // gives 1 with aec on and 0 with aec off.
                        if (settings.aec > 0) {
                            if (settings.denoise > 1) {
                                if (settings.cpuScore() > 1400) {
                                    settings.agc = 2;
                                }
                            }
                            if (settings.cpuScore() > 1550) {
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
                // Logs the final automatic values so they can be compared with the configured
                // *Orig inputs.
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
            
            // An exception anywhere in this block is logged, and the remaining steps are skipped.
            // That includes the effective copies and the guarantee that at least one codec stays
            // on.
            try { /*copy values to effective values*/
                
                // The cap applies when codecCapMode is positive, or when it is negative and
                // PhoneCore.codecCapDefault is set. At least one of the listed codecs must also be
                // above 1.
                if (((settings.codecCapMode > 0) || ((settings.codecCapMode < 0) && PhoneCore.codecCapDefault)) && ((settings.restrictedCodec > 1) || (settings.fallbackCodecAlt > 1) || (settings.fallbackCodec > 1) || (settings.g729 > 1) || (settings.basicCodec > 1) || (settings.basicCodecAlt > 1) || (settings.loadableCodec > 1))) {
                    // Lowers every listed codec value, and every listed effective value, that is
                    // above 1 down to 1. Values of 0 or 1 are not changed.
                    if (settings.codecCapApplies() && settings.codecCapLevel > 0) {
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

                // Runs after the automatic decisions, so it overrides them. Without audio
                // processing, AEC, denoise, extra processing and AGC are all forced to 0.
                if (!settings.canProcessAudio()) {
                    frame.PutToDebugLog(5, "EVENT, aeccfg aec dis 10");
                    settings.aec = 0;
                    settings.denoise = 0;
                    settings.extraProcessing = 0;
                    settings.agc = 0;
                }

                // The featureLevel gating only applies when serverdomainandport does not contain
                // homeDomain as a substring.
                if (!(frame.serverdomainandport.indexOf(settings.homeDomain) >= 0)) {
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

                    // The upper codecs are only removed when featureLevel is below 40 and
                    // featureSubLevel is below 2. A sublevel of 2 or more keeps them.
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

                    // Called after the upper and basicAlt gating and before the loadable and
                    // restricted gating. Moving it changes which values it sees.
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
                    // Below level 50, a restricted codec is only kept for the platform type, build
                    // type or brand names listed, or when allowsRestrictedCodec() is true.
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

                // Taken after the gating so the effective values reflect it. The load-failure
                // checks below only touch codecs that have no effective copy here.
                settings.basicCodecEffective = settings.basicCodec;
                settings.midCodecEffective = settings.midCodec;
                settings.midCodecAltEffective = settings.midCodecAlt;
                settings.basicCodecAltEffective = settings.basicCodecAlt;
                settings.upperCodecEffective = settings.upperCodec;
                settings.upperCodecSecondEffective = settings.upperCodecSecond;
                settings.upperCodecThirdEffective = settings.upperCodecThird;

                //checking codec availability
                if (settings.g729Status == PhoneCore.codecLoadFailed) {
                    // A codec that failed to load is turned off, so it cannot be negotiated.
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
                    // Reached when no codec is at 2 or above after gating and load checks.
                    // fallbackCodec is then forced to 2 and fallbackCodecAlt is raised to at least
                    // 1. This must stay the last codec step.
                    settings.fallbackCodec = 2;
                    if (settings.fallbackCodecAlt < 1) {
                        settings.fallbackCodecAlt = 1;
                    }
                }

            } catch (Throwable t) {
                settings.logError(3, "init 0002", t);
            }

            
            // Runs after all computed values are in place, and outside any try, so an exception
            // here propagates.
            if (settings.reloadSettings) {
                frame.LoadSettings();
            }

            // Everything below touches Swing components, so it is skipped when there is no GUI.
            if (PhoneCore.hasGui) {
                try {
                    
                 String lookandfeel = settings.getSetting("lookandfeel", "").trim();
                 
                 if (lookandfeel.length() > 0) {
                     // Names are matched without case and after trimming. An unknown name changes
                     // nothing, and "platform" and "system" select the same look. If the
                     // look-and-feel class cannot be loaded, the catch keeps the current look.
                     if (lookandfeel.equalsIgnoreCase("motif")) {
                         UIManager.setLookAndFeel( "com.sun.java.swing.plaf.motif.MotifLookAndFeel" );
                     } else if (lookandfeel.equalsIgnoreCase("nimbus")) {
                         // If Nimbus is not installed, the loop finds no match and the current
                         // look stays.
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
                         UIManager.setLookAndFeel( "javax.swing.plaf.mac.MacLookAndFeel" );
                     } else if (lookandfeel.equalsIgnoreCase("platform")) {
                         UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());
                     } else if (lookandfeel.equalsIgnoreCase("system")) {
                        UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName());
                    }

                 }

                 } catch (Throwable t) {
                }
                // Each colour group has its own try, so a bad value in one group does not skip the
                // others.
                try {
                    String colorstring;
                    
                    colorstring = settings.getSetting("color_background", "");
                    frame.color_background = colorstring;
                    if (colorstring != null) {
                        // A black background switches the default text colour to white so the
                        // status label stays readable.
                        if (colorstring.toLowerCase(PhoneCore.locale).equalsIgnoreCase("black")) {
                            frame.deftextcolor = java.awt.Color.white;
                            frame.label5.setForeground(frame.deftextcolor);
                        }
                    }

                    // parseColor receives the component's current colour as the fallback.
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
                        frame.field_username.setForeground(settings.parseColor(colorstring, frame.field_username.getBackground()));
                        frame.field_server.setForeground(settings.parseColor(colorstring, frame.field_server.getBackground()));
                        frame.field_password.setForeground(settings.parseColor(colorstring, frame.field_password.getBackground()));
                        frame.field_callto.setForeground(settings.parseColor(colorstring, frame.field_callto.getBackground()));

                    }
                } catch (Throwable t) {
                }
                try {
                    String colorstring;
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
                    if (PhoneCore.isAndroid()) {
                        frame.jButton23.setText("Settings");
                        frame.jButton23.setToolTipText("Select audio and video device");
                    }
                    // An empty color_status passes the yellow default object to parseColor.
                    java.awt.Color color_status_default = settings.parseColor(settings.getSetting("color_status", ""), java.awt.Color.yellow);
                    // This compares object identity, not colour values. Status colours stay
                    // enabled only when parseColor returns the exact default object that was
                    // passed in.
                    if (color_status_default != java.awt.Color.yellow) {
                        frame.usestatuscolors = false;
                        frame.label5.setForeground(color_status_default);
                        frame.jLabel1xx.setForeground(color_status_default);
                    }
                } catch (Throwable t) {
                }

            }

        }
}
