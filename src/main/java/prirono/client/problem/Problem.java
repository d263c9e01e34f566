/*
 * Problem models an error result: an error number, problem item ids with optional arguments,
 * message keys, an optional debug string, an optional attached XML view and an HTTP status. Fresh
 * instances come from the package constructor plus chained add and set calls, as the factories in
 * Problems do. Parsed instances come from fromView, which keeps the source view. toXmlNode copies
 * that view while it is kept, and each add and set method drops it through clearParsed so later
 * output is rebuilt from the fields. fromSource and fromTask pull a Problem out of a result value,
 * and addToNode and fromNode move problems into and out of a reply node.
 */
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

public final class Problem implements PrioritizedTask, StatusResult
{
	/**
	 * Fresh items are prepended by the add methods, so the newest item comes first, while fromView
	 * keeps document order.
	 */
	final CircularArrayList items;
	public final int errno;
	final CircularArrayList messages;
	String debug;

	private XmlNodeView attached;
	// -1 when the HTTP status is derived from the problem items
	public final int http;

	/**
	 * With http at -1 the status comes from the items; for example, items "link" and "notfound"
	 * give 404.
	 */
	@Override public int getStatus(){ return this.http!= -1 ? this.http : Problems.httpStatusOf(this); }

	/**
	 * The debug prefix comes first, then the items, then the errno in parentheses only when it is
	 * nonzero, then the messages.
	 */
	@Override public String toString()
	{
		TextBuilder text= new TextBuilder();

		if (this.debug!= null)
			text.append(this.debug+ ": ");

		text.append(StringUtil.joinCollectionDefault(this.items));
		if (this.errno!= 0)
			text.append("("+ this.errno+ ")");

		text.append(StringUtil.joinCollectionDefault(this.messages));

		return ""+ text;
	}
	/**
	 * Returns the same code for every instance, whatever its errno.
	 */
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
	 * Starts with empty lists and http -1, so the status is derived; debug, parsedView and
	 * attached start null.
	 */
	Problem(int errno)
	{
		this.items= new CircularArrayList();
		this.messages= new CircularArrayList();
		this.errno= errno;
		this.http= -1;
	}

	/**
	 * Only fromView sets this; while it is non-null, toXmlNode copies it instead of rebuilding
	 * from the fields.
	 */
	XmlNodeView parsedView;

	/**
	 * Takes the given lists as they are; fromView is its only caller here.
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
	 * Joins with a bare comma, for example "A" and "B" give "A,B", which is the separator fromView
	 * splits on when reading msgs back.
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
	 * A rebuilt node always writes http as getStatus(), so a derived status becomes a fixed one
	 * once it is parsed back.
	 */
	private XmlNode toXmlNode()
	{
		XmlNode node= null;
		if (this.parsedView!= null)
			node= XmlNode.copy(this.parsedView, true);

		else
		{
			node= new XmlNode("problem");

			if (this.debug!= null)
				node.setAttribute("debug", this.debug);

			if (this.errno!= 0)
				node.setAttribute("errno", this.errno+ "");

			node.setAttribute("http", this.getStatus()+ "");

			if (!this.messages.isEmpty())
				node.setAttribute("msgs", this.joinMessages());

			node.addChildren(XmlNodes.toNodes(this.items));

			if (this.attached!= null)
				node.addChild(new XmlNode("attached").addChild(this.attached));
		}

		return node;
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
	 * Does a linear scan and returns the first item whose id matches, or null when none does.
	 */
	public ProblemItem findItem(String id)
	{
		IIterator it= this.items.iterate();
		while (it.hasNext())
		{
			ProblemItem item= (ProblemItem)it.next();
			if (item.problemId.equals(id))
				return item;
		}

		return null;
	}

	public boolean hasItem(String id){ return this.findItem(id)!= null; }

	/**
	 * Each mutator clears the parsed view, so serialization reflects the change.
	 */
	Problem addItem(String itemId){ this.items.addFirst(new ProblemItem(itemId, null)); this.clearParsed(); return this; }
	Problem addItemWithArg(String itemId, String arg){ this.items.addFirst(new ProblemItem(itemId, new String[]{arg})); this.clearParsed(); return this; }
	Problem addItemWithArgs(String itemId, String[] args){ this.items.addFirst(new ProblemItem(itemId, args)); this.clearParsed(); return this; }
	Problem addMessage(String message) { this.messages.add(message); this.clearParsed(); return this; }
	/**
	 * Replacing an existing debug text logs the old and new values at level 10.
	 */
	Problem setDebug(String text) { if (this.debug!= null) Logger.log("Debug message "+ this.debug+ " replaced with "+ text, 10, "problem"); this.debug= text; this.clearParsed(); return this; }
	Problem setDebugFromThrowable(Throwable e) { if (this.debug!= null) Logger.log("Debug message "+ this.debug+ " replaced with "+ e, 10, "problem"); this.debug= String.valueOf(e); this.clearParsed(); return this; }

	public static Problem fromSourceDefault(Source source){ return fromSource(source, false); }

	/**
	 * Unwraps the source value; a non-Problem becomes an internal error built from the raw value
	 * when allowToCreate is set, and null otherwise.
	 */
	public static Problem fromSource(Source source, boolean allowToCreate)
	{
		Object o= Values.unwrap(source.getValue());
		return o instanceof Problem ? (Problem)o : allowToCreate ? Problems.internalError(source.getValue(), null) : null;
	}

	public static Problem fromTask(Task task, boolean allowToCreate)
	{
		Object o= Values.unwrap(task.getResult());
		// Same as fromSource, but the manager's top-level task is passed along as log context.
		return o instanceof Problem ? (Problem)o : allowToCreate ? Problems.internalError(task.getResult(), task.getManager().getTopLevelTask()) : null;
	}

	/**
	 * A missing errno reads as 0 and a missing http as -1, so that status is derived again; a
	 * wrong element name or a bad pitem throws.
	 */
	public static Problem fromView(XmlNodeView view) throws PrironoException
	{
		view.requireName("problem");

		String dbg= view.getAttribute("debug", null);
		int errno= AttributeParser.getIntIfPresent(view, "errno", 0);

		int http= AttributeParser.getIntIfPresent(view, "http", -1);

		CircularArrayList items= new CircularArrayList();
		Collection pitems= view.getChildren("pitem");
		IIterator it= pitems.iterate();
		while (it.hasNext())
			items.add(ProblemItem.fromView((XmlNodeView)it.next()));

		CircularArrayList messages= new CircularArrayList();
		String msgs= view.getAttribute("msgs", null);
		if (msgs!= null)
			messages.addAll(StringUtil.split(msgs, ',', false));

		Problem problem= new Problem(errno, items, messages, dbg, view, http);

		XmlNodeView attached= view.getOptionalChild("attached", null);
		if (attached!= null)
			problem.attached= attached.getOnlyChild();

		return problem;
	}

	/**
	 * Never throws: with no problem child it returns retryLater when withNoProblemErrCode is set,
	 * or null otherwise, and a parse failure becomes a localError carrying the exception text.
	 */
	public static Problem fromNode(XmlNode reply, boolean withNoProblemErrCode)
	{
		Problem problem= null;

		XmlNode problemNode= reply.getChildNode("problem", null);
		if (problemNode== null)
		{
			if (withNoProblemErrCode)
				problem= Problems.retryLater();
		}
		else
		{
			try { problem= Problem.fromView(problemNode); }
			catch (PrironoException ex){ problem= Problems.localError(""+ ex); }
		}

		return problem;
	}

	public static void addToNode(XmlNode reply, Problem problem)
	{
		// Checks identity with the shared sentinel, so neither null nor NO_PROBLEM adds anything
		// to the reply.
		if (problem!= null && problem!= Problems.NO_PROBLEM)
			reply.addChild(problem.toXmlNode());
	}

	public XmlNodeView getAttached(){ return this.attached; }
	public String getDebug(){ return this.debug; }
}
