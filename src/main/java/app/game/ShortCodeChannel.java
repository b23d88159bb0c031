/*
 * An immutable holder for a channel type number that is fixed at construction.
 */
package app.game;

public final class ShortCodeChannel
{
	private final int type;

	public ShortCodeChannel( int type )
	{
		this.type = type;
	}

	public final int getType()
	{
		return type;
	}
}
