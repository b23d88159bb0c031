/*
 * Callback reporting an amount paid toward an item, with a code string.
 */
package app.payment.core;

public interface PayResultListener
{
	void onPartialPay( PaymentItem item, String pendingCode, int paidAmount );
}
