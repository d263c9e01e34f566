/*
 * Defines a Button subclass with only a Context constructor.
 */
package com.mivivo.buddy.webtv;

import android.content.Context;
import android.widget.Button;

public class EpgButton extends Button
{
	public EpgButton(Context c)
	{
		super(c);
	}
}
