/*
 * Holds one problem item, an id and optional string arguments, shown as text such as "id{a,b}" and
 * carried in XML as a pitem element with a problemid attribute and one parg child per argument.
 * fromView reads that shape back, and a missing parg gives null args, so an empty array and null
 * arguments both serialize the same way.
 */
package prirono.client.problem;

import prirono.collect.util.Collection;
import prirono.collect.util.IIterator;
import prirono.util.PrironoException;
import prirono.util.TextBuilder;
import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlNodeView;
import prirono.util.xml.XmlSerializable;

public final class ProblemItem implements XmlSerializable
{
	public final String problemId;
	public final String[] args;
	/**
	 * Returns defval when there are no args or the index is past the end.
	 */
	public String getArg(int i, String defval){ return this.args!= null && i< this.args.length ? this.args[i] : defval; }

	@Override public String toString()
	{
		TextBuilder text= new TextBuilder();

		text.append(this.problemId);

		if (this.args!= null)
		{
			text.append("{");
			for (int i= 0; i< this.args.length; i++)
			{
				if (i!= 0)
					text.append(",");
				text.append(this.args[i]);
			}
			text.append("}");
		}

		return ""+ text;
	}

	public ProblemItem(String problemId, String[] args)
	{
		this.problemId= problemId;
		this.args= args;
	}

	@Override public XmlNode toXml()
	{
		XmlNode xn= new XmlNode("pitem");
		xn.setAttribute("problemid", this.problemId);

		if (this.args!= null)
		{
			for (int i= 0; i< this.args.length; i++)
				xn.addChild(new XmlNode("parg").setAttribute("arg", this.args[i]));
		}

		return xn;
	}

	public static ProblemItem fromView(XmlNodeView view) throws PrironoException
	{
		view.requireName("pitem");

		Collection pargs= view.getChildren("parg");

		String[] args= null;
		if (!pargs.isEmpty())
		{
			args= new String[pargs.size()];
			IIterator it= pargs.iterator();
			int i= 0;
			while (it.hasNext())
			{
				XmlNodeView parg= (XmlNodeView)it.next();
				// Each parg must carry arg, or the whole item fails to parse.
				args[i++]= parg.getRequiredAttribute("arg");
			}
		}

		return new ProblemItem(view.getRequiredAttribute("problemid"), args);
	}
}
