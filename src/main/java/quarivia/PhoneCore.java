/*
 * Holds the phone's configuration and runtime state in static and instance fields, and keeps the
 * settings store. settingValues maps lower-cased keys to text, settingNames records each key's
 * source as a decimal string, and pendingSettings together with config.asynccfgsave queues saves.
 * Constructing an instance works out the user and work folders, parses the built-in defaults,
 * loads the stored file and registers the instance in instances, which getInstance and the static
 * loggers then use. Values enter through setParameter or parseConfig, are read back through
 * getStr, getInt, getBool and their aliases, and leave through saveConfig, writeSetting and
 * writeStore. Around this sit text, path, file, logging, connectivity-check, provisioning and
 * webcam-lookup helpers, and shutdown, which stops the API server, saves and disposes windows.
 */
package quarivia;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The phone's engine state and its settings in one class. The settings store is one map of current
 * values (settingValues, keys in lower case) fed by the config files, the command line, the
 * document URL, the API and the stored settings file, which is loaded when the object is created
 * and written by saveConfig. The SIP and media engine itself is not part of this program: the
 * values only it would use are read into their fields and kept there.
 */
public class PhoneCore
{

	static int allowCallRedirect = 0;
	static boolean allowSimpleUdpEncrypt = false;
	static int allowSwitchToTunnel = 0;
	static String alternateLocalPorts = "";
	static int alwaysAllowLowCodec = 0;
	/**
	 * Set to true by shutdownAll before any instance shuts down.
	 */
	static boolean appExiting = false;
	static String appName = "Quarivia";
	static String appUrl = "";
	static int askForWhitelist = 0;
	static int audioManagerMode = 0;
	static int audioPlayerUsage = 0;
	static int autoProvisioning = 0;
	static boolean autoTransportDetect = false;
	static boolean autoTransportHttp = false;
	static long autoUnregister = 0;
	static String backupServer = "";
	static String backupServerDomain = "";
	static int base64Chat = 0;
	static int brandId = 0;
	static String brandName = "";
	static int buildType = 0;
	static String cachedExternApiData = "";
	static int cachedExternApiDir = 0;
	static String cachedExternApiEvent = "";
	static String cachedExternApiFilter = "";
	static int cachedExternApiLine = 0;
	static String cachedExternApiUrl = "";
	static String callTo = "";
	static boolean canResetCounter = false;
	static String cfgFileName = "wpcfg.ini";
	static int changeSystemSettings = 0;
	static String charsetBytes = "";
	static String charsetMedia = "";
	static String charsetSip = "";
	static int chatAcceptAsOk = 0;
	static int checkVolumeLevel = 0;
	static int checkVolumeSettings = 0;
	static String codec = "";
	static boolean codecCapDefault = false;
	static int codecLoadFailed = -1;
	static int configVersion = 0;
	static int connectionType = 0;
	static String contactExportFtp = "";
	/**
	 * When set, getInstance returns this instance; while it is null, the most recently constructed
	 * instance in instances is returned instead.
	 */
	static PhoneCore current = null;
	static int customPhone = 0;
	static int customizationLevel = 0;
	static boolean debug = false;
	static String defaultServer = "";
	static int defaultServerTransport = 0;
	static int destroyMode = 0;
	static String directServerAddress = "";
	static String directServerDomain = "";
	static int disableSameCall = 0;
	static int displayChat = 0;
	static boolean embedded = false;
	static int enable3pcc = 0;
	static int enableBlf = 0;
	static int enableMediaEnch = 0;
	static int enablePresence = 0;
	static int encryptionMethod = 0;
	static int encryptionSeries = 0;
	static long extClockDiff = 0;
	static boolean extraDebug = false;
	static int extraHeaders = 0;
	static String fallbackServer = "";
	static String fastEncryptKey = "";
	static int fastExit = 0;
	static String fcmClientId = "";
	static String fcmGateway = "";
	static int fcmSent = 0;
	static int featureExtra = 0;
	static int featureLevel = 0;
	static int featureSubLevel = 0;
	static String fileTransferFtp = "";
	static String fileTransferUrl = "";
	static String fileTransferWeb = "";
	static String fixedCallto = "";
	static String fixedPassword = "";
	static String fixedServer = "";
	static String fixedUsername = "";
	static boolean forceWebPorts = false;
	static String forcedServer = "";
	static boolean fromExe = false;
	static String gateway = "";
	static String gatewayAddr = "";
	static boolean guiEnabled = true;
	static int handleExceptions = 0;
	static int handleFeKey = 0;
	static boolean hasGui = true;
	static boolean hideServerField = false;
	static String httpServerAddress = "";
	static int ims3gpp = 0;
	static int ims3gppAuthUname = 0;
	static int ims3gppMinPhoneLen = 0;
	static int ims3gppPhoneNum = 0;
	static int ims3gppSms = 0;
	static int ims3gppSmsMultipart = 0;
	static String ims3gppSmsc = "";
	static int ims3gppUssd = 0;
	static String infoText = "";
	static int instanceCount = 0;
	static boolean ipv6Supported = true;
	static boolean isAndroid = false;
	static boolean isBackgroundMode = false;
	static boolean isDesktop = false;
	static boolean isDesktopGui = true;
	static boolean isEmbeddedMode = false;
	static boolean isGateway = false;
	static boolean isHiddenMode = false;
	static boolean isIos = false;
	static boolean isJsApi = false;
	/**
	 * Worked out once when the class loads, from the os.name property lower-cased in English so
	 * the default locale cannot change the match; an absent property gives false.
	 */
	static boolean isLinux = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("linux");
	static boolean isMac = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("mac");
	static boolean isSdk = false;
	static boolean isServer = false;
	static boolean isService = false;
	static boolean isSilentMode = false;
	static boolean isUnixService = false;
	static boolean isWeb = false;
	static boolean isWebApp = false;
	static boolean keepDefaultLocale = false;
	static boolean keepSystemLocale = false;
	static String knownDomain = "";
	static String knownIp = "";
	static String languageCode = "";
	static int languageId = 0;
	static int lastHasFcm = 0;
	static String licenseId = "";
	static int licenseLevel = 0;
	static Locale locale = Locale.ENGLISH;
	static boolean lockedConfig = false;
	static String lockedServer = "";
	static int logQueueSize = 0;
	static int logToConsole = 0;
	static int logView = 0;
	static boolean logcat = false;
	static int maxLogLevel = 0;
	static int minLogLevel = 0;
	static int nativeCallIntegration = 0;
	static boolean noAutoProv = false;
	static int normalizeNumber = 0;
	static int notifyChatId = 0;
	static int offlineChat = 0;
	static String offlineChatText = "";
	static int operationMode = 0;
	static String origServerAddress = "";
	static int p2pRtp = 0;
	static int p2pRtpEncrypt = 0;
	static int p2pSignaling = 0;
	static String packageName = "";
	static String passPhrase = "";
	static String platform = "";
	static int platformType = 0;
	static int portKnock = 0;
	static String preconfigServerAddress = "";
	static String prefCodec = "";
	static String prefVideoCodec = "";
	static int prevConfigVersion = 0;
	static String productName = "Quarivia";
	static int profileMode = 0;
	static String profilePicDownloadUrl = "";
	static String profilePicFtp = "";
	static int profileSubMode = 0;
	static String proxyAddress = "";
	static int pushNotifications = 0;
	static String quariviaForVideoUrl = "";
	static boolean quietUrlErrors = false;
	static int remoteHttpPort = 0;
	static int remoteTunnelTlsPort = 0;
	static boolean restrictedMode = false;
	static int rtpStun = 0;
	static int runService = 0;
	static int scheduledWakeup = 0;
	static int scheduledWakeupStarted = 0;
	static String sdpSessionName = "";
	static String secondaryCfgFileName = "wpcfg2.ini";
	static int sendChatIsComposing = 0;
	static int sendSessionProgress = 0;
	static int separateChatDialog = 0;
	static String serverAddress = "";
	static String serverList = "";
	static String serverSalt = "";
	static int serverTransport = 0;
	static String serviceClassName = "";
	static int sessionTimeout = 0;
	static int showServerInput = 0;
	static int shutdownHook = 0;
	static boolean silentMode = false;
	static String sipProto = "";
	static boolean skipDocParams = false;
	static int slowNetworkLevel = 0;
	static String ssidCode = "";
	static int ssidMatched = 0;
	static String ssidVal = "";
	static Locale stdLocale = Locale.ENGLISH;
	static int streamingLicense = 0;
	static String stunServer = "";
	static String stunServer2 = "";
	static int systemExit = 0;
	static boolean systemOut = false;
	static String systemUsername = "";
	static int textMessaging = 0;
	static int tsFallback = 0;
	static int tsMode = 0;
	static String tunnelServerAddress = "";
	static int uiLevel = 2;
	static int unencryptedFallback = 0;
	static int uploadCounter = 0;
	static int upnpNat = 0;
	static String upperProxy = "";
	static String upperServerAlt = "";
	static String upperServerDomain = "";
	static String upperServerIp = "";
	static int upperServerLevel = 0;
	static int upperServerTransport = 0;
	static int useCommDevice = 0;
	static boolean useEncryption = false;
	static int useLoggerThread = 0;
	static int useStun = 0;
	static int useTunneling = 0;
	static String userAgent = "";
	static String videoCodec = "";
	static int voiceRecordLicense = 0;
	static String voicemailNum = "";
	static int waveHeaderLen = 0;
	static String webrtcServerAddress = "";
	static int wpapiForceTls = 0;
	static int wsProxyMode = 0;
	static int wspMode = 0;
	static int xdidChange = 0;

	String acceptHeader = "";
	int acceptHoldChange = 0;
	int acceptSettingsFromSip = 0;
	int acceptSrvExpire = 0;
	String acceptText = "";
	int ackForAuthRequest = 0;
	float actualRegisterExpiresDiv = 0;
	long actualRegisterExpiresVal = 0;
	int addContactToRoute = 0;
	boolean advancedMode = false;
	boolean advancedOption = false;
	int aec = 0;
	int aecFast = 0;
	int aecFastManual = 0;
	int aecFilterLength = 0;
	int aecNative = 0;
	int aecOrig = 0;
	int aecRecBuffCount = 0;
	int aecScore = 0;
	String aecType = "";
	int aecVolume = 0;
	int aecVolumeChange = 0;
	int agc = 0;
	int agcFast = 0;
	int agcHw = 0;
	int agcOrig = 0;
	int allCallCount = 0;
	int allowEcho = 0;
	String allowEventsHeader = "";
	int allowFirstDrop = 0;
	boolean allowHttpUserInteraction = false;
	String allowList = "";
	int allowRecall = 0;
	int allowRecordRouteComma = 0;
	int allowReinit = 0;
	int allowReplace = 0;
	int allowRuntimeCodecChange = 0;
	boolean allowServerOverride = false;
	int allowShortPackets = 0;
	int allowSpeedup = 0;
	boolean allowTransferNotConnectedCalls = false;
	int allowVendorServices = 0;
	int allSuccCallCount = 0;
	String altDir = "";
	int altExternPublicIp = 0;
	int answerWithAllCodec = 0;
	String apiKey = "";
	boolean appClosing = false;
	/**
	 * Command-line values that storeCommandlineParameter keeps apart from settingValues, keyed in
	 * lower case.
	 */
	Hashtable<String, String> appletSettings = new Hashtable<String, String>();
	int aqTest = 0;
	String archive = "";
	int aSpeakerMode = 0;
	String assertedIdentity = "";
	int asyncAudioOpen = 0;
	int asyncFileSave = 0;
	int audioBufferLength = 0;
	int audioDeviceHash = 0;
	int audioDeviceHash2 = 0;
	String audioDeviceIn = "";
	String audioDeviceOut = "";
	String audioDeviceRing = "";
	int audioPlayer = 0;
	int audioPlayThread = 0;
	int audioPlayThread2 = 0;
	int audioQueueMaxSize = 0;
	int audioRecorder = 0;
	int audioRecThread = 0;
	int authState = 0;
	int authType = 0;
	int autoAcceptDelay = 0;
	String autoAcceptHeader = "";
	int autoAcceptPresenceRequests = 0;
	boolean autoAnswer = false;
	int autoCallLevel = 0;
	/**
	 * Above 0, shutdown writes the settings file at once.
	 */
	int autoCfgSave = 1;
	int autoDisableCodec = 0;
	int autoHold = 0;
	int autoIgnore = 0;
	int autoMute = 0;
	int autoRegister = 0;
	int autoRejectDiscCode = 0;
	boolean autoServerSelect = false;
	boolean autoTransportProxyConnect = false;
	boolean autoTransportRemoteProxyConnect = false;
	boolean autoTransportRemoteTunnel = false;
	boolean autoTransportTcpDirect = false;
	boolean autoTransportTcpDirect2 = false;
	boolean autoTransportTcpProxy = false;
	boolean autoTransportTcpProxySocks = false;
	boolean autoTransportTcpRemoteProxySocks = false;
	boolean autoTransportTls = false;
	boolean autoTransportUdp = false;
	int autoTransportUdpPacketLoss1 = 0;
	int autoTransportUdpPacketLoss2 = 0;
	int autoUseBluetooth = 0;
	String bargeInHeader = "";
	int basicCodec = 0;
	int basicCodecAlt = 0;
	int basicCodecAltEffective = 0;
	int basicCodecEffective = 0;
	int basicFeature = 0;
	int beepFrequency = 0;
	int beepOnConnect = 0;
	int beepOnIncoming = 0;
	int beepType = 0;
	String bindIp = "";
	int bindToLocalIp = 0;
	String blacklist = "";
	String blfUserList = "";
	int blockMode = 0;
	int blockRejectCode = 0;
	int button17Mode = 1;
	int callerIdDisplay = 0;
	String callForwardAlways = "";
	String callForwardOnBusy = "";
	String callForwardOnNoAnswer = "";
	int callForwardOnNoAnswerTimeout = 0;
	String callForwardTarget = "";
	int callReceiver = 0;
	int callRetryOnReject = 0;
	long callTimeout = 0;
	int canCloseAudioLine = 0;
	int canCreateMultipleTcpClients = 0;
	int canLoadG729 = 0;
	int canLoadGsm = 0;
	/**
	 * Above 0, log also appends each line that passes the level filter to quarivia_log.txt.
	 */
	int canLogToFile = 0;
	boolean canTransportSwitch = false;
	boolean canTryUdpDirectEp = false;
	int canUseUdpNotifications = 0;
	/**
	 * Copies of the values set from sources 1, 111, 1011 and 1012, kept by setParameter alongside
	 * settingValues.
	 */
	Hashtable<String, String> cfgFileContent = new Hashtable<String, String>();
	boolean changeAudioDevImmediate = false;
	int changeCodecForConf = 0;
	int changeSpToRing = 0;
	boolean checkHeadset = false;
	int checkIfSdpReceived = 0;
	int checkLastSdpConnect = 0;
	int checkMicrophone = 0;
	int checkMultiARecords = 0;
	int checkNativeCall = 0;
	int checkPermissions = 0;
	int checkSrvRecords = 0;
	int checkSubscriptionState = 0;
	int checkSystemHttpProxy = 0;
	int checkTargetBranch = 0;
	int checkViaAddress = 0;
	int ciscoTest = 0;
	int clearCredentialsOnUnreg = 0;
	String cmdVideoDevices = "";
	String cmdVideoPlay = "";
	String cmdVideoPlaySelf = "";
	String cmdVideoPlaySelfStream = "";
	String cmdVideoRecCamera = "";
	String cmdVideoRecScreen = "";
	int codecCapLevel = 0;
	int codecCapMode = 0;
	int codecFrameCount = 0;
	boolean codecRetry = false;
	int codecState = 0;
	boolean compactDefault = false;
	int conferenceAddAllLines = 0;
	int conferenceTrackLines = 0;
	/**
	 * Its asynccfgsave field holds the time of the latest save request made through setParameter
	 * with save set, remove or saveConfig without now.
	 */
	ConfigStore config = new ConfigStore();
	String configFileName = "";
	String configFileNameEx = "";
	/**
	 * The level that applyLogLevel copies into logLevel before clamping it.
	 */
	int configuredLogLevel = 1;
	int configuredTransport = 0;
	int connectionMode = 0;
	int contactAddress = 0;
	int contactAddressFailback = 0;
	int contactAddressTransport = 0;
	String continuousCallTo = "";
	boolean cpuAlwaysPartialLock = false;
	boolean cpuPartialLock = false;
	int cpuSpeed = 0;
	boolean cropIpv6ScopeId = false;
	/**
	 * Written as cfgfileversion by saveConfig and cleanupConfig.
	 */
	int currentCfgVersion = 10;
	int currTunneledCall = 0;
	boolean customFeature = false;
	String customSdpFields = "";
	String customSdpMediaFields = "";
	String customSipHeaders = "";
	String dataDir = "";
	int debugStreaming = 0;
	int debugWindow = 0;
	String defaultCallto = "";
	String defaultPassword = "";
	/**
	 * Filled once in the constructor from DEFAULT_SETTINGS; setParameter does not touch it.
	 */
	Hashtable<String, String> defaults = new Hashtable<String, String>();
	String defaultServerUrl = "";
	String defaultUploadUrl = "";
	int defMute = 0;
	int defPtt = 0;
	int defSetHolded = 0;
	int defSetHoldedVideo = 0;
	int defSetMuted = 0;
	int denoise = 0;
	int denoiseHw = 0;
	int denoiseOrig = 0;
	int detectDtmf = 0;
	int detectLanPeers = 0;
	String deviceAddress = "";
	int disableLocalhostQuery = 0;
	int disableNagle = 0;
	int disableTransferRequests = 0;
	int disableWbForPstn = 0;
	int disableWbOnMac = 0;
	int disableWriteToDesktop = 0;
	int discCode = 0;
	int discMode = 0;
	int disconEd137RtpTimeout = 0;
	int disconIncomingRefer = 0;
	int disconTransfer = 0;
	int disconUnregister = 0;
	boolean displayDisplayName = true;
	boolean displaySipUsername = true;
	String dndExceptions = "";
	int dnsCanFailover = 0;
	int dnsLookup = 0;
	int dnsRecordTimeout = 0;
	int doAecCalculated = 0;
	String domain = "quarivia-vendor.example";
	int doubleSendRtp = 0;
	int dropDuplicatePackets = 0;
	int dtmfDuration = 0;
	int dtmfMode = 0;
	int dtmfPayload = 0;
	int dtmfWait = 0;
	int ed137 = 0;
	long effectiveCallTimeout = 0;
	String email = "";
	boolean enableAecOnMac = false;
	int enableAudioStreams = 0;
	int enableAutoAccept = 0;
	int enableDirectCalls = 0;
	int enableNoMicVoiceWarning = 0;
	boolean enablePrack = false;
	int enablePresenceSip = 0;
	boolean enableRtcp = false;
	int enableTransferToOtherDomains = 0;
	int encryptionMode = 0;
	int encV2ProxyMode = 0;
	int encV2TMode = 0;
	String exContactList = "";
	int exitMethod = 0;
	String exitUrl = "";
	int extCheckLocalIp = 0;
	int extraProcessing = 0;
	String extraRegisterAccounts = "";
	int fallbackCodec = 0;
	int fallbackCodecAlt = 0;
	boolean fastEncrypt = false;
	byte[] fastEncryptKeyData = null;
	int fAutoProvisioning = 0;
	/**
	 * applyLocalIp keeps only the first non-empty address it is given.
	 */
	String favLocalIp = "";
	int favorizeContactAddr = 0;
	String featureNotice = "(not available at this feature level)";
	String ffmpegExeName = "";
	String ffplayExeName = "";
	String fineTuneHistory = "";
	int fixTheContactPort = 0;
	int focusAudio = 0;
	int forceGc = 0;
	int forceReregister = 0;
	boolean forceServer = false;
	int forceSingleAudioStream = 0;
	int forceVad = 0;
	int forceWifi = 0;
	String ftpAddr = "";
	String ftpAutoProvisioning = "";
	String ftpContacts = "";
	G7221 g7221 = null;
	int g7221Bitrate = 0;
	Object g7221Lock = new Object();
	int g7221Payload = 0;
	int g7221UwbBitrate = 0;
	int g7221UwbPayload = 0;
	int g729 = 0;
	int g729Status = 0;
	int geolocation = 0;
	int getSockLocalIp = 0;
	int guiLevel = 2;
	int h263Payload = 0;
	int h264Payload = 0;
	int h265Payload = 0;
	boolean handleAppletStop = false;
	int handleSipAlg = 0;
	int hardwareMedia = 0;
	boolean hasAudio = true;
	int hasCall = 0;
	boolean hasConference = false;
	boolean hasConnect = false;
	boolean hasHold = false;
	boolean hasIpv4 = true;
	boolean hasLogo = false;
	boolean hasMute = false;
	boolean hasRedial = false;
	// 0 hides the volume controls, 1 is resolved to 2 (sliders) or 3 (icons)
	int hasVolume = 2;
	int hideAutoCalls = 0;
	boolean hideUsernamePwdInput = false;
	int holdExplicit = 0;
	int holdOnTransfer = 0;
	int holdType = 0;
	String homeDir = "";
	String homeDomain = "quarivia-vendor.example";
	int honorAirplane = 0;
	int honorDataSaver = 0;
	int honorDnd = 0;
	String httpAddr = "";
	int httpContentLength = 0;
	int httpMode = 0;
	int httpRecStreaming = 0;
	long httpSessionTimeout = 0;
	int httpUploadMode = 0;
	long idleSeconds = 0;
	long idleTimeout = 0;
	int ignorePrevHoldState = 0;
	int ilbcPayload = 0;
	int incCodecFrameCount = 0;
	int incCodecFrameCountHttp = 0;
	int incomingCallAlert = 0;
	int incomingCallPopup = 0;
	boolean increasePriority = false;
	int incRtpPort = 0;
	int inet = 0;
	String infoContentType = "";
	boolean initCompleted = false;
	int initFailState = 0;
	int initialMediaEncryption = 0;
	int initialPolling = 0;
	String instanceTag = "quarivia";
	int inverseTransfer = 0;
	long invisibleSince = 0;
	boolean invRecordRoute = false;
	boolean ipv4Checked = false;
	boolean ipv6Checked = false;
	boolean ipv6Enabled = false;
	int ipvCheckState = 0;
	boolean ipvDualStack = false;
	int jHour = 0;
	int jitterSize = 3;
	int jMin = 0;
	int jsAsyncSend = 0;
	int jsEvents = 0;
	String jTime = "";
	long keepAliveInterval = 0;
	int keepAliveType = 0;
	int keepDeviceAwakeInCall = 0;
	int keepOldCustomValues = 0;
	int keepRecFiles = 0;
	int keepVideoSdpOnHold = 0;
	int lastCodecUsed = 0;
	int lastEpVoiceRecording = 0;
	long lastFailTime = 0;
	long lastHttpUploadTime = 0;
	String lastOpCode = "";
	String lastPresence = "";
	String lastRecordingFile = "";
	int libCopyCounter = 0;
	/**
	 * 0 before and without a licence check, 2 when verified, 1 when refused, as processLicense
	 * sets it.
	 */
	int licenseResult = 0;
	int licenseUserAbort = 0;
	String lineSeparator = "";
	boolean listenOnIpv6 = false;
	int loadableCodec = 0;
	int loadableCodecStatus = 0;
	int loadContacts = 0;
	int localAddrFromSock = 0;
	String localIp = "";
	String localSdpIp = "";
	int localSdpPort = 0;
	/**
	 * log drops messages whose level is above this value; applySettings clamps it between
	 * minLogLevel and maxLogLevel.
	 */
	int logLevel = 1;
	/**
	 * Folder for quarivia_log.txt; when empty, the user directory is used.
	 */
	String logPath = "";
	int logPolling = 0;
	int mainLogicWaitMultiplier = 0;
	int mainTimer = 0;
	int maxForwards = 0;
	int maxJitterPackets = 0;
	int maxLines = 0;
	int maxLinesEx = 0;
	long maxLogSize = 0;
	int maxMaxSipMessageSize = 0;
	int maxSimCalls = 0;
	int maxSipMessageSize = 0;
	int maxVoiceRecDiff = 0;
	String md5Auth = "";
	String mediaEncHext = "";
	int mediaEncryption = 0;
	/**
	 * canProcessAudio, and through it hasAecSupport, report true only while this is non-null.
	 */
	Object mediaEngine = null;
	int mediaOpenRst = 0;
	long mediaOpenTimeout = 0;
	long mediaTimeout = 0;
	long mediaTimeoutNotify = 0;
	int mediaTos = 0;
	int midCodec = 0;
	int midCodecAlt = 0;
	int midCodecAltEffective = 0;
	int midCodecEffective = 0;
	int mpeg4Payload = 0;
	boolean multilineGui = false;
	int multipleRtp = 0;
	int musicOnHold = 0;
	String musicOnHoldFile = "";
	boolean mustConnect = false;
	int muteOnHold = 0;
	int mvideLaunchType = 0;
	int natOpenPackets = 0;
	int natOpenPacketsAlways = 0;
	int natOpenPacketType = 0;
	boolean needUnregister = false;
	int networkChecks = 0;
	/**
	 * When non-blank, this replaces the configured server as the connectivity-check target.
	 */
	String networkChecksDomain = "";
	int networkSpeed = 0;
	int newDialogForRefer = 0;
	String nextCallId = "";
	boolean noProvisioner = false;
	boolean provisionLoaded = false;
	int noStopRing = 0;
	int notificationEventThread = 0;
	int notificationsSingleton = 0;
	String numRewriteRules = "";
	String numRewriteRulesAdv = "";
	String oldFcmAccounts = "";
	int optimizeCodecOnConf = 0;
	int optionsAnswer = 0;
	int opusAnyRate = 0;
	int opusAutoBiw = 0;
	int opusBandwidth = 0;
	int opusBitrate = 0;
	int opusChannels = 0;
	int opusComplexity = 0;
	int opusDtx = 0;
	String opusExt = "";
	int opusFec = 0;
	int opusLoss = 0;
	boolean opusOnMac32bit = false;
	int opusPayload = 0;
	int opusReopenCount = 0;
	int opusReopenRate = 0;
	int opusSampleRate = 0;
	int opusSwbPayload = 0;
	int opusUwbPayload = 0;
	int opusVbr = 0;
	int opusWbPayload = 0;
	/**
	 * parseConfig sets this to true when any parsed value changed; nothing here sets it back.
	 */
	boolean parametersChanged = false;
	String passwordHash = "";
	int pastMaxCallCount = 0;
	int pcmaEncMode = 0;
	/**
	 * Keys queued by setParameter calls with save set; an immediate saveConfig clears it after
	 * writing, and remove drops single keys.
	 */
	Hashtable<String, String> pendingSettings = new Hashtable<String, String>();
	/**
	 * Loaded from the stored pendinguploads key at construction and written back by every
	 * immediate saveConfig.
	 */
	String pendingUploads = "";
	int permissiveSrtpDecode = 0;
	int phase = 0;
	int playbackStreamFormat = 0;
	int playDisc = 0;
	int playDtmfSound = 0;
	int playRing = 0;
	int playSideAec = 0;
	boolean plc = false;
	boolean plcEffective = false;
	int plcOrig = 0;
	int pluginCodec = 0;
	int pluginCodecAlt = 0;
	int pluginCodecStatus = 0;
	int polling = 0;
	int preferIpv = 0;
	int preferredTransport = 0;
	boolean preferUserSettings = false;
	int preinitWinAudio = 0;
	long presenceExpire = 0;
	String presenceUserList = "";
	String privacy = "";
	int processMutedRtp = 0;
	String profileLevelId = "";
	String profileStatusText = "";
	/**
	 * Result of provision, cleared at the start of each call.
	 */
	String provisionedServer = "";
	int provisionMode = 0;
	int provisionState = 0;
	int proximitySensor = 0;
	int proxyMode = 0;
	String proxyPassword = "";
	String proxyServerMarker = "ws://";
	String proxyUsername = "";
	int ptime = 0;
	int pttId = 0;
	boolean pushForced = false;
	boolean pushInitialized = false;
	int pushType = 0;
	int pwdEncrypted = 0;
	String quariviaToJs = "";
	int quariviaToJsMode = 0;
	String rDeviceId = "";
	String realm = "";
	int realtimePlayback = 0;
	int recAudioBuffers = 0;
	int recAudioMode = 0;
	int reconnectOnNoKeepAlive = 0;
	String referredIdentity = "";
	int refreshMixers = 0;
	int regAttemptState = 0;
	long registerInterval = 0;
	int regStatus = 0;
	int rejectAction = 0;
	int rejectCallsFromUnknown = 0;
	int rejectCallTo = 0;
	boolean rejectOnBusy = false;
	int rejectOnPhoneBusy = 0;
	String rejectText = "";
	boolean releaseAfterWidebandCheck = false;
	boolean reloadSettings = false;
	String remotePartyId = "";
	String remoteProxyPassword = "";
	String remoteProxyUsername = "";
	int remoteTcpTunnelingRport = 0;
	int reopenWithDifferentSampleRate = 0;
	int replaceType = 0;
	int resetSettingsOnVersionChange = 0;
	int restrictedCodec = 0;
	int ringCode = 0;
	int ringInCall = 0;
	long ringTimeout = 0;
	String ringtone = "";
	String ringtoneOut = "";
	int rrOrder = 0;
	String rtpExtraHeader = "";
	int rtpExtraHeaderNotify = 0;
	int rtpExtraHeaderProfile = 0;
	long rtpKeepAliveInterval = 0;
	int rtpKeepAliveMultiplier = 0;
	int rtpPort = 0;
	int rtpStat = 0;
	int saveDnsResults = 0;
	int searchForLocalAddress = 0;
	int secondaryStatus = 0;
	int sendBlockNotifications = 0;
	int sendEarlyAck = 0;
	int sendEarlyDtmf = 0;
	int sendEarlyMedia = 0;
	int sendHighLoadNotifications = 0;
	boolean sendMac = false;
	int sendMediaDir = 0;
	int sendMediaFrom = 0;
	int sendMediaInConf = 0;
	int sendMediaInTo = 0;
	int sendMediaLine = 0;
	int sendMediaMarks = 0;
	int sendMediaMode = 0;
	int sendMediaMType = 0;
	int sendMediaOutTo = 0;
	int sendMediaSeq = 0;
	String sendMediaToIp = "";
	int sendMediaType = 0;
	int sendRegisterNotifications = 0;
	boolean sendRegistrationEvent = false;
	int sendReinviteOnNoAudio = 0;
	int sendRtpOnDisabled = 0;
	int sendRtpOnFailed = 0;
	boolean sendRtpOnMuted = false;
	int sendSessionId = 0;
	String sendSipLine = "";
	int separateAudioPlayerForEp = 0;
	String serverApiKey = "";
	String serverApiUrl = "";
	String serverKey = "";
	int sessionRandom = 0;
	int setFinalCodec = 0;
	int setInstanceId = 0;
	int setQos = 0;
	int setRInstance = 0;
	int setRoutePath = 0;
	int setServerFromTarget = 0;
	/**
	 * For each current key, the source it was last set from, as a decimal string; dropStored
	 * compares it with the string form of SOURCE_STORED.
	 */
	Hashtable<String, String> settingNames = new Hashtable<String, String>();
	boolean settingsLoaded = false;
	/**
	 * The current values, keyed by trimmed lower-case keys; setParameter stores the values
	 * themselves unchanged.
	 */
	Hashtable<String, String> settingValues = new Hashtable<String, String>();
	String shortUserDirectory = "";
	boolean showButton1 = true;
	boolean showButton18 = true;
	boolean showButton19 = true;
	boolean showButton23 = true;
	boolean showButton25 = true;
	boolean showToasts = false;
	int signalingPort = 0;
	int sigTos = 0;
	int silenceSuppress = 0;
	int silenceSuppressFast = 0;
	int silenceSuppressForce = 0;
	int singleAudioStream = 0;
	boolean singleInstance = false;
	String sipDomain = "";
	int sipMsgNotifications = 0;
	int siprecSrc = 0;
	int siprecSrcStart = 0;
	int siprecSrs = 0;
	int siprecSrsHide = 0;
	String siprecSrsUri = "";
	String sipUui = "";
	int skipAudioDevFail = 0;
	int speakerMode = 0;
	int speakerphoneOutput = 0;
	int speakerphonePlayer = 0;
	int speexPayload = 0;
	int speexUwbPayload = 0;
	int speexWbPayload = 0;
	String sprop = "";
	String srtpSuite = "";
	int srvAllWeight = 0;
	int startCounter = 0;
	boolean startRecordingFirst = false;
	int startSipStack = 0;
	int statJitterAll = 0;
	int statJitterStart = 0;
	int stats = 0;
	String stdUserDir = "";
	boolean stereoMode = false;
	boolean stopping = false;
	boolean stopRequested = false;
	int stopRingBeforePlay = 0;
	String storageDir = "";
	String storedPassword = "";
	int streamSoundIsRtp = 0;
	int strictAudioCheck = 0;
	boolean strictIp = false;
	int strictSrtp = 0;
	int strictSsrc = 0;
	int stunIsNotOkCount = 0;
	int stunIsNotOkCount2 = 0;
	int stunIsNotOkCount3 = 0;
	int subsCount = 0;
	int subscribeForTransfer = 0;
	String subsData = "";
	int subsErr = 0;
	int subsFailCount = 0;
	int subsFlags = 0;
	java.io.Closeable subsHandler = null;
	String subsId = "";
	String subsKey = "";
	int subsLast = 0;
	int subsOk = 0;
	int subsPending = 0;
	int subsRecv = 0;
	int subsRetry = 0;
	int subsSent = 0;
	int subsStatus = 0;
	int subsTimer = 0;
	String supportList = "";
	int syncVoiceRec = 0;
	int systemBeepType = 0;
	String techPrefix = "";
	/**
	 * Makes shutdown run only once per instance.
	 */
	boolean terminated = false;
	int tickMode = 0;
	long timer = 10L;
	long timer2 = 10L;
	long timer3 = 10L;
	int timerSpeed = 0;
	String tlsClientCertFile = "";
	String tlsClientCertPass = "";
	String tlsClientCertType = "";
	String tlsContext = "";
	int tlsPolicy = 0;
	String tlsTunnelUrl = "";
	String tlsVersion = "";
	int tonePlayerMode = 0;
	int transferDelay = 0;
	int transferType = 0;
	int transferWithReplace = 0;
	int translateMode = 0;
	int transport = 0;
	int udpConnect = 0;
	int udpReadTimeout = 0;
	int unbindBeforeReregister = 0;
	int unencryptedMode = 0;
	int unholdOnTransfer = 0;
	boolean unlockPhone = false;
	int unregExtraAccounts = 0;
	String upgradeNotice = "(needs a license upgrade)";
	int uploadLogLevel = 3;
	int uploadRetry = 0;
	String uploadUrl = "";
	int upperCodec = 0;
	int upperCodecEffective = 0;
	int upperCodecSecond = 0;
	int upperCodecSecondEffective = 0;
	int upperCodecThird = 0;
	int upperCodecThirdEffective = 0;
	String upperServer = "";
	String upperSet = "";
	boolean useAudioDevicePlayback = false;
	boolean useAudioDeviceRecord = false;
	int useG7221 = 0;
	int useG7221Uwb = 0;
	int useG729 = 0;
	int useGsm = 0;
	int useH261 = 0;
	int useH263 = 0;
	int useH264 = 0;
	int useH265 = 0;
	int useHttpProxy = 0;
	int useIlbc = 0;
	int useLastRecvFrameCount = 0;
	int useMpeg1 = 0;
	int useMpeg2 = 0;
	int useMpeg4 = 0;
	int useNativeAudio = 0;
	int useNativeAudioTurnedOffAt = 0;
	int useOpus = 0;
	int useOpusSwb = 0;
	int useOpusUwb = 0;
	int useOpusWb = 0;
	int usePcma = 0;
	int usePcmu = 0;
	boolean useRandomDelay = false;
	/**
	 * Ends in a separator; storeFile resolves a relative config name against it, and writeLogFile
	 * uses it when logPath is empty.
	 */
	String userDirectory = "";
	int userDirType = 0;
	String usernameOverride = "";
	int useRoutingApi = 0;
	int useRport = 0;
	int userRejectDiscCode = 0;
	int useServerDomainForRefer = 0;
	int useSpeex = 0;
	int useSpeexUwb = 0;
	int useSpeexWb = 0;
	boolean useSubsHandler = false;
	int useTheora = 0;
	int useVp8 = 0;
	int useVp9 = 0;
	int vad = 0;
	int vadByLine = 0;
	int vadStat = 0;
	long vadStatInterval = 0;
	int vibrate = 0;
	int vibrateOnCall = 0;
	String videoAddParam1 = "";
	String videoAddParam2 = "";
	String videoAddParam3 = "";
	int videoAlwaysOnTop = 0;
	int videoAutoAccept = 0;
	int videoAutoSend = 0;
	int videoAutoSendOnRec = 0;
	int videoBitrate = 0;
	int videoBorder = 0;
	int videoCaching = 0;
	String videoCodecParams = "";
	int videoCodecUse = 0;
	String videoDevice = "";
	int videoDownload = 0;
	String videoDownloadLin = "";
	int videoDownloadMode = 0;
	String videoDownloadOsx = "";
	String videoDownloadWin = "";
	int videoExitMethod = 0;
	String videoExitUrl = "";
	String videoExtraParams = "";
	String videoFakeInput = "";
	String videoFfConfig = "";
	int videoFps = 0;
	int videoHeight = 0;
	int videoHoldOnStop = 0;
	String videoHtmlPageMode = "";
	String videoHtmlPageName = "";
	String videoHtmlPageNameRec = "";
	String videoIp = "";
	int videoJitter = 0;
	int videoKeyframes = 0;
	int videoLeft = 0;
	String videoLevel = "";
	int videoLiveCache = 0;
	String videoMlibDirPlay = "";
	String videoMlibDirRec = "";
	String videoMrl = "";
	String videoMuxer = "";
	int videoNetworkCache = 0;
	String videoPacketizationMode = "";
	String videoParam1 = "";
	String videoParam2 = "";
	String videoParam3 = "";
	String videoParam4 = "";
	String videoParam5 = "";
	String videoParam6 = "";
	String videoParam7 = "";
	String videoParam8 = "";
	String videoParam9 = "";
	int videoPayloadRewrite = 0;
	int videoPayloadRewriteRtp = 0;
	String videoPixelFmt = "";
	int videoPlatform = 0;
	String videoPlayerAddParam1 = "";
	String videoPlayerAddParam2 = "";
	String videoPlayerAddParam3 = "";
	String videoPlayerIp = "";
	int videoPlayerLaunchMode = 0;
	String videoPlayerMrl = "";
	String videoPlayerParam1 = "";
	String videoPlayerParam2 = "";
	String videoPlayerParam3 = "";
	String videoPlayerParam4 = "";
	String videoPlayerParam5 = "";
	String videoPlayerParam6 = "";
	String videoPlayerParam7 = "";
	String videoPlayerParam8 = "";
	String videoPlayerParam9 = "";
	String videoPlayerPath = "";
	int videoPlayerPort = 0;
	int videoPort = 0;
	int videoPortFfmpegSendTo = 0;
	int videoPortFfplayListen = 0;
	int videoPreview = 0;
	int videoPreviewAlwaysOnTop = 0;
	int videoPreviewFHeight = 0;
	int videoPreviewFWidth = 0;
	int videoPreviewLeft = 0;
	int videoPreviewTop = 0;
	String videoProfile = "";
	int videoQuality = 0;
	String videoRecAddParam1 = "";
	String videoRecAddParam2 = "";
	String videoRecAddParam3 = "";
	String videoRecIp = "";
	String videoRecMrl = "";
	int videoRecorderLaunchMode = 0;
	String videoRecorderPath = "";
	String videoRecordParams = "";
	String videoRecParam1 = "";
	String videoRecParam2 = "";
	String videoRecParam3 = "";
	String videoRecParam4 = "";
	String videoRecParam5 = "";
	String videoRecParam6 = "";
	String videoRecParam7 = "";
	String videoRecParam8 = "";
	String videoRecParam9 = "";
	int videoRecPort = 0;
	int videoRelay = 0;
	int videoRelayOpenNat = 0;
	int videoRtpRewrite = 0;
	String videoScreenAddParam1 = "";
	String videoScreenAddParam2 = "";
	String videoScreenAddParam3 = "";
	String videoScreenIp = "";
	String videoScreenMrl = "";
	String videoScreenParam1 = "";
	String videoScreenParam2 = "";
	String videoScreenParam3 = "";
	String videoScreenParam4 = "";
	String videoScreenParam5 = "";
	String videoScreenParam6 = "";
	String videoScreenParam7 = "";
	String videoScreenParam8 = "";
	String videoScreenParam9 = "";
	int videoScreenPort = 0;
	String videoSdpFileName = "";
	String videoSdpFilePath = "";
	int videoSendSdp = 0;
	int videoSeparateJvm = 0;
	int videoStartPlay = 0;
	int videoStopOnStop = 0;
	int videoSuppressLocalRtp = 0;
	int videoTestMode = 0;
	int videoTestPlay = 0;
	String videoTitleLocalDirect = "";
	String videoTitleLocalStream = "";
	String videoTitleRemote = "";
	int videoTop = 0;
	String videoVenc = "";
	int videoVHeight = 0;
	int videoVWidth = 0;
	int videoWidth = 0;
	int voicemail = 0;
	int voicemailFailed = 0;
	int voiceRecFilename = 0;
	String voiceRecFilenamePrefix = "";
	int voiceRecFormat = 0;
	String voiceRecFtpAddr = "";
	String voiceRecHttpAddr = "";
	int voiceRecording = 0;
	int voiceRecordingBuff = 0;
	int voiceRecordingUploadSec = 0;
	int volumeIcons = 0;
	int vp8Payload = 0;
	int vp9Payload = 0;
	int waitForClose = 0;
	int waitForMediaEnch = 0;
	int waitForStun = 0;
	int waitForTransferNotify = 0;
	long waitForUnregister = 0;
	boolean wakeUp = false;
	boolean webcamInitFailed = false;
	Object webcamLock = new Object();
	/**
	 * Null until a list has been produced; resolveVideoDevice starts a lister only while this is
	 * still null.
	 */
	LinkedList<String> webcamNames = null;
	long webcamStartTime = 0;
	int webcamState = 0;
	String webLoadSetting = "";
	/**
	 * Hex SHA-256 read from video_download_sha256; while it is blank, isLibraryTrusted refuses
	 * every file.
	 */
	String webLoadDigest = "";
	String whitelist = "";
	String workDir = "";
	int wpapiCache = 0;
	int wpapiConnectPort = 0;
	int wpapiConnectPortGWSimple = 0;
	String wpapiConnectToAddress = "";
	String wpapiListenIp = "";
	int wpapiListenPort = 0;
	int wpapiListenPortTls = 0;
	int wpapiSecureConnectPort = 0;
	int wpapiUdpListenPort = 0;
	String wpNotificationPrefix = "";
	int wrongPubRegDetected = 0;

	/** an entry of the extern API list, filled by applyConfiguration */
	public static class ExternApiEntry
	{
		String url = "";
		String data = "";
		String event = "";
		String filter = "";
		int line = 0;
		int direction = 0;
	}

	/** source codes of setParameter, besides the ones the config loader passes */
	static final int SOURCE_STORED = 0;
	/**
	 * setValue, saveStr and writeSetting record their values under this source.
	 */
	static final int SOURCE_RUNTIME = 3;
	static final int SOURCE_DOCUMENT = 666;
	/**
	 * Values set from this source are also copied into apiValues, which apiParameter reads.
	 */
	static final int SOURCE_API = 888;

	/** built-in defaults of the keys that DEF can restore */
	static final String DEFAULT_SETTINGS = "serveraddress=\r\nproxyaddress=\r\nusername=\r\nsipusername=\r\npassword=\r\ndisplayname=\r\ncallto=\r\nloglevel=1\r\nautocfgsave=1\r\ncompact=false\r\n";

	/**
	 * Each instance whose constructor ran to its end; shutdownAll empties it.
	 */
	static Vector<PhoneCore> instances = new Vector<PhoneCore>();
	/**
	 * Last message passed to setGlobalError.
	 */
	static String globalError = "";
	/**
	 * Once disableSystemSettings sets this, setSystemProperty refuses every change for the rest of
	 * the run.
	 */
	static boolean systemSettingsDisabled = false;
	/**
	 * Lets initHttps install the TLS socket factory only once per JVM.
	 */
	static boolean httpsReady = false;
	static boolean videoEnabled = false;

	/**
	 * The attached applet window; helpers check it for null and then either fall back to stored
	 * values or skip the UI step.
	 */
	QuariVia frame = null;
	SimpleTcpServer apiServer = null;
	InetCheckThread inetCheck = null;
	/**
	 * Threads that called registerThread; shutdown interrupts all of them except the one running
	 * it.
	 */
	Vector<Thread> threads = new Vector<Thread>();
	/**
	 * Windows added through addWindow; shutdown disposes each of them.
	 */
	Vector<Window> windows = new Vector<Window>();
	/**
	 * Entries appended by createExternApi, in creation order.
	 */
	LinkedList<ExternApiEntry> externApis = new LinkedList<ExternApiEntry>();
	/**
	 * Only values set with SOURCE_API, kept apart so apiParameter can tell them from other
	 * sources.
	 */
	Hashtable<String, String> apiValues = new Hashtable<String, String>();
	/**
	 * Keys claimed by a locked setParameter call; after that, only further locked calls may change
	 * them.
	 */
	HashSet<String> lockedKeys = new HashSet<String>();
	String lastStep = "";
	/**
	 * Local address seen by the last performCheck, compared on the next call to detect a network
	 * change.
	 */
	String lastLocalAddress = "";
	long lastCheckTime = 0;
	/**
	 * Milliseconds the last checkConnection took, whether it succeeded or failed.
	 */
	int lastCheckDelay = 0;
	/**
	 * 0 before the first check, then 1 or 2 as checkConnection last found; a change updates the
	 * status text.
	 */
	int connectionState = 0;
	Random random = new Random();

	public PhoneCore()
	{
		try
		{
			// normalizePath appends a separator, so the concatenations below give folder paths
			// such as /home/u/.quarivia/; with no user.home, homeDir is empty and the folder
			// becomes the relative .quarivia/.
			workDir = normalizePath(System.getProperty("user.dir", ""));
			homeDir = normalizePath(System.getProperty("user.home", ""));
			userDirectory = homeDir + ".quarivia" + File.separator;
			stdUserDir = userDirectory;
			dataDir = userDirectory;
			// A relative name, so storeFile places it inside userDirectory.
			configFileName = "quarivia.cfg";
			try
			{
				// The folder that holds the classes or jar; any failure, such as a missing code
				// source, leaves altDir empty.
				altDir = normalizePath(new File(PhoneCore.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent());
			}
			catch (Throwable e) { altDir = ""; }
			parseLines(DEFAULT_SETTINGS, defaults);
			// At construction settingValues is still empty, so every key in the stored file is
			// taken here and marked with SOURCE_STORED.
			loadStore();
			// Read after loadStore so the upload retry list saved by an earlier run is restored.
			pendingUploads = getStr("pendinguploads", "");
			// Reached only when nothing above threw, so an instance that failed to construct is
			// not added to instances.
			instances.add(this);
		}
		catch (Throwable e)
		{
			// Logged through whichever instance getInstance finds, or to stdout when there is
			// none.
			logExceptionStatic("phone.ctor", e);
		}
	}

	public static PhoneCore getInstance()
	{
		// Falls back to the newest instance only when current is null; returns null when no
		// instance exists.
		if (current == null && instances.size() > 0) return instances.lastElement();
		return current;
	}

	public void attach(QuariVia frm)
	{
		frame = frm;
	}

	public void setModuleName(String name)
	{
		instanceTag = name;
	}

	// ------------------------------------------------------------------ settings store

	/** reads key=value lines into the map, skipping blank lines, comments and section headers */
	static void parseLines(String text, Hashtable<String, String> into)
	{
		if (text == null) return;
		for (String line : text.split("\r\n|\r|\n"))
		{
			line = line.trim();
			// Lines starting with #, ; or [ are skipped as a whole, so INI section headers are
			// ignored and all sections merge into one map.
			if (line.length() < 1 || line.charAt(0) == '#' || line.charAt(0) == ';' || line.charAt(0) == '[') continue;
			int pos = line.indexOf('=');
			// pos < 1 rejects lines without = and lines with an empty key, such as =x.
			if (pos < 1) continue;
			// Only the first = splits the line: 'Port = a=b' gives key port and value a=b. A key
			// that appears again replaces the earlier value.
			into.put(line.substring(0, pos).trim().toLowerCase(Locale.ENGLISH), line.substring(pos + 1).trim());
		}
	}

	File storeFile()
	{
		// An absolute configFileName is used as it is; a relative one is resolved inside
		// userDirectory.
		File f = new File(configFileName);
		if (f.isAbsolute()) return f;
		return new File(userDirectory, configFileName);
	}

	/** what the stored settings file holds; empty when there is none */
	Hashtable<String, String> readStore()
	{
		Hashtable<String, String> stored = new Hashtable<String, String>();
		// A missing file and a failed read both give an empty map, because readFile logs the error
		// and returns an empty string.
		if (storeFile().exists()) parseLines(readFile(storeFile().getPath()), stored);
		return stored;
	}

	/** loads the stored settings file into the current values */
	void loadStore()
	{
		try
		{
			Hashtable<String, String> stored = readStore();
			for (String key : stored.keySet())
			{
				// a value from the config file or the command line stays over the stored one
				if (settingValues.containsKey(key)) continue;
				settingValues.put(key, stored.get(key));
				settingNames.put(key, intToStr(SOURCE_STORED));
			}
			// Logged only when the file held at least one entry.
			if (stored.size() > 0) log(5, "EVENT,stored settings loaded from " + storeFile().getPath());
		}
		catch (Throwable e)
		{
			logException(3, "phone.loadstore", e);
		}
	}

	/** drops the current values that came only from the stored file; with onlyEmpty just the empty ones */
	void dropStored(boolean onlyEmpty)
	{
		// Loops over a copy of the keys because entries are removed inside the loop.
		for (String key : new Vector<String>(settingNames.keySet()))
		{
			// Only keys whose last source is SOURCE_STORED qualify, so a stored key that
			// setParameter later overwrote carries the new source and survives.
			if (intToStr(SOURCE_STORED).equals(settingNames.get(key)) && (!onlyEmpty || getRaw(key).length() < 1))
			{
				settingValues.remove(key);
				settingNames.remove(key);
			}
		}
	}

	String lookup(String key)
	{
		if (key == null) return null;
		// Keys are normalized the same way as in setParameter, so ' ServerAddress ' finds
		// serveraddress; a null key gives null.
		return settingValues.get(key.trim().toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Every string getter below goes through lookup, and def is returned only for absent keys, not
	 * for empty values.
	 */
	public String getStr(String key, String def) { String v = lookup(key); return v == null ? def : v; }
	public String getString(String key, String def) { return getStr(key, def); }
	public String getSetting(String key, String def) { return getStr(key, def); }
	public String getConfigString(String key, String def) { return getStr(key, def); }
	public String getRaw(String key) { return getStr(key, ""); }
	public String readSetting(String key) { return getStr(key, ""); }
	public String readSetting(String key, String def) { return getStr(key, def); }
	/**
	 * toInt trims and parses, so absent keys and text such as 'abc' or '3.5' give def.
	 */
	public int getInt(String key, int def) { return toInt(lookup(key), def); }
	public int getConfigInt(String key, int def) { return getInt(key, def); }
	/**
	 * For an absent key lookup returns null, the trim throws, and def is returned.
	 */
	public long getLong(String key, long def) { try { return Long.parseLong(lookup(key).trim()); } catch (Throwable e) { return def; } }
	/**
	 * Uses parseBool's rules: keywords, or numbers above 0 for true.
	 */
	public boolean getBool(String key, boolean def) { return parseBool(lookup(key), def); }

	/** the values the upload and the engine ask for by number: 5343 is the server address */
	public String getConfigString(int id)
	{
		// A non-empty server field in the attached window wins over the serveraddress setting,
		// which wins over the serverAddress field; any other id gives an empty string.
		if (id == 5343)
		{
			if (frame != null && frame.GetFieldServer().length() > 0) return frame.GetFieldServer();
			return getStr("serveraddress", serverAddress);
		}
		return "";
	}

	public String getInfo(int id)
	{
		// 75149 gives platform, else the os.name property; 45562 gives the bare host of the server
		// address, so sip:pbx.example:5060 gives pbx.example; 45563 gives the proxy address, else
		// the server address; any other id gives an empty string.
		switch (id)
		{
		case 75149: return platform.length() > 0 ? platform : getSystemProperty("os.name");
		case 45562: return getHost(getConfigString(5343));
		case 45563: return proxyAddress.length() > 0 ? proxyAddress : getConfigString(5343);
		}
		return "";
	}

	public String defaultValue(Hashtable<String, String> table, String key)
	{
		// Looks a key up in any given map with the store's key normalization; a null table or key
		// gives null.
		if (table == null || key == null) return null;
		return table.get(key.trim().toLowerCase(Locale.ENGLISH));
	}

	public String apiParameter(String key)
	{
		// Finds only values set with SOURCE_API; a key set only by another source gives an empty
		// string. key must not be null.
		String v = apiValues.get(key.trim().toLowerCase(Locale.ENGLISH));
		return v == null ? "" : v;
	}

	/**
	 * Sets one value from the given source. A locked key keeps its value against every later
	 * source that does not lock it too. With save set, the value is also queued for the next save.
	 * Returns true when the value changed.
	 */
	public boolean setParameter(String key, String value, boolean save, int source, boolean locked)
	{
		// A null key or value, or a key that is blank after trimming, is ignored and reported as
		// no change.
		if (key == null || value == null) return false;
		String k = key.trim().toLowerCase(Locale.ENGLISH);
		if (k.length() < 1) return false;
		// For example, a locked call sets proxyaddress; a later unlocked call, say from the stored
		// file, is refused and returns false, while another locked call still overwrites it.
		if (lockedKeys.contains(k) && !locked)
		{
			if (logLevel >= 5) log(5, "EVENT,parameter " + k + " is locked, not set from " + intToStr(source));
			return false;
		}
		if (locked) lockedKeys.add(k);
		// put returns the previous value, which the change result below is based on.
		String old = settingValues.put(k, value);
		// The source is recorded even when the value is the same, so a stored key set again at
		// runtime is no longer dropped by dropStored.
		settingNames.put(k, intToStr(source));
		if (source == 1 || source == 111 || source == 1011 || source == 1012) cfgFileContent.put(k, value);
		if (source == SOURCE_API) apiValues.put(k, value);
		if (save)
		{
			// Queued and time-stamped only; the file itself is written later by saveConfig.
			pendingSettings.put(k, value);
			config.asynccfgsave = now();
		}
		if (logLevel >= 6) log(6, "EVENT,parameter " + k + " set from " + intToStr(source));
		// True for a new key or a different value; setting 'a' over 'a' returns false.
		return old == null || !old.equals(value);
	}

	public void storeCommandlineParameter(String key, String value)
	{
		// Kept only in appletSettings; nothing is copied into settingValues here, and key must not
		// be null.
		appletSettings.put(key.trim().toLowerCase(Locale.ENGLISH), value);
	}

	/** reads key=value lines through setParameter and returns the server address they hold */
	public String parseConfig(String text, int source)
	{
		// Parsing into a temporary map first settles duplicate keys in the text to their last
		// value before any setParameter call.
		Hashtable<String, String> values = new Hashtable<String, String>();
		parseLines(text, values);
		for (String key : values.keySet())
		{
			// Unlocked and not queued for saving, so locked keys keep their values and nothing is
			// scheduled for the file.
			if (setParameter(key, values.get(key), false, source, false)) parametersChanged = true;
		}
		if (logLevel >= 5) log(5, "EVENT,config parsed (" + intToStr(source) + "): " + intToStr(values.size()) + " values");
		// Taken from the parsed text, not from settingValues, so the address is returned even when
		// a lock refused it.
		String server = values.get("serveraddress");
		return server == null ? "" : server;
	}

	/**
	 * Both go through setParameter with save set, so each call queues the key and stamps
	 * config.asynccfgsave.
	 */
	public void setValue(String key, int value) { setParameter(key, intToStr(value), true, SOURCE_RUNTIME, false); }
	public void saveStr(String key, String value) { setParameter(key, value, true, SOURCE_RUNTIME, false); }

	/** sets a value and writes it into the stored settings at once, leaving the rest stored as it was */
	public void writeSetting(String key, String value)
	{
		try
		{
			// Not queued for saving, because the stored file is rewritten just below.
			setParameter(key, value, false, SOURCE_RUNTIME, false);
			// Re-reading the file keeps the stored values of all other keys, even where they
			// differ from the current values, and writes none of the pending ones.
			Hashtable<String, String> stored = readStore();
			stored.put(key.trim().toLowerCase(Locale.ENGLISH), value);
			writeStore(stored);
		}
		catch (Throwable e)
		{
			logException(2, "phone.writesetting", e);
		}
	}

	public String remove(String key, String def)
	{
		// Takes the key out of all three maps and stamps a save request, so the next save writes
		// the file without it; an absent key returns def.
		String k = key.trim().toLowerCase(Locale.ENGLISH);
		String old = settingValues.remove(k);
		settingNames.remove(k);
		pendingSettings.remove(k);
		config.asynccfgsave = now();
		return old == null ? def : old;
	}

	/**
	 * Writes the current values to the stored settings file. With reset, what came from the stored
	 * file is dropped first, so only this run's values are kept. Without now, the save is left to
	 * the main timer.
	 */
	public void saveConfig(boolean reset, boolean now, int reason)
	{
		try
		{
			// With reset, values that came from the stored file are dropped and the file is
			// deleted before anything else happens.
			if (reset) resetSettings(false, true, reason);
			if (!now)
			{
				// Only the request time is set; nothing is written in this call.
				config.asynccfgsave = now();
				return;
			}
			// These two keys go into settingValues itself, so they remain current values after the
			// save.
			settingValues.put("cfgfileversion", intToStr(currentCfgVersion));
			// the upload retry list is kept with the settings, so a later start still has it
			settingValues.put("pendinguploads", pendingUploads);
			// Every current value is written, whatever its source, and the whole file is replaced.
			writeStore(settingValues);
			pendingSettings.clear();
			if (logLevel >= 5) log(5, "EVENT,settings saved to " + storeFile().getPath() + " (" + intToStr(reason) + ")");
		}
		catch (Throwable e)
		{
			logException(2, "phone.saveconfig", e);
		}
	}

	void writeStore(Hashtable<String, String> values) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy sorts the keys, so the lines of the file come out in the same order on
		// every save.
		for (String key : new TreeMap<String, String>(values).keySet())
		{
			// a reset is asked for by the start that gives resetsettings, not stored for the next
			if (key.equals("resetsettings")) continue;
			sb.append(key).append('=').append(values.get(key)).append("\r\n");
		}
		File f = storeFile();
		// Creates the user directory on the first save.
		if (f.getParentFile() != null) f.getParentFile().mkdirs();
		// Overwrites the file in UTF-8 with CRLF line ends; an exception here goes to the caller,
		// which logs it.
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(sb.toString());
		w.close();
	}

	/**
	 * Clears the settings: with all set every current value, else only those that came from the
	 * stored file; with store set the stored file is deleted too.
	 */
	public void resetSettings(boolean all, boolean store, int reason)
	{
		try
		{
			log(3, "EVENT,reset settings (" + intToStr(reason) + ")");
			if (all)
			{
				// Clears the queued saves too, so nothing pending from before the reset is written
				// later.
				settingValues.clear();
				settingNames.clear();
				pendingSettings.clear();
			}
			else
			{
				// Only values whose last source is the stored file are dropped; values from other
				// sources stay.
				dropStored(false);
			}
			// The file is deleted even when only stored values were dropped; a later saveConfig
			// creates it again.
			if (store) storeFile().delete();
		}
		catch (Throwable e)
		{
			logException(2, "phone.resetsettings", e);
		}
	}

	/**
	 * Short form that always deletes the stored file as well.
	 */
	public void resetSettings(boolean all, int reason) { resetSettings(all, true, reason); }

	/** brings a stored file of an old version to the current one: empty stored values are dropped */
	public void cleanupConfig()
	{
		// Stored keys with empty values are removed, and the version key is raised to
		// currentCfgVersion so the next save writes it.
		dropStored(true);
		settingValues.put("cfgfileversion", intToStr(currentCfgVersion));
	}

	public String fingerprint(String text)
	{
		try
		{
			// MD5 of the UTF-8 bytes as 32 lower-case hex digits; if the digest cannot be made,
			// the decimal String hashCode is returned, which has a different format.
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		catch (Throwable e)
		{
			return intToStr(text.hashCode());
		}
	}

	public String normalizeValue(String value)
	{
		return value == null ? "" : value.trim();
	}

	public String toExConfigFileName(String name)
	{
		int dot = name.lastIndexOf('.');
		// The dot counts only after the last separator: quarivia.cfg gives quarivia_ex.cfg, while
		// /etc.d/quarivia gives /etc.d/quarivia_ex.
		if (dot > name.lastIndexOf(File.separatorChar)) return name.substring(0, dot) + "_ex" + name.substring(dot);
		return name + "_ex";
	}

	public String decodeText(String text) { return text; }
	public String decodeCredential(String text) { return text; }
	public String decodePassword(boolean encode, String text) { return text; }

	public String defaultNumRewriteRules() { return ""; }

	public String addCustomValues(String list, String values, boolean sdp)
	{
		// An empty list takes values as given; a list that already contains values as a substring
		// is returned unchanged; otherwise values go on a new CRLF line, so a=1 plus b=2 gives
		// a=1, CRLF, b=2.
		if (list == null || list.length() < 1) return values;
		if (list.indexOf(values) >= 0) return list;
		return list + "\r\n" + values;
	}

	public String parseRtpExtraHeader(String text) { return text.trim(); }

	public static byte[] parseKey(String key)
	{
		// The UTF-8 bytes of the text; an encoding failure gives an empty array.
		try { return key.getBytes("UTF-8"); } catch (Throwable e) { return new byte[0]; }
	}

	public String keySuffix(String info)
	{
		return info.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]", "");
	}

	public int loadVolume(boolean speaker, int def)
	{
		// Reads volumeout for the speaker and volumein otherwise, with def for an absent or
		// non-numeric value.
		return getInt(speaker ? "volumeout" : "volumein", def);
	}

	public ExternApiEntry createExternApi(int index)
	{
		// Appends a new empty entry to externApis and returns that same object for the caller to
		// fill.
		ExternApiEntry e = new ExternApiEntry();
		externApis.add(e);
		return e;
	}

	// ------------------------------------------------------------------ text and number helpers

	public static int toInt(String s, int def) { try { return Integer.parseInt(s.trim()); } catch (Throwable e) { return def; } }
	/**
	 * Like toInt above: the text is trimmed first, and null, blank or malformed text returns def.
	 */
	public static float toFloat(String s, float def) { try { return Float.parseFloat(s.trim()); } catch (Throwable e) { return def; } }
	public static String intToStr(int i) { return String.valueOf(i); }
	public static String longToString(long l) { return String.valueOf(l); }
	public static String boolToStr(boolean b) { return b ? "true" : "false"; }
	public static String statusText(int status) { return "status " + intToStr(status); }
	public static long now() { return System.currentTimeMillis(); }

	public static String inetModeToStr(int mode)
	{
		switch (mode)
		{
		// Values outside 1 to 3 map to auto, which configureIp matches back to 0.
		case 1: return "ipv4";
		case 2: return "ipv6";
		case 3: return "dual";
		}
		return "auto";
	}

	public static String ipvToStr(int ipv)
	{
		if (ipv == 1) return "ipv4";
		if (ipv == 2) return "ipv6";
		return "none";
	}

	/** true, yes, on and numbers above 0 are enabled; false, no, off and other numbers are not */
	public boolean parseBool(String s, boolean def)
	{
		// A null value returns def.
		if (s == null) return def;
		s = s.trim().toLowerCase(Locale.ENGLISH);
		if (s.equals("true") || s.equals("yes") || s.equals("on")) return true;
		if (s.equals("false") || s.equals("no") || s.equals("off")) return false;
		// Numeric text counts as enabled above 0: '2' gives true, '0' and '-1' false; text that is
		// neither a keyword nor a number, such as 'maybe', returns def.
		int i = toInt(s, -99999);
		// -99999 serves as the not-a-number marker, so the literal text -99999 also returns def.
		if (i == -99999) return def;
		return i > 0;
	}

	public boolean checkFlag(String s) { return parseBool(s, false); }

	public boolean hasValue(String s) { return s != null && s.trim().length() > 0; }

	public String textBefore(String text, String sep, boolean ignoreCase)
	{
		// Without the separator the whole text is returned; textBefore('a:b', ':', false) is 'a'.
		int pos = ignoreCase ? text.toLowerCase(Locale.ENGLISH).indexOf(sep.toLowerCase(Locale.ENGLISH)) : text.indexOf(sep);
		return pos < 0 ? text : text.substring(0, pos);
	}

	public String textAfter(String text, String sep, boolean ignoreCase)
	{
		int pos = ignoreCase ? text.toLowerCase(Locale.ENGLISH).indexOf(sep.toLowerCase(Locale.ENGLISH)) : text.indexOf(sep);
		// A missing separator gives an empty string, unlike textBefore.
		return pos < 0 ? "" : text.substring(pos + sep.length());
	}

	public String textBetween(String text, String start, String end, boolean ignoreCase)
	{
		// 'x<a>y' with '<' and '>' gives 'a'; without the start the result is empty, and without
		// the end it is everything after the start.
		return textBefore(textAfter(text, start, ignoreCase), end, ignoreCase);
	}

	/** cuts the text at the separator; with dropSep the separator goes too */
	public String cutAfter(String text, String sep, boolean dropSep)
	{
		// 'key;rest' cut at ';' gives 'key' with dropSep and 'key;' without it; text without the
		// separator comes back unchanged.
		int pos = text.indexOf(sep);
		if (pos < 0) return text;
		return text.substring(0, dropSep ? pos : pos + sep.length());
	}

	public String replaceText(String text, String what, String with) { return text.replace(what, with); }

	/** replaces in the url; with pathOnly the scheme and host are left as they are */
	public String replaceInUrl(String url, String what, String with, boolean pathOnly)
	{
		int start = 0;
		if (pathOnly)
		{
			int scheme = url.indexOf("://");
			start = scheme < 0 ? 0 : url.indexOf('/', scheme + 3);
			if (start < 0) return url;
		}
		return url.substring(0, start) + url.substring(start).replace(what, with);
	}

	public String escape(String s)
	{
		if (s == null) return "";
		// Commas become %2C and line breaks become spaces, so the text stays inside one
		// comma-separated field of a single log line.
		return s.replace(",", "%2C").replace("\r", " ").replace("\n", " ");
	}

	public static String dateString() { return new SimpleDateFormat("yyyyMMdd").format(new Date()); }
	public static String timeString() { return new SimpleDateFormat("HHmmss").format(new Date()); }
	public static String dateTimeString() { return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()); }

	public static String bytesToString(byte[] buf, int offset, int len)
	{
		// Decodes the byte range as UTF-8; a bad offset or length gives an empty string.
		try { return new String(buf, offset, len, "UTF-8"); } catch (Throwable e) { return ""; }
	}

	public Color parseColor(String s, Color def)
	{
		try
		{
			if (s == null || s.trim().length() < 1) return def;
			s = s.trim();
			// Text such as '#ff8000' or '0xff8000' goes through Color.decode.
			if (s.charAt(0) == '#' || s.startsWith("0x")) return Color.decode(s);
			if (s.indexOf(',') > 0)
			{
				// '255,128,0' gives that RGB colour; fewer than three parts, or a part above 255,
				// throws and returns def, and a part that is not a number counts as 0.
				String[] p = s.split(",");
				return new Color(toInt(p[0], 0), toInt(p[1], 0), toInt(p[2], 0));
			}
			// Any other text is looked up as a static field of Color, so 'Red' gives Color.red; an
			// unknown name throws and returns def.
			return (Color) Color.class.getField(s.toLowerCase(Locale.ENGLISH)).get(null);
		}
		catch (Throwable e)
		{
			return def;
		}
	}

	/**
	 * The result lies between min and max-1: (5, 10) gives 5 to 9; when max is not above min, the
	 * bound becomes 1 and min is always returned.
	 */
	public int randomBetween(int min, int max) { return min + random.nextInt(Math.max(1, max - min)); }

	/**
	 * Returns early when interrupted, and the interruption is swallowed.
	 */
	public void pause(int ms) { try { Thread.sleep(ms); } catch (Throwable e) {} }

	public static boolean isAndroid() { return isAndroid; }

	public String translate(String text) { return text; }

	// ------------------------------------------------------------------ files and paths

	public String normalizePath(String path)
	{
		if (path == null || path.length() < 1) return "";
		// '/tmp' gives '/tmp/'; a path that already ends in a separator is kept, and null or empty
		// gives ''.
		if (path.endsWith("/") || path.endsWith(File.separator)) return path;
		return path + File.separator;
	}

	public String fixPath(String path)
	{
		if (path == null) return "";
		path = path.trim();
		// On '/' systems backslashes become slashes, so a\b becomes a/b; elsewhere the trimmed
		// text is kept.
		if (File.separatorChar == '/') path = path.replace('\\', '/');
		return path;
	}

	public String expandPath(String path)
	{
		// '~/x' becomes the home folder followed by '/x'; other paths pass unchanged.
		if (path != null && path.startsWith("~")) return System.getProperty("user.home", "") + path.substring(1);
		return path;
	}

	public void createDirs(String path) { try { new File(path).mkdirs(); } catch (Throwable e) { logException(3, "phone.createdirs", e); } }

	/**
	 * Only regular files count; directories and null or empty paths give false.
	 */
	public boolean fileExists(String path) { try { return path != null && path.length() > 0 && new File(path).isFile(); } catch (Throwable e) { return false; } }

	public String readFile(String path)
	{
		try
		{
			// The whole file is decoded as UTF-8; a failure is logged at level 3 and gives an
			// empty string, the same as an empty file.
			InputStream in = new FileInputStream(path);
			String s = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return s;
		}
		catch (Throwable e)
		{
			logException(3, "phone.readfile " + path, e);
			return "";
		}
	}

	/**
	 * File.length gives 0, not -1, for a missing file.
	 */
	public long fileSize(String path) { try { return new File(path).length(); } catch (Throwable e) { return -1; } }
	public boolean deleteFile(String path) { try { return new File(path).delete(); } catch (Throwable e) { return false; } }
	/**
	 * A missing file is never valid, even with minSize 0.
	 */
	public boolean isFileValid(String path, int minSize) { return fileExists(path) && fileSize(path) >= minSize; }
	/**
	 * Directories and files that exist but cannot be read are excluded; a missing file is not.
	 */
	public boolean isFileExcluded(String path) { File f = new File(path); return f.isDirectory() || (f.exists() && !f.canRead()); }

	/** true when the file's SHA-256 is the one video_download_sha256 gives */
	public boolean isLibraryTrusted(String path)
	{
		// without a digest no library is trusted, and the file is not read
		if (webLoadDigest.trim().length() < 1) return false;
		try
		{
			// The whole file is read into memory and its hex digest compared ignoring case; a read
			// failure is logged and gives false.
			byte[] d = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(new File(path).toPath()));
			return HexFormat.of().formatHex(d).equalsIgnoreCase(webLoadDigest.trim());
		}
		catch (Throwable e)
		{
			logException(3, "phone.islibrarytrusted " + path, e);
			return false;
		}
	}

	public String fileNameOf(String path) { return new File(path).getName(); }
	public String shortFileName(String path) { return fileNameOf(path).replace(' ', '_'); }

	public String changeExtension(String path, String ext)
	{
		int dot = path.lastIndexOf('.');
		// 'a/b.txt' with 'wav' gives 'a/b.wav'; 'a.d/b' gives 'a.d/b.wav' because that dot lies
		// before the last separator.
		if (dot <= path.lastIndexOf(File.separatorChar)) return path + "." + ext;
		return path.substring(0, dot + 1) + ext;
	}

	public boolean copyFile(String from, String to)
	{
		try
		{
			// Copies every byte and overwrites the target; any failure is logged and reported as
			// false.
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			in.transferTo(out);
			in.close();
			out.close();
			return true;
		}
		catch (Throwable e)
		{
			logException(3, "phone.copyfile " + from, e);
			return false;
		}
	}

	/** waits until the file exists and its size stays the same for a moment */
	public void waitForFile(String path, long timeout)
	{
		long end = now() + timeout;
		// -2 cannot equal any polled size, so at least two polls 100 ms apart are needed; a
		// missing file polls as -1 and never counts as settled. After the timeout it returns with
		// nothing reported.
		long size = -2;
		while (now() < end)
		{
			long s = fileExists(path) ? fileSize(path) : -1;
			if (s >= 0 && s == size) return;
			size = s;
			pause(100);
		}
	}

	public String libExtension()
	{
		// The JVM's native library name for 'x', such as libx.so, x.dll or libx.dylib, gives so,
		// dll or dylib.
		String lib = System.mapLibraryName("x");
		return lib.substring(lib.lastIndexOf('.') + 1);
	}


	/** where the program came from: the applet's code base, else the folder of its classes */
	public String getBasePath()
	{
		try
		{
			// The window's code base is used only when it runs hosted, not standalone; any failure
			// falls through to the class location.
			if (frame != null && !frame.isStandalone && frame.getCodeBase() != null) return frame.getCodeBase().toString();
		}
		catch (Throwable e) {}
		try
		{
			return PhoneCore.class.getProtectionDomain().getCodeSource().getLocation().toString();
		}
		catch (Throwable e)
		{
			return "";
		}
	}

	public URL makeUrl(String url) throws Exception { return new URL(url); }

	/** the document URL given by the browser that hosts the applet; none when standalone */
	public URL getDocumentUrl()
	{
		try
		{
			// Any failure while asking the window also gives null.
			if (frame != null && !frame.isStandalone) return frame.getDocumentBase();
		}
		catch (Throwable e) {}
		return null;
	}

	String readUrl(String url) throws Exception
	{
		URLConnection c = new URL(url).openConnection();
		// Connecting may take up to 6 s and reading up to 10 s; the body is read whole as UTF-8,
		// and errors go to the caller.
		c.setConnectTimeout(6000);
		c.setReadTimeout(10000);
		InputStream in = c.getInputStream();
		String s = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return s;
	}

	// ------------------------------------------------------------------ logging

	/** a message at or under the log level goes to stdout, the log window and the log file */
	public void log(int level, String msg)
	{
		// Lower numbers are more severe; a message passes when its level is at most logLevel.
		if (level > logLevel) return;
		String line = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " " + msg;
		System.out.println(line);
		try
		{
			// Failures of the log window are ignored, so logging never throws back to its caller.
			if (frame != null && frame.logframe != null) frame.logframe.append(line);
		}
		catch (Throwable e) {}
		if (canLogToFile > 0) writeLogFile(line);
	}

	synchronized void writeLogFile(String line)
	{
		try
		{
			// Opened in append mode and closed again for each line; the method is synchronized so
			// lines from different threads do not interleave.
			String dir = logPath.length() > 0 ? logPath : userDirectory;
			new File(dir).mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "quarivia_log.txt"), true), "UTF-8");
			w.write(line + "\r\n");
			w.close();
		}
		catch (Throwable e)
		{
			// Reported on stdout only, so a failing log file does not call log again.
			System.out.println("ERROR,cannot write log file " + e);
		}
	}

	/**
	 * Warnings log at 2 and fatal messages at 1, so at the default logLevel of 1 only the fatal
	 * ones pass.
	 */
	public void logWarning(String msg) { log(2, msg); }
	public void logFatal(String msg) { log(1, msg); }

	public void logException(int level, String msg, Throwable e)
	{
		log(level, "ERROR," + msg + " " + e);
		// The stack trace follows only when logLevel is at least 5 and the message itself passed
		// the level filter.
		if (logLevel >= 5 && level <= logLevel) e.printStackTrace(System.out);
	}


	public static void logExceptionStatic(String msg, Throwable e)
	{
		// Logs at level 1 through the instance getInstance finds; without one, the message goes
		// straight to stdout.
		if (getInstance() != null) getInstance().logException(1, msg, e);
		else System.out.println("ERROR," + msg + " " + e);
	}

	public static void setGlobalError(String msg)
	{
		globalError = msg;
		// The message is kept even when there is no instance to log it.
		if (getInstance() != null) getInstance().log(1, "ERROR," + msg);
	}

	/** a warning is logged and shown in the status text */
	public void showWarning(String msg)
	{
		log(2, msg);
		// The status text changes only while a window is attached.
		if (frame != null) frame.SetStatusText(msg);
	}

	public void applyLogLevel()
	{
		// The configured level is restored first and then clamped by applySettings.
		logLevel = configuredLogLevel;
		applySettings();
	}

	/** keeps the log level between minloglevel and maxloglevel */
	public void applySettings()
	{
		// maxLogLevel 0 leaves the top open; the minimum is applied last, so it wins when the
		// bounds cross: logLevel 9 with max 3 and min 4 ends at 4.
		if (maxLogLevel > 0 && logLevel > maxLogLevel) logLevel = maxLogLevel;
		if (logLevel < minLogLevel) logLevel = minLogLevel;
	}

	public void addWindow(Window w) { windows.add(w); }

	public void registerThread(String name)
	{
		// Records the calling thread, not a new one, so it has to be called from the thread that
		// shutdown should interrupt.
		threads.add(Thread.currentThread());
		lastStep = name;
	}

	/**
	 * Only updates lastStep, and logs at level 7.
	 */
	public void checkpoint(String name) { lastStep = name; if (logLevel >= 7) log(7, "EVENT,checkpoint " + name); }

	// ------------------------------------------------------------------ system

	public static void disableSystemSettings() { systemSettingsDisabled = true; }

	public static boolean setSystemProperty(String key, String value)
	{
		// Returns false after disableSystemSettings, or when the JVM refuses the change.
		if (systemSettingsDisabled) return false;
		try
		{
			System.setProperty(key, value);
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public static String getSystemProperty(String key)
	{
		// Missing keys and refused reads both give an empty string.
		try { return System.getProperty(key, ""); } catch (Throwable e) { return ""; }
	}

	/** HTTPS with the JVM's default trust store, so certificates are checked as usual */
	public void initHttps()
	{
		try
		{
			if (httpsReady) return;
			SSLContext ctx = SSLContext.getInstance("TLS");
			// Null key and trust managers select the JVM defaults; a failure is logged and leaves
			// httpsReady false, so a later call tries again.
			ctx.init(null, null, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
			httpsReady = true;
		}
		catch (Throwable e)
		{
			logException(3, "phone.inithttps", e);
		}
	}

	public void setLocale(String loc)
	{
		// 'de_DE' becomes the tag de-DE; null or blank input keeps the current locale.
		if (loc != null && loc.trim().length() > 0) locale = Locale.forLanguageTag(loc.trim().replace('_', '-'));
	}

	public void setLanguage(String lang)
	{
		if (lang == null || lang.trim().length() < 1) return;
		// A positive number sets languageId; anything else, including '0', is kept as
		// languageCode.
		int id = toInt(lang, -1);
		if (id > 0) languageId = id;
		else languageCode = lang.trim();
	}

	/** the platform key starts from a clean set of platform flags */
	public void onPlatformSet()
	{
		isService = false;
		isUnixService = false;
		isSdk = false;
	}

	public void setUnixServicePorts()
	{
		// Sets constant API ports: 18522 for both connect ports and 18521 for listening.
		wpapiConnectPort = 18522;
		wpapiSecureConnectPort = 18522;
		wpapiListenPort = 18521;
		wpapiConnectPortGWSimple = 0;
	}

	public void onServerAddressLoaded()
	{
		// Takes the attached window's server field; without a window, serverAddress is left as it
		// was.
		if (frame != null) serverAddress = frame.GetFieldServer();
	}

	// ------------------------------------------------------------------ network

	public String cleanName(String name)
	{
		if (name == null) return "";
		name = name.trim();
		// Removes only one leading sip:, in any case; sips: and other schemes stay.
		if (name.toLowerCase(Locale.ENGLISH).startsWith("sip:")) name = name.substring(4);
		return name;
	}

	/** host without scheme, port or parameters */
	public String getHost(String address)
	{
		String a = cleanName(address);
		// 'sip:pbx.example:5060;transport=tcp' loses sip:, then the parameters, then the port,
		// giving pbx.example.
		int semi = a.indexOf(';');
		if (semi >= 0) a = a.substring(0, semi);
		// For a bracketed IPv6 address, what lies inside the brackets is returned, so [::1]:5060
		// gives ::1.
		if (a.startsWith("[")) return a.substring(1, Math.max(1, a.indexOf(']')));
		int colon = a.indexOf(':');
		// Only a single colon is read as a port separator, so an unbracketed IPv6 address such as
		// fe80::1 is kept whole.
		if (colon >= 0 && colon == a.lastIndexOf(':')) a = a.substring(0, colon);
		return a;
	}

	public String cleanServerAddress(String address) { return getHost(address); }

	/**
	 * Returns the lower-cased host only; no DNS lookup happens here.
	 */
	public String resolveServer(String name) { return getHost(name).toLowerCase(Locale.ENGLISH); }

	public boolean hasPort(String address)
	{
		String a = cleanName(address);
		int colon = a.lastIndexOf(':');
		// host:5060 gives true; [::1] gives false because its last colon lies before the ]; a port
		// that is not a number, or is 0, gives false.
		return colon > 0 && colon > a.lastIndexOf(']') && toInt(a.substring(colon + 1), -1) > 0;
	}

	public String withPort(String address, int port) { return address + ":" + intToStr(port); }

	/** the local address used to reach the host, found without sending anything */
	public String getLocalIp(String host)
	{
		try
		{
			// Connecting a UDP socket only chooses a route and sends no packet, and port 5060
			// serves just that choice; a host that cannot be resolved gives an empty string.
			DatagramSocket s = new DatagramSocket();
			s.connect(InetAddress.getByName(host), 5060);
			String ip = s.getLocalAddress().getHostAddress();
			s.close();
			return ip;
		}
		catch (Throwable e)
		{
			return "";
		}
	}

	public boolean isLanAddress(String address)
	{
		try
		{
			InetAddress a = InetAddress.getByName(getHost(address));
			// Private ranges, loopback and link-local addresses count as LAN; a name that fails to
			// resolve counts as not LAN.
			return a.isSiteLocalAddress() || a.isLoopbackAddress() || a.isLinkLocalAddress();
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public boolean isSameSubnet(String ip1, String ip2)
	{
		try
		{
			byte[] a = InetAddress.getByName(getHost(ip1)).getAddress();
			byte[] b = InetAddress.getByName(getHost(ip2)).getAddress();
			return a.length == 4 && b.length == 4 && a[0] == b[0] && a[1] == b[1] && a[2] == b[2];
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	public void applyLocalIp(String ip)
	{
		if (ip != null && ip.length() > 0 && favLocalIp.length() < 1) favLocalIp = ip;
	}

	/** takes the IP version choices given as text; an IPv6 server address needs IPv6 */
	public void configureIp(String inetmode, String ipv4, String ipv6, String prefer, String listen6, String bind, String server, String proxy)
	{
		// Each mode from 0 to 3 is compared by name, so 'ipv6' sets 2 and unknown text leaves inet
		// as it was; all text arguments must be non-null.
		for (int m = 0; m < 4; m++) if (inetModeToStr(m).equalsIgnoreCase(inetmode.trim())) inet = m;
		hasIpv4 = parseBool(ipv4, hasIpv4);
		ipv6Enabled = parseBool(ipv6, ipv6Enabled);
		preferIpv = toInt(prefer, preferIpv);
		listenOnIpv6 = parseBool(listen6, listenOnIpv6);
		if (bind.length() > 0) bindIp = bind;
		// A [ in the server or proxy marks an IPv6 literal, which turns IPv6 on whatever the ipv6
		// argument says.
		if (server.indexOf('[') >= 0 || proxy.indexOf('[') >= 0) ipv6Enabled = true;
		ipv4Checked = true;
		ipv6Checked = true;
		ipvCheckState = 1;
	}

	/** the SIP engine is not part of this program, so no call is ever active and nothing registers */
	public int getCallCount() { return 0; }
	public boolean isConnected() { return false; }
	/**
	 * Follows getCallCount, so it is false here.
	 */
	public boolean isBusy() { return getCallCount() > 0; }
	public boolean canProcessAudio() { return mediaEngine != null; }
	public boolean hasAecSupport() { return canProcessAudio(); }
	/**
	 * Tunnelling is possible only while a tunnel server address is set.
	 */
	public static boolean canUseTunneling() { return tunnelServerAddress.length() > 0; }
	public int getConnectionType() { return connectionType; }
	public int getTransportMode() { return transport; }

	/** the time the last connectivity check took to connect, in ms */
	public int getNetworkDelay() { return lastCheckDelay; }

	/**
	 * Four processors give 2000.
	 */
	public int cpuScore() { return Runtime.getRuntime().availableProcessors() * 500; }

	public static boolean isVideoSupported() { return true; }
	public static boolean isVideoEnabled() { return videoEnabled; }
	public static void setVideoEnabled(boolean enabled) { videoEnabled = enabled; }

	public boolean codecCapApplies() { return codecCapMode != 0; }
	/**
	 * Requires a licence level of 50 or more.
	 */
	public boolean allowsRestrictedCodec() { return licenseLevel >= 50; }

	/** keeps every codec value within 0 (off), 1 (allowed) and 2 (preferred) */
	public void adjustCodecs()
	{
		// Each is clamped, so 5 becomes 2 and -1 becomes 0.
		basicCodecAlt = Math.max(0, Math.min(2, basicCodecAlt));
		upperCodec = Math.max(0, Math.min(2, upperCodec));
		upperCodecSecond = Math.max(0, Math.min(2, upperCodecSecond));
		upperCodecThird = Math.max(0, Math.min(2, upperCodecThird));
	}

	public void applyBrand() { if (logLevel >= 5) log(5, "EVENT,brand " + intToStr(brandId)); }
	public void applyEd137() { if (ed137 > 0 && logLevel >= 5) log(5, "EVENT,ed137 mode " + intToStr(ed137)); }
	public void applyIms3gpp() { if (logLevel >= 5) log(5, "EVENT,ims3gpp " + intToStr(ims3gpp)); }
	public void initEncryptionSeries() { if (logLevel >= 5) log(5, "EVENT,encryption series " + intToStr(encryptionSeries)); }
	public void scheduleJob() { if (logLevel >= 5) log(5, "EVENT,job scheduled at " + intToStr(jHour) + ":" + intToStr(jMin)); }

	public void setPushNotifications(int value, int reason)
	{
		// pushInitialized becomes true whatever value is given.
		pushNotifications = value;
		pushInitialized = true;
	}

	public void setVoiceRecUpload(String url)
	{
		uploadUrl = url;
	}

	// ------------------------------------------------------------------ licence and provisioning

	/**
	 * No licence id: demo mode and no dialog. A licence id goes to the licence server, and what it
	 * refuses leaves licenseResult at 1. Nothing here raises the licence levels.
	 */
	public void processLicense()
	{
		// Reset first, so a missing or failed id never leaves an earlier result behind.
		licenseResult = 0;
		if (licenseId.trim().length() < 1)
		{
			log(5, "EVENT,no license, demo mode");
			return;
		}
		// A verified id sets 2; the licence levels themselves stay unchanged.
		if (LicenseServer.verify(licenseId.trim()))
		{
			licenseResult = 2;
		}
		else
		{
			licenseResult = 1;
			log(2, "WARNING,license verification failed, demo mode");
		}
	}

	/** the address the server key is resolved through: http_addr, else ftp_autoprovisioning, else ftp_addr */
	String provisioningAddress()
	{
		// The first non-empty address wins; all three empty give an empty string, which provision
		// treats as no address.
		if (httpAddr.length() > 0) return httpAddr;
		if (ftpAutoProvisioning.length() > 0) return ftpAutoProvisioning;
		return ftpAddr;
	}

	/**
	 * Resolves a short server name through the provisioning address. The answer is read as
	 * key=value lines and its serveraddress goes to provisionedServer, which stays empty on failure.
	 */
	public void provision(String key, boolean force, boolean quiet, int reason)
	{
		// Cleared first, so any early return or failure leaves it empty.
		provisionedServer = "";
		try
		{
			String addr = provisioningAddress();
			// A missing address or key is logged as a warning unless quiet is set, which lowers it
			// to level 5.
			if (addr.length() < 1 || key == null || key.length() < 1)
			{
				log(quiet ? 5 : 2, "WARNING,autoprovisioning has no address for " + key);
				return;
			}
			String url;
			if (addr.indexOf("SERVERKEY") >= 0) url = addr.replace("SERVERKEY", URLEncoder.encode(key, "UTF-8"));
			else url = addr + (addr.indexOf('?') >= 0 ? "&" : "?") + "serverkey=" + URLEncoder.encode(key, "UTF-8");
			log(5, "EVENT,autoprovisioning (" + intToStr(reason) + ") from " + url);
			Hashtable<String, String> answer = new Hashtable<String, String>();
			// Uses readUrl's 6 s connect and 10 s read limits; the answer is read in the same line
			// format as the config files.
			parseLines(readUrl(url), answer);
			String server = answer.get("serveraddress");
			if (server != null && server.length() > 0)
			{
				provisionedServer = server;
				// The key goes into the stored file at once, so it is kept even without a later
				// save.
				writeSetting("lastopcode", key);
			}
		}
		catch (Throwable e)
		{
			logException(quiet ? 5 : 2, "autoprovisioning " + key, e);
		}
	}

	// ------------------------------------------------------------------ connectivity check

	/** the target of the connectivity check: networkchecksdomain, else the configured server */
	String checkTarget()
	{
		// Blank when neither is set, which checkConnection counts as a failure.
		if (networkChecksDomain.trim().length() > 0) return networkChecksDomain.trim();
		return getConfigString(5343);
	}

	/**
	 * Tries to reach the check target within a short timeout: host:port by TCP, a host alone by
	 * its reachability. Returns 1 when reached and 2 on failure.
	 */
	public int checkConnection(boolean quiet, boolean force)
	{
		String target = checkTarget();
		// Starts as failure, so an empty target, a refused connection or any exception all give 2.
		int state = 2;
		long t0 = now();
		try
		{
			if (target.length() > 0)
			{
				String host = getHost(target);
				String a = cleanName(target);
				// pbx.example:5061 makes a TCP connect to port 5061 with a 3 s limit; pbx.example
				// alone falls back to InetAddress.isReachable, which uses ICMP or a TCP echo probe
				// as the JVM allows.
				int port = hasPort(a) ? toInt(a.substring(a.lastIndexOf(':') + 1), 0) : 0;
				if (port > 0)
				{
					Socket s = new Socket();
					s.connect(new InetSocketAddress(host, port), 3000);
					s.close();
					state = 1;
				}
				else if (InetAddress.getByName(host).isReachable(3000))
				{
					state = 1;
				}
			}
		}
		catch (Throwable e)
		{
			if (logLevel >= 5) log(5, "EVENT,network check error " + e);
		}
		lastCheckTime = now();
		// The delay covers failures too, so a connect that timed out records about 3000 ms.
		lastCheckDelay = (int) (lastCheckTime - t0);
		if (state == 2) lastFailTime = lastCheckTime;
		log(quiet ? 5 : 3, "EVENT,network check " + target + (state == 1 ? " ok" : " failed"));
		// connectionState starts at 0, so the first check always updates the status text; after
		// that, only changes do.
		if (state != connectionState)
		{
			if (frame != null) frame.SetStatusText(state == 1 ? "Network connection ok" : "Network connection failed (" + target + ")");
			connectionState = state;
		}
		return state;
	}

	/**
	 * True within 3000 ms of the last checkConnection.
	 */
	public boolean recentlyChecked() { return now() - lastCheckTime < 3000; }

	/** true when the local address towards the check target has changed, so a new check is due */
	public boolean performCheck(boolean initial)
	{
		String target = checkTarget();
		String local = target.length() > 0 ? getLocalIp(getHost(target)) : "";
		// A call with initial set records the address without reporting a change; an empty target
		// or a host that cannot be resolved records an empty address.
		boolean changed = !initial && !local.equals(lastLocalAddress);
		if (changed) log(3, "EVENT,network changed from " + lastLocalAddress + " to " + local);
		lastLocalAddress = local;
		return changed;
	}

	// ------------------------------------------------------------------ API and notifications

	/** logs the event and hands it to the connected API client */
	public void sendNotification(String msg)
	{
		log(5, "EVENT,notification " + msg);
		// Each message ends in CRLF for the API client; without a server only the log line
		// remains.
		if (apiServer != null) apiServer.send(msg + "\r\n");
	}

	// ------------------------------------------------------------------ webcam

	/**
	 * Lists the webcams when not done yet and returns the listed device that the configured name
	 * picks: a number picks by position, else the first name that contains it. Otherwise the name
	 * is returned as given.
	 */
	public String resolveVideoDevice(String name)
	{
		try
		{
			// video_download is the web-load flag: the lister then fetches the library from getBasePath()
			webLoadSetting = getConfigString("video_download", webLoadSetting);
			// the SHA-256 that a library fetched by the web load must have; without it none is loaded
			webLoadDigest = getConfigString("video_download_sha256", webLoadDigest);
			if (webcamNames == null)
			{
				// The lister runs on its own thread and is waited for at most 20 s; if webcamNames
				// is still null afterwards, the name is returned unchanged.
				webcamlister lister = new webcamlister(this);
				lister.start();
				lister.join(20000);
			}
			if (webcamNames == null) return name;
			String found = null;
			// A numeric name picks by position from 0, so '1' gives the second listed camera,
			// unless that entry is the NoWebcamFound placeholder.
			int index = toInt(name, -1);
			if (index >= 0 && index < webcamNames.size() && !webcamNames.get(index).equals("NoWebcamFound")) found = webcamNames.get(index);
			for (String cam : webcamNames)
			{
				// When the position does not apply, the first listed name that contains the text,
				// ignoring case, wins; an empty name matches the first real camera.
				if (found == null && !cam.equals("NoWebcamFound") && cam.toLowerCase(Locale.ENGLISH).indexOf(name.toLowerCase(Locale.ENGLISH)) >= 0) found = cam;
			}
			log(5, "EVENT,webcam " + name + (found == null ? " not listed, kept as given" : " resolved to " + found));
			if (found != null) return found;
		}
		catch (Throwable e)
		{
			logException(3, "phone.resolvevideodevice", e);
		}
		// Exceptions, such as a null name, end in returning the name as given.
		return name;
	}

	// ------------------------------------------------------------------ shutdown

	/** stops what this phone started and saves its settings as autocfgsave says */
	void shutdown()
	{
		// terminated makes repeated calls return at once.
		if (terminated) return;
		terminated = true;
		stopping = true;
		try
		{
			// Order: API server, connectivity thread, settings save with reason 9, windows, then
			// the other registered threads.
			if (apiServer != null)
			{
				apiServer.terminate();
				apiServer.close();
			}
			if (inetCheck != null) inetCheck.requestStop();
			// Only when autoCfgSave is above 0, and the write is immediate rather than left to the
			// timer.
			if (autoCfgSave > 0) saveConfig(false, true, 9);
			for (Window w : windows) w.dispose();
			// The current thread is skipped so the caller is not interrupted by its own shutdown.
			for (Thread t : threads) if (t != Thread.currentThread()) t.interrupt();
		}
		catch (Throwable e)
		{
			logException(3, "phone.shutdown", e);
		}
		log(3, "EVENT,shutdown finished");
	}

	public static void shutdownAll()
	{
		appExiting = true;
		// A copy is iterated so changes to instances during shutdown do not disturb the loop; the
		// list is cleared afterwards, so getInstance then returns current or null.
		for (PhoneCore p : new Vector<PhoneCore>(instances)) p.shutdown();
		instances.clear();
	}
}
