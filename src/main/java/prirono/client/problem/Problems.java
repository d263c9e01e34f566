/*
 * Static factories build Problems with a fixed errno, item ids and message keys by chaining the
 * Problem mutators, and many log on creation. Because addItem prepends, the item added last is
 * listed first. httpStatusOf and userMessage read the items back to choose an HTTP status and the
 * text shown to the user. NO_PROBLEM is a shared sentinel that Problem.addToNode compares by
 * identity.
 */
package prirono.client.problem;

import prirono.ProblemHolder;
import prirono.ProblemProvider;
import prirono.Values;
import prirono.util.TextBuilder;

public final class Problems implements ProblemHolder, ProblemProvider
{
	/**
	 * A shared instance that stands for no error; addToNode leaves it out of replies.
	 */
	public static final Problem NO_PROBLEM= new Problem(307);

	public static Problem serviceConnFailed(){ return new Problem(2502).addItem("service").addItem("conn").addMessage("ErrorStartingService").addMessage("StreamNotAvailable").logCreated(); }
	public static Problem serviceBindFailed(){ return new Problem(2500).addItem("service").addItem("bind").addMessage("ErrorStartingService").addMessage("StreamNotAvailable").logCreated(); }
	public static Problem serviceShutdown(){ return new Problem(2501).addItem("service").addItem("shutdown").addMessage("ServiceShutdown").addMessage("StreamNotAvailable").logCreated(); }
	public static Problem unsupportedArchitecture(String arch){ return new Problem(2501).addItem("service").addItem("shutdown").addMessage("UnsupportedArchitecture:"+ arch).addMessage("StreamNotAvailable").logCreated(); }

	/**
	 * The message joins the two codes after the key; for example, (1, -110) gives
	 * "MediaPlayerErrorTimedOut:1,-110".
	 */
	public static Problem mediaTimedOut(int wh, int extra){ return new Problem(2607).addItem("mplayer").addMessage("MediaPlayerErrorTimedOut:"+ wh+ ","+ extra).addMessage("StreamNotAvailable").logCreated(); }
	public static Problem progressiveNotValid(int wh, int extra){ return new Problem(2602).addItem("mplayer").addMessage("MediaPlayerErrorNotValidForProgressivePlayback:"+ wh+ ","+ extra).addMessage("StreamNotAvailable").logCreated(); }
	public static Problem mediaServerDied(int wh, int extra){ return new Problem(2603).addItem("mplayer").addMessage("MediaPlayerErrorServerDied:"+ wh+ ","+ extra).addMessage("StreamNotAvailable").logCreated(); }
	public static Problem mediaMalformed(int wh, int extra){ return new Problem(2605).addItem("mplayer").addMessage("MediaPlayerErrorMalformed:"+ wh+ ","+ extra).addMessage("StreamNotAvailable").logCreated(); }
	public static Problem mediaIoError(int wh, int extra){ return new Problem(2606).addItem("mplayer").addMessage("MediaPlayerErrorIO:"+ wh+ ","+ extra).addMessage("StreamNotAvailable").logCreated(); }
	public static Problem mediaPlayerError(int wh, int extra){ return new Problem(2600).addItem("mplayer").addMessage("MediaPlayerError:"+ wh+ ","+ extra).addMessage("StreamNotAvailable").logCreated(); }
	public static Problem mediaPlayerUnsupported(int wh, int extra){ return new Problem(2604).addItem("mplayer").addMessage("MediaPlayerErrorUnsupported:"+ wh+ ","+ extra).addMessage("StreamNotAvailable").logCreated(); }
	public static Problem mediaUnknownError(int wh, int extra){ return new Problem(2601).addItem("mplayer").addMessage("MediaPlayerErrorUnknown:"+ wh+ ","+ extra).addMessage("StreamNotAvailable").logCreated(); }
	public static Problem unknownType(String kind){ return new Problem(601).addItemWithArg("unknowntype", kind).logCreated(); }
	/**
	 * These factories do not log on creation, unlike the ones ending in logCreated.
	 */
	public static Problem versionMismatch(){ return new Problem(2401).addItem("version").addMessage("StreamNotAvailable"); }
	public static Problem protocolError(String debug){ return new Problem(2406).addItem("protoerr").setDebug(debug).addMessage("StreamNotAvailable"); }
	public static Problem protocolFailed(String debug){ return new Problem(2407).addItem("protoerr").setDebug(debug).addMessage("StreamNotAvailable"); }

	public static Problem userStopped(){ return new Problem(2408).addItem("userstop").addItem("normal"); }
	public static Problem interruptedError(String debug){ return new Problem(301).addItem("localerr").addItem("interr").setDebug(debug).addMessage("StreamNotAvailable").logConstructed(5); }

	public static Problem parseFailed(String debug){ return new Problem(2410).addItem("connect").addItem("parseerr").setDebug(debug).addMessage("ConfigurationErrorSiteOwner").addMessage("StreamNotAvailable"); }
	public static Problem configurationError(int errno, String debug){ return new Problem(errno).setDebug(debug).addMessage("ConfigurationErrorSiteOwner").addMessage("StreamNotAvailable"); }

	/**
	 * The record and top-level task text goes only to the log as detail; the problem itself keeps
	 * no debug text.
	 */
	public static Problem internalError(Object record, Object manager) { TextBuilder text= new TextBuilder(); Values.appendTo(text, record, "\n"); if (manager!= null) text.append("\ntop-level task is ").appendObject(manager); return new Problem(306).addItem("localerr").addItem("interr").addMessage("StreamNotAvailable").logConstructedWith(text, 5); }
	/**
	 * Logs before adding the message, so the logged text lacks StreamNotAvailable.
	 */
	public static Problem interruptedTask(String info) { return new Problem(2409).addItem("localerr").addItem("interr").setDebug(info).logConstructed(5).addMessage("StreamNotAvailable"); }
	public static Problem retryLater(){ return new Problem(305).addItem("localerr").addItem("protoerr").addItem("retry").addMessage("StreamNotAvailable").logConstructed(138); }
	public static Problem playByOsa(String[] args){ return new Problem(2402).addItemWithArgs("playbyosa", args); }

	/**
	 * Both "link" and "notfound" give 404, otherwise "admin" gives 403, and anything else gives
	 * 503; for example, "admin" with "link" but no "notfound" gives 403.
	 */
	public static int httpStatusOf(Problem p1){ return p1.hasItem("link") && p1.hasItem("notfound") ? 404 : p1.hasItem("admin") ? 403 : 503; }

	public static Problem fromThrowable(Throwable e)
	{
		// The debug text is String.valueOf(e), and the throwable itself goes to the log as detail.
		return new Problem(302).addItem("localerr").addItem("protoerr").setDebugFromThrowable(e).addMessage("StreamNotAvailable").logConstructedWith(e, 138);
	}

	public static Problem localError(String debug)
	{
		// Uses the same errno and items as fromThrowable, with caller-given debug text instead.
		return new Problem(302).addItem("localerr").addItem("protoerr").setDebug(debug).addMessage("StreamNotAvailable").logConstructed(138);
	}

	public static Problem connectFailed(String debug)
	{
		return new Problem(2400).addItem("connect").addItem("ioerr").setDebug(debug).addMessage("UserShouldMakePrironoReady").addMessage("StreamNotAvailable");
	}

	/**
	 * "normal" wins over everything and yields null, as for userStopped. Otherwise "admin" picks a
	 * permission text, and any other problem gets the generic text; for example, serviceShutdown
	 * gives "This stream is currently unavailable (2501)".
	 */
	public static String userMessage(Problem p2)
	{
		String message= null;

		if (p2.hasItem("normal"))
			message= null;
		else if (p2.hasItem("admin"))
		{
			if (p2.hasItem("geofilter"))
				message= "This stream is not allowed to be viewed in your area ("+ p2.errno+ ")";
			else
				message= "You do not have permission to view this stream ("+ p2.errno+ ")";
		}
		else
		{
			message= "This stream is currently unavailable ("+ p2.errno+ ")";
		}

		return message;
	}
}
