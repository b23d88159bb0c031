/*
 * Connects the payment service to this MIDlet and shows one GameState canvas, kept in static
 * fields so other code can reach it. On each start the payment service gets its channel path and
 * the onPaid call before the canvas is made current.
 */
package game;

import app.payment.ui.PaymentServiceHolder;
import game.input.KeyInput;
import app.payment.core.PaymentService;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {

	public static PaymentService resources;
	public static GameState gameCanvas;
	public static CMIDlet midlet;
	

	public CMIDlet() {
		CMIDlet.midlet = this;
		resources = PaymentServiceHolder.getService();
		resources.setMidlet(this);
	}

	public void startApp() {
		resources.setChannel("/bin/mainMenu.png");
		PaymentServiceHolder.getService().onPaid();
		// Created only on the first start, so resuming after pauseApp shows the same game state.
		if (gameCanvas == null) {
			gameCanvas = new GameState();
		}
		Display.getDisplay(CMIDlet.midlet).setCurrent(gameCanvas);
		KeyInput.reset();
	}

	public void pauseApp() {
		gameCanvas.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
		CMIDlet.midlet.notifyDestroyed();
		CMIDlet.midlet = null;
		CMIDlet.gameCanvas = null;
	}
}
