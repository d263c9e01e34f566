package prirono.client.problem;

import prirono.Logger;
import prirono.PrioritizedTask;
import prirono.Source;
import prirono.StatusResult;
import prirono.Task;
import prirono.Values;
import prirono.collect.util.CircularArrayList;
import prirono.collect.util.Collection;
import prirono.collect.util.IIterator;
import prirono.util.PrironoException;
import prirono.util.StringUtil;
import prirono.util.TextBuilder;
import prirono.util.AttributeParser;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;
import prirono.util.xml.XmlNodes;

/**
 * An error result carrying an errno, item ids, message keys and an optional debug text. It
 * round-trips through a "problem" XML node, and getStatus supplies the HTTP status for it.
 */
public final class Problem implements PrioritizedTask, StatusResult
{
	final CircularArrayList items;
	public final int errno;
	final CircularArrayList messages;
	String debug;

	private XmlNodeView attached;
	// -1 when the HTTP status is derived from the problem items
	public final int http;

	/**
	 * An explicit status, which only fromView can set, takes precedence. Otherwise the status is
	 * derived from the items each time it is read.
	 */
	@Override public int getStatus(){ return this.http!= -1 ? this.http : Problems.httpStatusOf(this); }

	@Override public String toString()
	{
		TextBuilder text= new TextBuilder();

		if (this.debug!= null)
			text.append(this.debug+ ": ");

		// Items print newest first because the add methods prepend, so a chain adding "service"
		// then "conn" prints conn before service.
		text.append(StringUtil.joinCollectionDefault(this.items));
		if (this.errno!= 0)
			text.append("("+ this.errno+ ")");

		text.append(StringUtil.joinCollectionDefault(this.messages));

		return ""+ text;
	}
	@Override public final int getErrorCode(){ return 40099; }

	Problem logCreated() { return this.logConstructed(15); }
	Problem logConstructed(int lvl)
	{
		Logger.log("Constructed problem "+ this, lvl, "problem");
		return this;
	}

	Problem logConstructedWith(Object o, int lvl)
	{
		Logger.logDetail(o, "Constructed problem "+ this, lvl, "problem");
		return this;
	}

	/**
	 * Locally built problems always start with no parsed view and an http of -1, so their status
	 * is derived.
	 */
	Problem(int errno)
	{
		this.items= new CircularArrayList();
		this.messages= new CircularArrayList();
		this.errno= errno;
		this.http= -1;
	}

	XmlNodeView parsedView;

	/**
	 * Keeps the parsed view so that serializing an unmodified parsed problem copies the received
	 * node instead of rebuilding it.
	 */
	private Problem(int errno, CircularArrayList items, CircularArrayList messages, String debug, XmlNodeView parsedView, int http)
	{
		this.items= items;
		this.errno= errno;
		this.messages= messages;
		this.debug= debug;
		this.parsedView= parsedView;
		this.http= http;
	}

	/**
	 * Joined with ',' to match the split in fromView. A message that itself contains a comma
	 * therefore comes back as several messages.
	 */
	private String joinMessages()
	{
		TextBuilder text= new TextBuilder();

		for (int i= 0; i< this.messages.size(); i++)
		{
			if (i!= 0)
				text.append(",");
			text.appendObject(this.messages.get(i));
		}

		return ""+ text;
	}

	@Override public Object unwrap(){ return this; }

	/**
	 * A parsed, unmodified problem is copied verbatim, together with its attached child. Otherwise
	 * the node is rebuilt from the fields.
	 */
	private XmlNode toXmlNode()
	{
		XmlNode n0= null;
		if (this.parsedView!= null)
			n0= XmlNode.copy(this.parsedView, true);

		else
		{
			n0= new XmlNode("problem");

			if (this.debug!= null)
				n0.setAttribute("debug", this.debug);

			if (this.errno!= 0)
				n0.setAttribute("errno", this.errno+ "");

			// Always written, so a derived status becomes an explicit one when the node is parsed
			// again.
			n0.setAttribute("http", this.getStatus()+ "");

			if (!this.messages.isEmpty())
				n0.setAttribute("msgs", this.joinMessages());

			n0.addChildren(XmlNodes.toNodes(this.items));

			if (this.attached!= null)
				n0.addChild(new XmlNode("attached").addChild(this.attached));
		}

		return n0;
	}

	// A modified problem can no longer be serialized from its parsed source
	private void clearParsed()
	{
		if (this.parsedView!= null)
		{
			Logger.log("Parsed problem modified", 5, "problem");
			this.parsedView= null;
		}
	}

	/**
	 * Linear scan that returns the first match, which is the most recently added item with that
	 * id. Returns null when none matches.
	 */
	public ProblemItem findItem(String str1)
	{
		IIterator it= this.items.iterate();
		while (it.hasNext())
		{
			ProblemItem item= (ProblemItem)it.next();
			if (item.problemId.equals(str1))
				return item;
		}

		return null;
	}

	public boolean hasItem(String str){ return this.findItem(str)!= null; }

	/**
	 * Items are prepended and drop any parsed view so the rebuilt XML reflects them.
	 */
	Problem addItem(String itemId){ this.items.addFirst(new ProblemItem(itemId, null)); this.clearParsed(); return this; }
	Problem addItemWithArg(String s1, String s2){ this.items.addFirst(new ProblemItem(s1, new String[]{s2})); this.clearParsed(); return this; }
	Problem addItemWithArgs(String k, String[] args){ this.items.addFirst(new ProblemItem(k, args)); this.clearParsed(); return this; }
	Problem addMessage(String str1) { this.messages.add(str1); this.clearParsed(); return this; }
	/**
	 * Replacing an existing debug text is logged rather than refused.
	 */
	Problem setDebug(String str1) { if (this.debug!= null) Logger.log("Debug message "+ this.debug+ " replaced with "+ str1, 10, "problem"); this.debug= str1; this.clearParsed(); return this; }
	Problem setDebugFromThrowable(Throwable e) { if (this.debug!= null) Logger.log("Debug message "+ this.debug+ " replaced with "+ e, 10, "problem"); this.debug= String.valueOf(e); this.clearParsed(); return this; }

	public static Problem fromSourceDefault(Source source){ return fromSource(source, false); }

	/**
	 * A value that is not a Problem yields null, or an internal error wrapping the raw value when
	 * allowToCreate is set.
	 */
	public static Problem fromSource(Source source, boolean allowToCreate)
	{
		Object o= Values.unwrap(source.getValue());
		return o instanceof Problem ? (Problem)o : allowToCreate ? Problems.internalError(source.getValue(), null) : null;
	}

	public static Problem fromTask(Task task, boolean allowToCreate)
	{
		Object o= Values.unwrap(task.getResult());
		return o instanceof Problem ? (Problem)o : allowToCreate ? Problems.internalError(task.getResult(), task.getManager().getTopLevelTask()) : null;
	}

	public static Problem fromView(XmlNodeView view0) throws PrironoException
	{
		view0.requireName("problem");

		String dbg= view0.getAttribute("debug", (String)null);
		// An absent errno reads as 0 and an absent http as -1, matching what toXmlNode omits or
		// derives.
		int errno= AttributeParser.getIntIfPresent(view0, "errno", 0);

		int http= AttributeParser.getIntIfPresent(view0, "http", -1);

		CircularArrayList items= new CircularArrayList();
		Collection icol= view0.getChildren("pitem");
		IIterator it= icol.iterate();
		while (it.hasNext())
			items.add(ProblemItem.fromView((XmlNodeView)it.next()));

		CircularArrayList messages= new CircularArrayList();
		String msgs= view0.getAttribute("msgs", (String)null);
		if (msgs!= null)
			messages.addAll(StringUtil.split(msgs, ',', false));

		Problem problem= new Problem(errno, items, messages, dbg, view0, http);

		XmlNodeView attached= view0.getOptionalChild("attached", null);
		if (attached!= null)
			problem.attached= attached.getOnlyChild();

		return problem;
	}

	/**
	 * Never throws. A missing problem child gives null, or retryLater when withNoProblemErrCode is
	 * set. A malformed one becomes a local error holding the exception text.
	 */
	public static Problem fromNode(XmlNode reply, boolean withNoProblemErrCode)
	{
		Problem p1= null;

		XmlNode problemNode= reply.getChildNode("problem", (XmlNode)null);
		if (problemNode== null)
		{
			if (withNoProblemErrCode)
				p1= Problems.retryLater();
		}
		else
		{
			try { p1= Problem.fromView(problemNode); }
			catch (PrironoException ex){ p1= Problems.localError(""+ ex); }
		}

		return p1;
	}

	public static void addToNode(XmlNode reply, Problem p1)
	{
		// Compared by identity, so only the shared NO_PROBLEM instance is skipped. Another problem
		// with errno 307 is still written.
		if (p1!= null && p1!= Problems.NO_PROBLEM)
			reply.addChild(p1.toXmlNode());
	}

	public XmlNodeView getAttached(){ return this.attached; }
	public String getDebug(){ return this.debug; }
}
