package prirono.util;

import java.io.File;

/**
	A file together with a tag.
*/
public final class FileTag
{
	public final File		file;
	public final String		tag;

	public FileTag(final File file, final String tag) { this.file = file; this.tag = tag; }

	/**
		Returns the tag suffixed with a colon and index.
	*/
	protected String tagWithIndex(final int offset) { return tag+':'+offset; }

	/**
	 * Creates a tag without a file, so 'file' stays null.
	 */
	public FileTag(final String tag) { this(null, tag); }

}
