/*
 * Defines, as String constants in one interface, the command names, message types, attribute keys,
 * node names and status texts of the client command protocol, plus one byte array. There are no
 * methods: a class either implements the interface to use the names unqualified or writes
 * ProtocolConstants.NAME. Many constants in different groups hold the same string, such as
 * "status", "pid" or "url", so an equal string does not point to a single constant. Each String
 * field is a compile-time constant that referencing classes copy into their own class files, so a
 * changed value takes effect there only after they are recompiled.
 */
package prirono.client;

/**
 * Prirono Client Command Protocol strings and constants.
 */
public interface ProtocolConstants
{

	/**
	 * TYPE_KEY has no public modifier, but every field of an interface is implicitly public,
	 * static and final, so it is as visible as the fields marked public. The mixed modifier orders
	 * further down, such as "static final public", change nothing either. Its value "type" is also
	 * held by TYPE, PULL_STREAM_TYPE and PULL2_STREAMSIGNAL_TYPE.
	 */
	static final String TYPE_KEY = "type";
	
	public static final String TEST_TYPE = "test";
	
	public static final String SYSTRAY_ICON_CMD = "icon";
	public static final String SYSTRAY_ICON_NAME_STD = "namestd";
	public static final String SYSTRAY_ICON_NAME_ERR = "nameerr";
	/**
	 * The SYSTRAY_HAS_KIND_* values "pusher", "puller" and "enabled" are distinct from each other
	 * and from SYSTRAY_HAS_KIND's own value "kind".
	 */
	public static final String SYSTRAY_HAS_CMD = "has";
	public static final String SYSTRAY_HAS_KIND = "kind";
	public static final String SYSTRAY_HAS_KIND_PUSHER = "pusher";
	public static final String SYSTRAY_HAS_KIND_PULLER = "puller";
	public static final String SYSTRAY_HAS_KIND_ENABLED = "enabled";
	
	/**
	 * WP_TYPE_DEPRECATED and WP_TYPE hold different strings, "wp" and "osa". WP_TYPE's "osa" is
	 * also the value of CMD_OPEN_OSA and PULL2_OPEN_OSA, so a received "osa" matches all three.
	 */
	public static final String WP_TYPE_DEPRECATED = "wp";
	public static final String WP_TYPE = "osa";
	public static final String HUGIN_TYPE = "hugin";
	public static final String IAS_TYPE = "ias";
	public static final String MEDIAPULL_TYPE = "mediapull";
	/**
	 * FLVMETA_TYPE holds the same "flvmeta" as FLVMETA_CMD further down.
	 */
	public static final String FLVMETA_TYPE = "flvmeta";
	public static final String UICTL_TYPE = "uictl";
	public static final String PHASE03_TYPE = "phase03";
	/**
	 * TUNNEL_TYPE holds the same "tunnel" as PULL2_OPEN_TUNNEL.
	 */
	public static final String TUNNEL_TYPE = "tunnel";
	public static final String FORWARD_TYPE = "forward";
	
	static final String EMBED_NAME = "pm.embed";
	static final String PRELOADER = "preloader";
	
	static final String CMD_KEY = "cmd";
	static final String STAT_OSADATA = "osadata";

	/**
	 * Eight constants hold "status": this one, EULA_CMD_STATUS, EULA_ATTR_STATUS,
	 * MSL_IAS_CMD_STATUS, ATTR_STATUS, FLVMETA_STATUSNODE, STREAMUI_STATUS_CMD and
	 * STREAMUI_STATUS_MAP_NODE. Two of them cannot both be case labels in one switch, because Java
	 * rejects duplicate constant labels. "status" is also a prefix of STREAMUI_STATUS_NODE's
	 * "statuses", so a startsWith test against it matches that key too.
	 */
	public static final String CMD_BEFORE_ISOPEN_PREFIX = "status";
	public static final String CMD_CONTROL = "ctrl.";
	/**
	 * Concatenating two constants still gives a compile-time constant. CMD_CONTROL "ctrl." plus
	 * "unknowncmd" yields "ctrl.unknowncmd", so editing CMD_CONTROL changes this value as well.
	 */
	static public final String CMD_CONTROL_UNKNOWNCMD = CMD_CONTROL + "unknowncmd";
	public static final String CMD_CONTROL_MSGID = "msgid";
	public static final String CMD_CONTROL_UNKNOWNCMD_ORGCMD = "orgcmd";
	
	public static final String GENERIC_LINK_NODE = "octolink";
	public static final String GENERIC_LINK_DOMAIN = "linkdomain";
	public static final String GENERIC_LINK_KEY = "unexpandedoctolink";

	/**
	 * Two EULA keys share a value: EULA_CMD_STATUS and EULA_ATTR_STATUS are both "status". The
	 * four EULA_STATUS_* values "accepted", "showing", "rejected" and "continue" are all
	 * different.
	 */
	static final String EULA_NODE_NAME = "prirono-eula";
	static final String EULA_DIALOG_NODE = "euladialog";
	static final String EULA_CMD_CHECKACCEPT = "checkaccept";
	static final String EULA_CMD_STATUS = "status";
	static final String EULA_CMD_GIVEULA = "giveeula";
	static final String EULA_CMD_SHOWBUILDIN = "showbuildin";
	static final String EULA_SUPPORTED_ATTR = "eula";
	static final String EULA_OPH_ATTR = "oph";
	static final String EULA_ATTR_STATUS = "status";
	static final String EULA_STATUS_ACCEPTED = "accepted";
	static final String EULA_STATUS_SHOWING = "showing";
	static final String EULA_STATUS_REJECTED = "rejected";
	static final String EULA_STATUS_CONTINUE = "continue";
	static final String CMD_LOGPM = "logpm";
	static final String CMD_LOGSUA = "logsua";
	
	static final String MSL_IAS_TYPE = "msl1ias";
	static final String MSL_IAS_STREAMID = "streamid";
	static final String MSL_IAS_USERNAME = "username";
	static final String MSL_IAS_PASSWORD = "password";
	/**
	 * MSL_IAS_CMD_STATUS_QUERY holds "probestatus", the same string as STREAMUI_STATUS_PROBECMD.
	 */
	static final String MSL_IAS_CMD_STATUS_QUERY = "probestatus";
	static final String MSL_IAS_CMD_STATUS = "status";
	static final String MSL_IAS_CMD_PASSWORDS = "passwords";
	static final String MSL_IAS_LISTEN_ATTR = "listen";
	/**
	 * MSL_IAS_ATTR_BITRATE, MSL_IAS_STATUS_BITRATE and MSL_IAS_STATUS_SUBSTREAM_BITRATE all hold
	 * "bitrate". MSL_IAS_STATUS_SUBSTREAM_NOMINAL_BITRATE is a separate key, "nominalbitrate".
	 */
	static final String MSL_IAS_ATTR_BITRATE = "bitrate";
	static final String MSL_IAS_ATTR_BINDTROUBLE = "bind-trouble";
	static final String MSL_IAS_STATUS_ACTIVE_NODE = "active";
	static final String MSL_IAS_STATUS_PASSIVE_NODE = "passive";
	static final String MSL_IAS_STATUS_STREAM_NODE = "stream";
	static final String MSL_IAS_STATUS_CODE = "code";
	static final String MSL_IAS_STATUS_TEXT = "text";
	static final String MSL_IAS_STATUS_FORMAT = "format";
	static final String MSL_IAS_STATUS_ENTRYPOINT_IP = "entrypointip";
	static final String MSL_IAS_STATUS_ENTRYPOINT_IP_PROT = "entrypointipprot";
	static final String MSL_IAS_STATUS_ENTRYPOINT_HOSTNAME = "entrypointhostname";
	static final String MSL_IAS_STATUS_ENCODER_IP = "encoderip";
	static final String MSL_IAS_STATUS_BITRATE = "bitrate";
	/**
	 * Unlike the lowercase tokens around them, the MSL_IAS_STATUS_TEXT_* values are capitalised
	 * phrases with spaces. String.equals compares case and spacing exactly, so "streaming ok" is
	 * not equal to MSL_IAS_STATUS_TEXT_STREAMING_OK's "Streaming OK".
	 */
	static final String MSL_IAS_STATUS_TEXT_CONNECTING = "Connecting to entry point";
	static final String MSL_IAS_STATUS_TEXT_TLS_FAILED = "TLS failed";
	static final String MSL_IAS_STATUS_TEXT_DNS_FAILED = "DNS failed";
	static final String MSL_IAS_STATUS_TEXT_AWAITING_IAT_ACK = "Entry point is processing";
	static final String MSL_IAS_STATUS_TEXT_FAILED_AUTH = "Failed authentication";
	static final String MSL_IAS_STATUS_TEXT_WAITING = "Waiting for data";
	static final String MSL_IAS_STATUS_TEXT_STREAMING_OK = "Streaming OK";
	static final String MSL_IAS_STATUS_TEXT_STALLED = "Encoder stalled";
	static final String MSL_IAS_STATUS_TEXT_SERVER_UNREACHABLE = "Entry point unreachable";
	static final String MSL_IAS_STATUS_TEXT_IAT_REJECTION = "Rejected by entry point";
	static final String MSL_IAS_STATUS_TEXT_UNKNOWN_PROBLEM = "Unknown problem";
	/**
	 * MSL_IAS_STATUS_PASSIVE_TEXT repeats MSL_IAS_STATUS_TEXT's "text", which
	 * PM_TRAY_MENU_ADD_TEXT and STREAMUI_STATUS_MAP_TEXT also hold. MSL_IAS_STATUS_PASSIVE_DETAILS
	 * and MSL_IAS_STATUS_DETAILS are both "details".
	 */
	static final String MSL_IAS_STATUS_PASSIVE_TEXT = "text";
	static final String MSL_IAS_STATUS_PASSIVE_SEVERITY = "severity";
	static final String MSL_IAS_STATUS_PASSIVE_DETAILS = "details";
	static final String MSL_IAS_STATUS_DETAILS = "details";
	static final String MSL_IAS_STATUS_LAST_SEEN = "lastseen";
	static final String MSL_IAS_STATUS_UPTIME = "uptime";

	static final String MSL_IAS_STATUS_SUBSTREAM_NODE = "substream";
	static final String MSL_IAS_STATUS_SUBSTREAM_ENDPOINT = "endpoint";
	static final String MSL_IAS_STATUS_SUBSTREAM_BITRATE = "bitrate";
	/**
	 * "name" is held by MSL_IAS_STATUS_SUBSTREAM_NAME, CACHE_NAME, FLVMETA_ATTR_NAME and
	 * PULL2_CLIP_NAME.
	 */
	static final String MSL_IAS_STATUS_SUBSTREAM_NAME = "name";
	static final String MSL_IAS_STATUS_SUBSTREAM_NOMINAL_BITRATE = "nominalbitrate";
	

	/**
	 * "suaversion" is also the value of WP_IS_OPEN_SUAVERSION and PM_INIT_SUAVERSION.
	 */
	static final String SUAVERSION_ATTR = "suaversion";
	/**
	 * Five constants hold "variant": VARIANT_ATTR, PM_OPEN_VARIANT, PM_INIT_VARIANT,
	 * UMETA_CLIENTINFO_VARIANT and PULL2_VARIANT.
	 */
	static final String VARIANT_ATTR = "variant";
	/**
	 * "authid" is also the value of PM_OPEN_AUTHID and PULL_ISOPEN_AUTHID.
	 */
	static final String AUTHID_ATTR = "authid";
	static final String UNTRUSTED = "untrusted";
	static final String ACCEPT_NODE_NAME = "prirono-accept";
	static final String DENY_NODE_NAME = "prirono-deny";
	static final String CONNECT_NODE_NAME = "prirono-connect";
	static final String TOTAL_REFRESH = "totalrefresh";
	static final String ATTR_STATUS = "status";
	static final String ATTR_AGE_MEDIA = "agemedia";
	
	public static final String CONTAINER_NAMES = "pm.container";
	public static final String EXCLUSIVE_NAME = "exclusivename";
	static final String SETTINGS_PUT = "settingsput";
	static final String SETTINGS_GET = "settingsget";
	/**
	 * Seven constants hold "pid": SETTINGS_PID, PM_GETXML_PID, PM_GIVEXML_PID,
	 * PM_REFRESH_LINK_PID, CACHE_PID, PULL_PLAYER_ID and PULL2_PLAY_SEQ. The last two have no
	 * "PID" in their names, so a search by name misses them.
	 */
	static final String SETTINGS_PID = "pid";
	static final String SETTINGS_PUT_ROOT = "root";
	
	static final String CHECKED_SIGNATURE = "checkedsig";
	

	/**
	 * "tid" is also held by PULL_REQPLAYERAUTH_TID and PULL2_REQVALIDATION_PLAYER_TID. Likewise,
	 * TIME_WALLCLOCK's "wallclock" equals PULL_LISTENINFO_WALLCLOCK.
	 */
	static final String TIME_TID_ATTR = "tid";
	static final String TIME_INFO_CMD = "timeinfo";
	static final String TIME_FRAME = "lastframe";
	static final String TIME_WALLCLOCK = "wallclock";
	static final String TIME_MAXLIVE = "maxlive";
	static final String TIME_CURRENT = "current";
	static final String TIME_CURRENTDOWNLOADED = "currentdownloaded";
	static final String TIME_AUTOUPDATE_ATTR = "sendtime";

	static final String WP_SETLOG = "setlog";
	static final String WP_SETLOG_ENABLE = "enable";
	/**
	 * WP_GIVEXML_CMD and WP_GIVEXML_XML hold the same "givexml" and "xml" as PM_GIVEXML and
	 * PM_GIVEXML_XML.
	 */
	static final String WP_GIVEXML_CMD = "givexml";
	static final String WP_GIVEXML_XML = "xml";
	static final String WP_GIVEXML_URL = "url";
	static final String WP_IS_OPEN_SUAVERSION = "suaversion";
	
	static final String PM_ALLOWUNLOAD = "allowunload";
	static final String PM_PREVENTUNLOAD = "preventunload";
	static final String SUPPORTS_COMMA_HOSTS = "commahost";
	static final String CHILD_EXTRA_LINK_OPTIONS = "extralinkoptions";
	static final String PM_PM_INSTANCE = "pmloads";

	/**
	 * "pmcrashes" is a prefix of "pmcrasheslast", so a startsWith test against PM_PM_CRASHES also
	 * matches PM_PM_CRASHES_LAST.
	 */
	static final String PM_PM_CRASHES = "pmcrashes";
	static final String PM_PM_CRASHES_LAST = "pmcrasheslast";
	static final String PM_SUA_INSTANTCE_ID = "suainstanceid";
	
	static final String SUPPORTED_VERSIONS_ATTR_NAME  = "versionssupported";
	static final String SELECTED_VERSION_ATTR_NAME  = "versionselected";
	
	// Tray menu options
	public static final String PM_TRAY_MENU_ADD_CMD = "traymenu.add";
	/**
	 * Both tray menu commands contain a dot inside the value, for example "traymenu.add". They are
	 * compared as whole strings like any other constant.
	 */
	public static final String PM_TRAY_MENU_REMOVE_CMD = "traymenu.remove";
	
	public static final String PM_TRAY_MENU_ADD_TEXT = "text";
	public static final String PM_TRAY_MENU_ADD_URL = "url";
	/**
	 * "mid" is also the value of PULL_MESAURE_MID.
	 */
	public static final String PM_TRAY_MENU_ID = "mid";
	
	static final public String PUSH_PRIRONO_INGEST_OPTIONS = "ingest";
	
	public static final String PM_INIT_TMPDIR = "tmpdir";
	/**
	 * PM_ISOPEN_KURT "kurturl" and PM_OPEN_KURT "kurt" are different strings. "kurt" is a prefix
	 * of "kurturl", so a startsWith test on PM_OPEN_KURT matches both.
	 */
	public static final String PM_ISOPEN_KURT = "kurturl";

	public static final String PM_OPEN_SUABOUND = "suabound";
	static final public String PM_OPEN_KURT = "kurt";
	static final public String PM_OPEN_BASEFILE = "basefile";
	static final public String PM_OPEN_LOGCOUNTERS = "logcounters";
	/**
	 * PM_OPEN_ANDROID_BRAND holds "devicetype" and, unlike its neighbours, does not start with
	 * "android". A filter on that prefix leaves it out.
	 */
	static final public String PM_OPEN_ANDROID_BRAND = "devicetype";
	static final public String PM_OPEN_ANDROID_MANUFACTURER = "androidmanufacturer";
	static final public String PM_OPEN_ANDROID_RELEASE = "androidrelease";
	static final public String PM_OPEN_ANDROID_DEVICE = "androiddevice";
	static final public String PM_OPEN_ANDROID_MODEL = "androidmodel";
	static final public String PM_OPEN_ANDROID_ID = "androidid";
	static final public String PM_OPEN_ANDROID_TAGS = "androidtags";
	static final public String PM_OPEN_ANDROID_PRODUCT = "androidproduct";
	static final public String PM_OPEN_ANDROID_FINGERPRINT = "androidfingerprint";
	static final public String PM_OPEN_ANDROID_HARDWARE = "androidhardware";
	static final public String PM_OPEN_ANDROID_DISPLAY = "androiddisplay";
	/**
	 * Among the PM_OPEN_ANDROID_* keys, only this value has dots after the "android" prefix.
	 */
	static final public String PM_OPEN_ANDROID_SOC = "androidsystem.ro.board.platform";
	static final public String PM_OPEN_ANDROID_SMOOTH_SWITCH = "androidsmoothabr";
	
	static final public String PM_OPEN_AUTHID = "authid";
	static final public String PM_OPEN_SECRET = "secret";
	
	static final public String PM_OPEN_BINDTO = "bindto";
	static final public String PM_OPEN_VARIANT = "variant";
	static final public String PM_OPEN_MODULEDIR = "moduledir";
	static final public String PM_OPEN_RETRIED = "retried";
	/**
	 * PM_OPEN_APP_VALIDATE_METHOD holds the same "method" as PULL2_DOVALIDATION_PLAYER_METHOD.
	 */
	static final public String PM_OPEN_APP_VALIDATE_METHOD = "method";
	// Secret used for app validation
	static final public byte[] PM_OPEN_APP_VALIDATE_SECRET = new byte[]{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	static final public String PM_OPEN_APP_VALIDATE_VALUE = "vvalue";
	public static final String PM_OPEN_APP_VALIDATE_METHOD_ANDROID_APP_HASH = "android";
	static final public String PM_OPEN_LEAF = "leaf";

 	/**
 	 * PM_OPEN_BASEURL_PRV holds "baseurl", the same as PULL_SETUPURL_BASEURL. PM_OPEN_BASEURL_PUB
 	 * is the different key "baseurlpub".
 	 */
 	static final public String PM_OPEN_BASEURL_PUB= "baseurlpub";
 	static final public String PM_OPEN_BASEURL_PRV = "baseurl";
 																
	/**
	 * PM_INIT_INIT_NODE "pminit" and PM_INIT_NODE "init" are distinct. "init" is a suffix of
	 * "pminit", so an endsWith test on PM_INIT_NODE matches both.
	 */
	public static final String PM_INIT_INIT_NODE = "pminit";
	public static final String PM_INIT_NODE = "init";
	public static final String PM_INIT_IPC_ATTR = "ipc";
	public static final String PM_INIT_IPC_HTTP = "http";
	public static final String PM_INIT_IPC_STDINOUT = "stdinout";
	public static final String PM_INIT_LOGDIR = "logdir";
	public static final String PM_INIT_SUACONFIG = "suaconfig";
	public static final String PM_INIT_DOPING = "doping";
	public static final String PM_INIT_DEBUG = "debug";
	/**
	 * "ipcconnect" is a prefix of PM_INIT_CONNECT2's "ipcconnect2", so a startsWith test on
	 * PM_INIT_CONNECT also matches the other key.
	 */
	public static final String PM_INIT_CONNECT = "ipcconnect";
	public static final String PM_INIT_CONNECT2 = "ipcconnect2";
	public static final String PM_INIT_PIDMUTEX = "pidmutex";
	public static final String PM_INIT_LOCALIPP = "localipp";
	/**
	 * PM_INIT_TEMPID "tempid" and UMETA_CLIENTINFO_TMPID "tmpid" differ by one letter and are not
	 * interchangeable.
	 */
	public static final String PM_INIT_TEMPID = "tempid";
	public static final String PM_INIT_SUAVERSION = "suaversion";
	public static final String PM_INIT_PROXY_HINT = "proxyhint";
	public static final String PM_INIT_VARIANT = "variant";

	public static final String PMCOM_ATTR_PMID = "pmid";
	/**
	 * The PMCOM_ATTR_MSG_* keys share the "msg." start, and the PMCOM_CMD_* commands start with
	 * "pmc.". That begins with PM_ISOPEN_PMC's "pmc", so a startsWith test on PM_ISOPEN_PMC
	 * matches the three commands too.
	 */
	public static final String PMCOM_ATTR_MSG_ID = "msg.id";
	public static final String PMCOM_ATTR_MSG_SRC_PMID = "msg.src";
	public static final String PMCOM_ATTR_MSG_TYPE = "msg.type";
	public static final String PMCOM_CMD_PM_ADD = "pmc.add";
	public static final String PMCOM_CMD_PM_DEL = "pmc.del";
	public static final String PMCOM_CMD_PM_MSG = "pmc.msg";

	public static final String GIVE_SOCKET_CMD = "givesocket";
	/**
	 * "data" is held by GIVE_SOCKET_DATA, FLVMETA_DATANODE, STREAMUI_STATUS_DATA_MAP_NODE and
	 * PULL2_URL_STREAMSIGNAL_DATA_NODE.
	 */
	public static final String GIVE_SOCKET_DATA = "data";
	public static final String GIVE_SOCKET_ID = "socketid";
	public static final String GIVE_SOCKET_PROCESS_ID = "socketprocessid";
	public static final String GOT_SOCKET_CMD = "gotsocket";

	static final public String PUSH_TYPE = "push";
	/**
	 * Seven constants hold "url": PUSH_ATTR_URL, WP_GIVEXML_URL, PM_TRAY_MENU_ADD_URL,
	 * PM_GETXML_URL, PULL_URL_CMD, PULL_REQPLAYERAUTH_URL and PULL2_PLAYERTYPE_STREAMSIGNAL_URL.
	 */
	static final public String PUSH_ATTR_URL = "url";
	static final public String PUSH_ATTR_PASSWD = "ppsw";
	static final public String PUSH_SYNCHRONIZER2 = "cross-sync-negotiate";
	
	public static final String PM_REFRESH_NEWPM = "newpm";
	/**
	 * PM_REFRESH_REFRESH and PM_GETXML_REFRESH are both "refresh". PM_REFRESH_NETTIME,
	 * PM_GETXML_NETTIME and PULL_OPEN_NETSTARTAT are all "nettime".
	 */
	public static final String PM_REFRESH_REFRESH = "refresh";
	public static final String PM_REFRESH_NETTIME = "nettime";
	static public final String PM_PINGPONG_ID = "ppid";
	static public final String PM_PING_CMD = "ping";
	static public final String PM_PONG_CMD = "pong";
	public static final String PM_GETXML = "getxml";
	public static final String PM_GETXML_PID = "pid";
	public static final String PM_GETXML_URL = "url";
	public static final String PM_GETXML_REFRESH = "refresh";
	public static final String PM_GETXML_NETTIME = "nettime";
	public static final String PM_GETXML_LINKSIGN = "linksign";
	public static final String PM_GIVEXML = "givexml";
	public static final String PM_GIVEXML_PID = "pid";
	public static final String PM_GIVEXML_XML = "xml";
	public static final String PM_REFRESH_LINK = "refreshlink";
	public static final String PM_REFRESH_LINK_PID = "pid";
	public static final String PM_REFRESH_LINK_REFRESHED = "linkrefreshed";
	public static final String PM_TYPE = "pm";
	
	
	public static final String OCTOLINK_SRC = "octolinksrc";
	public static final String PULL2_OPEN_TUNNEL = "tunnel";
	/**
	 * The CACHE_* keys reuse common values: CACHE_NAME is "name" and CACHE_PID is "pid", both
	 * shared with other groups.
	 */
	public static final String CACHE_NAME = "name";
	public static final String CACHE_PUT = "cacheput";
	public static final String CACHE_PUT_EXPIRESIN = "expiresin";
	public static final String CACHE_GET = "cacheget";
	public static final String CACHE_ISGOT = "isgot";
	public static final String CACHE_ISPUT = "isput";
	public static final String CACHE_FLUSH = "cacheflush";
	public static final String CACHE_PID = "pid";
	public static final String CACHE_IN_INDEXFILE = "inindexfile";
	public static final String PULL2_REQSTATICURL_CMD = "reqstaticurl";
	public static final String PULL2_STATICURL_CMD = "staticurl";
	
	public static final String DOWNLOAD = "pm.download";
	/**
	 * STRING_ATTR_LOCALPUT and PUSH_ATTR_LOCALPUT are the same string "localput".
	 */
	public static final String STRING_ATTR_LOCALPUT = "localput";
	public static final String STRING_ATTR_LOCALGET = "localget";
	public static final String PUSH_ATTR_LOCALPUT = "localput";
	public static final String PUSH_ATTR_FILEWRITE = "filewrite";
	
	public static final String TIME_PROBE_CMD = "probetime";
	public static final String FLVMETA_CMD = "flvmeta";
	public static final String FLVMETA_STATUSNODE = "status";
	public static final String FLVMETA_DATANODE = "data";
	public static final String FLVMETA_ATTR_NAME = "name";
	
	public static final String FLVMETA_ATTR_EVENT_HANDLER = "eventhandler";
	/**
	 * TYPE is marked public, yet its value and visibility match TYPE_KEY, since interface fields
	 * are public either way.
	 */
	public static final String TYPE = "type";
	static final String STAT_TYPE = "stat";
	/**
	 * STAT_KEY shares "key" with STREAMUI_STATUS_KEY. STAT_VALUE shares "value" with
	 * STREAMUI_STATUS_DATA_MAP_VALUE and PULL2_DOVALIDATION_PLAYER_VALUE.
	 */
	static final String STAT_KEY = "key";
	static final String STAT_SET = "set";
	static final String STAT_VALUE = "value";
	
	static final public String UMETA_PAYLOAD64 = "payload64";
	static final public String UMETA_CLIENTINFO = "clientinfo";
	static final public String UMETA_CLIENTINFO_VARIANT = "variant";
	static final public String UMETA_CLIENTINFO_VERSION = "version";
	static final public String UMETA_CLIENTINFO_PLATFORM = "platform";
	static final public String UMETA_CLIENTINFO_TMPID = "tmpid";
	static final public String UMETA_CLIENTINFO_BRANCH = "branch";
	static final public String UMETA_CLIENTINFO_AUTHUNIQ = "authuniq";
	
	/**
	 * ID_KEY's "id" is also PULL2_PLAYERTYPE_ID.
	 */
	public static final String ID_KEY = "id";
	
	public static final String FW_TYPE = "fw";

	/**
	 * CMD_ISOPEN "isopen" ends with CMD_OPEN's "open", so an endsWith or contains test on CMD_OPEN
	 * would also match CMD_ISOPEN. Exact equals keeps them apart.
	 */
	public static final String CMD_ISOPEN = "isopen";
	public static final String CMD_CLOSE = "close";
	public static final String CMD_OPEN = "open";

	/**
	 * CMD_OPEN_OSA repeats WP_TYPE's "osa".
	 */
	static final public String CMD_OPEN_OSA = "osa";

	static final public String PM_ISOPEN_PMC = "pmc";
	public static final String CMD_UMETA = "umeta";

	static final public String STREAMUI_ATTR_AUTOSTARTED = "autostarted";
	static final public String STREAMUI_STATUS_CMD = "status";
	static final public String STREAMUI_STATUS_PROBECMD = "probestatus";
	/**
	 * STREAMUI_STATUS_NODE "statuses" differs from STREAMUI_STATUS_CMD and
	 * STREAMUI_STATUS_MAP_NODE, which are both "status".
	 */
	static final public String STREAMUI_STATUS_NODE = "statuses";
	static final public String STREAMUI_STATUS_KEY = "key";
	static final public String STREAMUI_STATUS_USER = "user";
	static final public String STREAMUI_STATUS_STATE = "userstate";
	static final public String STREAMUI_STATUS_DESCRIPTION = "userdescription";
	static final public String STREAMUI_STATUS_IS_SHUTDOWN = "isshutdown";
	static final public String STREAMUI_STATUS_MAP_NODE = "status";
	static final public String STREAMUI_STATUS_MAP_LEVEL = "level";
	static final public String STREAMUI_STATUS_MAP_TEXT = "text";
	static final public String STREAMUI_STATUS_DATA_MAP_NODE = "data";
	static final public String STREAMUI_STATUS_DATA_MAP_VALUE = "value";

	
	/// OSA STUFF
	static final public String PULL_URL_CMD = "url";
	static final public String PULL_URLISSETUP_CMD = "urlissetup";
	static final public String PULL_URLISSETUP_PLAYERURL = "playerurl";
	static final public String PULL_STATUS_UPDATE = "statusupdate";
	static final public String PULL_STATUS_UPDATE_PERMILLE = "permille";
	// Get statuses
	static final public String PULL_STATUS_BITRATE = "statusbitrate";
	static final public String PULL_STATUS_STREAM = "statusstream";
	static final public String PULL_STATUS_STREAM_STREAM = "stream";
	static final public String PULL_STATUS_STREAM_RATESET = "rateset";
	static final public String PULL_STATUS_STREAM_STARTINGSLOWLY = "startingslowly";
	static final public String PULL_STATUS_STREAM_MULTICAST_STATUS = "mcaststatus";
	static final public String PULL_STATUS_STREAM_SOURCE = "source";
	/**
	 * The four PULL_STATUS_STREAM_SOURCE_* values "grid", "unicast", "enterprise" and "infdvr" are
	 * all distinct.
	 */
	static final public String PULL_STATUS_STREAM_SOURCE_GRID = "grid";
	static final public String PULL_STATUS_STREAM_SOURCE_UNICAST = "unicast";
	static final public String PULL_STATUS_STREAM_SOURCE_ENTERPRISE = "enterprise";
	static final public String PULL_STATUS_STREAM_SOURCE_INFDVR = "infdvr";
	// Send warnings to client
	static final public String PULL_STATUS_WARNING = "statuswarning";	 
	static final public String PULL_STATUS_WARNING_MSG = "msg";
	static final public String PULL_STATUS_WARNING_DOMAIN = "domain";
	static final public String PULL_STATUS_WARNING_DOMAIN_CDN = "cdn";
	
	
	static final public String PULL_URL_PLAYWHENIDLE = "playwhenidle";
	static final public String PULL_NOINITREFRESH = "noinitrefresh";
	static final public String PULL_URL_PLAYBACKHINTS = "playbackhints";
	
	static final public String PULL_TYPE = "pull";
	static final public String PULL_SETUPURL_STARTTIME = "starttime";
	static final public String PULL_SETUPURL_EXTRALATENCY = "extralatency";
	static final public String PULL_SETUPURL_BASEURL = "baseurl";
	static final public String PULL_SETUPURL_EXTERNAL = "external"; 
	static final public String PULL_SETUPURL_RTMPDEFAULT = "rtmpdefault";
	static final public String PULL_PLAYER_ID = "pid";
	static final public String PULL_PLAYBYOSA_CMD = "playbyosa";
	/**
	 * PULL_PLAYBYOSA_STREAM is one of five "stream" constants, with MSL_IAS_STATUS_STREAM_NODE,
	 * PULL_STATUS_STREAM_STREAM, PULL_STARTSTREAM_CMD and PULL2_SWITCHTO_STREAM.
	 */
	static final public String PULL_PLAYBYOSA_STREAM = "stream";
	static final public String PULL_PLAYBYOSA_PAR = "par";
	static final public String PULL_OSAID = "osaid";
	static final public String PULL_NOINITIALURL = "noinitialurl";
	static final public String PULL_SUPPORTNEWURLS = "supportnewurls";
	static final public String PULL_LISTENINFO_CMD = "listeninfo";
	static final public String PULL_LISTENINFO_WALLCLOCK = "wallclock";
	static final public String PULL_LISTENINFO_MAXLATENCY = "maxlatency";
	static final public String PULL_LISTENINFO_SMOOTHSTREAMSWITCH = "smoothstreamswitch";
	static final public String PULL_LISTENINFO_MINLATENCY = "minlatency";
	static final public String PULL_REQPLAYERAUTH_CMD = "reqplayerauth";
	static final public String PULL_REQPLAYERAUTH_TID = "tid";
	static final public String PULL_REQPLAYERAUTH_URL = "url";
	static final public String PULL_REQPLAYERAUTH_DOMAINS = "domains";
	static final public String PULL_SEEK_CMD = "seek";
	/**
	 * PULL_STOPSTREAM_CMD "stop" is a prefix of PULL2_STOPSTREAM_CMD's "stop2".
	 * PULL_STARTSTREAM_CMD is "stream", not a "start" word.
	 */
	static final public String PULL_STOPSTREAM_CMD = "stop";
	static final public String PULL_DOPLAYERAUTH_CMD = "doplayerauth";
	static final public String PULL_STARTSTREAM_CMD = "stream";
	static final public String PULL2_PLAY_CMD = "play";
	static final public String PULL_LISTEN_CMD = "listen";
	/**
	 * PULL_MEASURE_CMD and PULL_ISMESAURED_MEASURE both hold "measure". PULL_ISMESAURED_CMD is the
	 * separate "ismeasured".
	 */
	static final public String PULL_MEASURE_CMD = "measure";
	static final public String PULL_ISMESAURED_CMD = "ismeasured";
	static final public String PULL_ISMESAURED_MEASURE = "measure";
	/**
	 * "isstopped" is a prefix of PULL2_ISSTOPPED_CMD's "isstopped2", so the two match only under
	 * exact comparison.
	 */
	static final public String PULL_ISSTOPPED_CMD = "isstopped";
	static final public String PULL_SETOPTIONS_CMD = "setoptions";
	static final public String PULL_SETOPTIONS_AUTHINFO = "authinfo";
	static final public String PULL_SETOPTIONS_AUTHHASH = "authhash";
	static final public String PULL_MESAURE_MID = "mid";
	static final public String PULL_MEASURE_TARGET = "target";
	static final public String PULL_LISTEN_PERSISTENT = "persistent";
	static final public String PULL_UNLISTEN_CMD = "unlisten";
	/**
	 * PULL_STREAM_TYPE is "type", and PULL_STREAM_TYPE_NEEDED's "typeneeded" begins with it. The
	 * values PULL_STREAM_TYPE_LIVE "live" and PULL_STREAM_TYPE_OND "ond" do not overlap.
	 */
	static final public String PULL_STREAM_TYPE = "type";
	static final public String PULL_STREAM_TYPE_LIVE = "live";
	static final public String PULL_STREAM_TYPE_OND = "ond";
	static final public String PULL_STREAM_TYPE_NEEDED = "typeneeded";
	static final public String PULL_SETUPURL_CMD = "setupurl";
	
	static final public String PULL_ISOPEN_AUTHID = "authid";
	static final public String PULL_ISOPEN_COUNTERNAME = "countername";
	static final public String PULL_PREPARES_CMD = "ispreparing";
	static final public String PULL_PREPARE_CMD = "prepare";
	/**
	 * "playertimeout" is a prefix of PULL2_PLAY_NO_MP_TIMEOUT's "playertimeout2". In the same way,
	 * PULL_OPEN_USEEXCLUSIVENAME's "useexclusivename" is a prefix of
	 * PULL2_OPEN_USEEXCLUSIVENAME2's.
	 */
	static final public String PULL_PREPARE_AUTO_TIMEOUT = "playertimeout";
	static final public String PULL_OPEN_USEEXCLUSIVENAME = "useexclusivename";
	static final public String PULL_OPEN_LISTEN_BITRATE = "listenbitrate";
	static final public String PULL_OPEN_CANGETXML = "cangetxml";
	static final public String PULL_OPEN_NETSTARTAT = "nettime";
	static final public String PULL_OPEN_STATID = "statid";

	static final public String PULL2_VARIANT = "variant";
	static final public String PULL2_UMETATYPE = "umetatype";
	static final public String PULL2_DELAYEDOPEN = "delayedopen";
	static final public String PULL2_ISDELAYEDOPEN = "isdelayedopen";
	static final public String PULL2_ISSTOPPED_CMD = "isstopped2";
	static final public String PULL2_STOPSTREAM_CMD = "stop2";
	static final public String PULL2_STOPSTREAM_KEEPSTAT = "keepstat";
	static final public String PULL2_CLIP_CMD = "clip";
	static final public String PULL2_CLIP_NAME = "name";
	/**
	 * PULL2_LISTENINFO_DURATION and PULL2_URL_DURATION both hold "duration".
	 */
	static final public String PULL2_LISTENINFO_DURATION = "duration";
	static final public String PULL2_ISOPEN_ALWAYSONOCTOSHAPESEEK = "alwaysonoctoshapeseek";
	static final public String PULL2_OPEN_ONOCTOSHAPESWITCH = "onoctoshapeswitch";
	static final public String PULL2_OPEN_OSA = "osa";
	static final public String PULL2_OPEN_OSA_VERSION = "osaversion";
	static final public String PULL2_OPEN_PROTOCOL2 = "protocol2";
	static final public String PULL2_OPEN_PROTOCOL_VERSION = "protocolversion";
	static final public String PULL2_OPEN_USEEXCLUSIVENAME2 = "useexclusivename2";
	/**
	 * PULL2_PLAY_SEQ holds "pid" despite its name, the same value as PULL_PLAYER_ID and the other
	 * "pid" keys.
	 */
	static final public String PULL2_PLAY_SEQ = "pid";
	static final public String PULL2_PLAY_START = "start";
	static final public String PULL2_PLAY_PAUSE = "pause";
	static final public String PULL2_PLAY_RESUME_CMD = "resume";
	static final public String PULL2_PLAY_RESUME_MSINPLAYER = "msinplayer";
	static final public String PULL2_PLAY_INITIALURL = "initialurl";
	static final public String PULL2_PLAY_NEWURLS = "newurls";
	static final public String PULL2_PLAY_LIVESEEK = "liveseek";
	static final public String PULL2_PLAY_ONDSEEK = "ondseek";
	static final public String PULL2_PLAY_MANUALSTART = "manualstart";
	static final public String PULL2_PLAY_NO_MP_TIMEOUT = "playertimeout2";
	/**
	 * "lc" is a prefix of PULL2_PLAY_SWF_LCID's "lcid".
	 */
	static final public String PULL2_PLAY_SWF_LC = "lc";
	static final public String PULL2_PLAY_SWF_LCID = "lcid";
	static final public String PULL2_PLAY_CAN_BIND_EXTERNAL_INTERFACE = "canbindexternalinterface";
	static final public String PULL2_PLAYERREQ_CMD = "playerreq";
	static final public String PULL2_PLAYERREL_CMD = "playerrel";
	static final public String PULL2_PLAYERREL_DISCARD = "discard";
	static final public String PULL2_PLAYERTYPE_CMD = "playertype";
	static final public String PULL2_PLAYERTYPE_ID = "id";
	static final public String PULL2_PLAYERTYPE_STREAMSIGNALS = "streamsignals";
	static final public String PULL2_PLAYERTYPE_STREAMSIGNAL_CUE = "cue";
	static final public String PULL2_PLAYERTYPE_STREAMSIGNAL_ID3 = "id3";
	static final public String PULL2_PLAYERTYPE_STREAMSIGNAL_URL = "url";
	static final public String PULL2_REQPLAYERTYPE_CMD = "reqplayertype";
	static final public String PULL2_SELPLAYERTYPE_CMD = "selplayertype";
	static final public String PULL2_SELPLAYERTYPE_PLAYER = "player";
	static final public String PULL2_SELPLAYERTYPE_CUEPOINTS = "cuepoints";
	static final public String PULL2_SELPLAYERTYPE_NATIVESEEK = "nativeseek";
	static final public String PULL2_SELPLAYERTYPE_OSA_SEEK = "osaseek";
	static final public String PULL2_SETUPURL_COMPATIBILITY_CMD = "setupurlcompatibility";
	static final public String PULL2_REQVALIDATION_PLAYER_CMD = "reqvalidateplayer";
	static final public String PULL2_REQVALIDATION_PLAYER_NONCE = "nonce";
	static final public String PULL2_REQVALIDATION_PLAYER_TID = "tid";
	static final public String PULL2_DOVALIDATION_PLAYER_CMD = "dovalidateplayer";
	static final public String PULL2_DOVALIDATION_PLAYER_METHOD = "method";
	static final public String PULL2_DOVALIDATION_PLAYER_VALUE = "value";
	static final public String PULL2_IMIM_CMD = "imim";
	static final public String PULL2_IMIM_NFVALUE = "nfvalue";
	static final public String PULL2_IMIM_NFSECMETHOD = "nfsecmethod";
	static final public String PULL2_IMIM_NFSECVALUE = "nfsecvalue";
	static final public String PULL2_QOS_NODE = "qosplay";
	static final public String PULL2_QOS_IMAGE_CMD = "qosimage";
	static final public String PULL2_QOS_IMAGE_SENDING_QOS_IMAGE = "sendingqosimage";
	static final public String PULL2_QOS_URL_CMD = "qosurl";
	static final public String PULL2_QOS_TIME_SCALE = "timescale";
	static final public String PULL2_QOS_TIME_SCALE_MONOTONIC = "monotonic";
	static final public String PULL2_QOS_TIME_SCALE_SYSTEM = "system";
	static final public String PULL2_QOS_TS_USERREQUEST = "tsuserrequest";
	static final public String PULL2_QOS_TS_CLIENT_CONNECT_BEGIN = "tsclientconnectbegin";
	static final public String PULL2_QOS_TS_CLIENT_CONNECT_END = "tsclientconnectend";
	static final public String PULL2_QOS_TS_OPEN = "tsopen";
	static final public String PULL2_QOS_TS_ISOPEN = "tsisopen";
	static final public String PULL2_QOS_TS_NOW = "tsnow";
	static final public String PULL2_QOS_UPDATE_CMD = "qosupdate2";
	static final public String PULL2_QOS_UPDATE_BUF_COUNT = "bufcount";
	static final public String PULL2_QOS_UPDATE_BUF_EVENT_MILLIS = "bufeventmillis";
	/**
	 * The trailing 0 in PULL2_QOS_UPDATE_BUF_MILLIS0 is only in the name. The value is
	 * "bufmillis".
	 */
	static final public String PULL2_QOS_UPDATE_BUF_MILLIS0 = "bufmillis";
	static final public String PULL2_QOS_UPDATE_DROPPED_FRAMES = "droppedframes";
	/**
	 * PULL2_STREAMSIGNAL_CMD and PULL2_URL_STREAMSIGNAL hold the same "streamsignal".
	 */
	static final public String PULL2_STREAMSIGNAL_CMD = "streamsignal";
	static final public String PULL2_STREAMSIGNAL_TYPE = "type";
	static final public String PULL2_STREAMSIGNAL_PLAYERBUFFER = "playerbuffer";
	static final public String PULL2_STREAMSIGNAL_XML_CALLBACK = "xmlcallback";
	static final public String PULL2_SWITCHTO_CMD = "switchto";
	static final public String PULL2_SWITCHTO_STREAM = "stream";
	static final public String PULL2_SWITCHTO_FORCE = "force";
	static final public String PULL2_URL_DURATION = "duration";
	static final public String PULL2_URL_ISLIVE = "islive";
	static final public String PULL2_URL_PLAY_AFTER_BUFFER = "playafterbuffer";
	static final public String PULL2_URL_SEEK_OFFSET = "seekoffset";
	static final public String PULL2_URL_STREAMSIGNAL = "streamsignal";
	/**
	 * This "data" is the fourth constant with that value, with GIVE_SOCKET_DATA, FLVMETA_DATANODE
	 * and STREAMUI_STATUS_DATA_MAP_NODE.
	 */
	static final public String PULL2_URL_STREAMSIGNAL_DATA_NODE = "data";

	
}
