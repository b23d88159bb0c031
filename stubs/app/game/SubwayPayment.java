// Stand-in for the phone operator's billing (not available here), written for this project:
// every charge answers UNPAID unless a test calls DirectPayment.setPaidForTest( true ).
package app.game;

import javax.microedition.lcdui.Display;

import app.payment.core.PayResultListener;
import app.payment.core.PaymentItem;

public final class SubwayPayment
{
	public static String channel;

	public final void start( PayResultListener listener, PaymentItem item, int amount, String code, Display display )
	{
		listener.onPartialPay( item, code, DirectPayment.paid ? amount : 0 );
	}
}
