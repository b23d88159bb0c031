/*
 * Holds one MIDlet reference: setMidlet stores it and getMidlet returns it, null until it is set.
 */
package app.game;

import javax.microedition.midlet.MIDlet;

public final class MidletHelper
{
	private MIDlet midlet;

	public final void setMidlet( MIDlet midlet )
	{
		this.midlet = midlet;
	}

	public final MIDlet getMidlet()
	{
		return midlet;
	}
}
