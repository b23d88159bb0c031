/*
 * An immutable holder for a payment mode that is fixed at construction.
 */
package app.game;

public final class PayConfig
{
	private final int mode;

	public PayConfig( int mode )
	{
		this.mode = mode;
	}

	/**
	 * 0：直接计费；1：按优先码计费
	 */
	public final int getMode()
	{
		return mode;
	}
}
