/*
 * Continues the pending-item chain started by PaymentController.onPaid. Each reported payment is
 * credited to the balance; once the balance covers an item, the item is marked paid, removed from
 * the pending list and saved, and the next unfinished item is started. If the code string runs out
 * first, the item is closed unpaid and the chain moves on; otherwise the next code letter is
 * tried.
 */
package app.payment.ui;

import app.game.GameState;
import app.payment.core.PayResultListener;
import app.payment.core.PaymentItem;

final class PaymentCallback implements PayResultListener
{
	private final PaymentController controller;

	PaymentCallback( PaymentController controller )
	{
		this.controller = controller;
	}

	public final void onPartialPay( PaymentItem item, String code, int paidAmount )
	{
		StringBuffer buffer = new StringBuffer( code );
		// Drops the letter of the channel that just reported, leaving the letters still to try.
		buffer.deleteCharAt( 0 );
		GameState.getInstance().setBalance( GameState.getInstance().getBalance() + paidAmount );
		System.out.println( "还需要支付：" + GameState.getInstance().getBalance() );
		if( GameState.getInstance().getBalance() >= item.getPrice() )
		{
			GameState.getInstance().setBalance( GameState.getInstance().getBalance() - item.getPrice() );
			item.markPaid();
			GameState.getInstance().getPendingItems().removeElement( item );
			GameState.getInstance().save();

			PaymentItem next;
			if( ( next = PaymentController.findNextItem() ) != null )
			{
				controller.startPayment( PaymentController.getCallback( controller ), next );
			}
			return;
		}
		else if( buffer.length() == 0 )
		{
			// Marking it finished matters because findNextItem skips finished items, so this item
			// is not picked again.
			item.markFinished();
			PaymentItem next;
			if( ( next = PaymentController.findNextItem() ) != null )
			{
				controller.startPayment( PaymentController.getCallback( controller ), next );
			}
		}
		else
		{
			controller.payWithCode( PaymentController.getCallback( controller ), item, buffer.toString() );
		}
	}
}
