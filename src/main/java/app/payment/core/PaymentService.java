/*
 * Entry point for payment: paid notification, license check, MIDlet and channel setup.
 */
package app.payment.core;

import javax.microedition.midlet.MIDlet;

public interface PaymentService
{
	void onPaid();

	boolean checkLicense( MIDlet midlet, int appId, int userId );

	void setMidlet( MIDlet midlet );

	void setChannel( String channel );
}
