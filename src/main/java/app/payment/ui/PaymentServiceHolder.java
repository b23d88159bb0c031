/*
 * Lazily creates one shared PaymentController on first request, then keeps returning it.
 */
package app.payment.ui;

import app.payment.core.PaymentService;

public final class PaymentServiceHolder
{
	private static PaymentService service;

	public static PaymentService getService()
	{
		if( service == null )
		{
			service = new PaymentController();
		}
		return service;
	}

}
