/*
 * Holds one purchasable item's price and unit count plus three status flags, and offers static
 * helpers to percent-encode and decode strings. markPaid sets finished and paid together, while
 * markFinished sets finished but clears paid. markRedirected only sets redirected, and nothing
 * here resets it. The payment controller and callback read these flags to decide whether to retry,
 * queue or skip an item.
 */
package app.payment.core;

public final class PaymentItem
{
	private int price;

	private int units;

	private boolean finished;

	private boolean paid;

	private boolean redirected;

	public PaymentItem( int price, int units )
	{
		this.price = price;
		this.units = units;
	}

	public final int getUnits()
	{
		return units;
	}

	public final boolean isRedirected()
	{
		return redirected;
	}

	public final boolean isFinished()
	{
		return finished;
	}

	public final int getPrice()
	{
		return price;
	}

	public final boolean isPaid()
	{
		return paid;
	}

	public final void markRedirected()
	{
		System.out.println( "转入地铁....." );
		redirected = true;
	}

	public final void markPaid()
	{
		finished = true;
		paid = true;
	}

	public final void markFinished()
	{
		finished = true;
		paid = false;
	}
	
	/**
	 * Leaves price and units at 0 and all three flags false.
	 */
	public PaymentItem(){}

	/**
	 * URL编码
	 */
	public static String encode( String str )
	{
		StringBuffer sb = new StringBuffer();
		sb.ensureCapacity( str.length() * 6 );

		for( int i = 0; i < str.length(); i++ )
		{
			char c = str.charAt( i );

			if( Character.isDigit( c ) || Character.isLowerCase( c ) || Character.isUpperCase( c ) )
			{
				sb.append( c );
			}
			else if( c < 256 )
			{
				sb.append( "%" );
				if( c < 16 )
				{
					sb.append( "0" );
				}
				sb.append( Integer.toString( c, 16 ) );
			}
			else
			{
				sb.append( "%u" );
				if( c < 4096 )
				{
					sb.append( "0" );
				}
				sb.append( Integer.toString( c, 16 ) );
			}
		}
		return sb.toString();
	}

	/**
	 * URL解码
	 */
	public static String decode( String str )
	{
		StringBuffer sb = new StringBuffer();
		sb.ensureCapacity( str.length() );
		int lastPos = 0, pos = 0;

		while( lastPos < str.length() )
		{
			pos = str.indexOf( "%", lastPos );
			if( pos == lastPos )
			{
				if( str.charAt( pos + 1 ) == 'u' )
				{
					sb.append( ( char ) Integer.parseInt( str.substring( pos + 2, pos + 6 ), 16 ) );
					lastPos = pos + 6;
				}
				else
				{
					sb.append( ( char ) Integer.parseInt( str.substring( pos + 1, pos + 3 ), 16 ) );
					lastPos = pos + 3;
				}
			}
			else
			{
				if( pos == -1 )
				{
					sb.append( str.substring( lastPos ) );
					lastPos = str.length();
				}
				else
				{
					sb.append( str.substring( lastPos, pos ) );
					lastPos = pos;
				}
			}
		}
		return sb.toString();
	}

}
