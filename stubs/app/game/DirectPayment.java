// Stand-in for the phone operator's billing (not available here), written for this project:
// every charge answers UNPAID unless a test calls setPaidForTest( true ).
package app.game;

import javax.microedition.lcdui.Display;

import app.payment.core.PayResultListener;
import app.payment.core.PaymentItem;

public final class DirectPayment
{
	static boolean paid;

	/**
	 * Test only: when true, every charge (also SubwayPayment's) answers the amount asked
	 */
	public static void setPaidForTest( boolean paidForTest )
	{
		paid = paidForTest;
	}

	public final void start( PayResultListener listener, PaymentItem item, String code, boolean redirected,
			Display display, int units, int amount )
	{
		listener.onPartialPay( item, code, paid ? amount : 0 );
	}
}
