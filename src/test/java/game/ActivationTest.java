/*
 * Drives the activation purchase through the headless phone. Each test starts the game, opens the
 * locked main menu, presses keys, and then checks GameState and the pending payment items held in
 * the store. DirectPayment.setPaidForTest decides whether a charge succeeds, so any test that
 * turns it on must turn it off again; the @After method does this as well before it stops the
 * MIDlet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Test;

import app.game.DirectPayment;
import app.payment.core.PaymentItem;
import app.payment.ui.PaymentForm;

/** The activation purchase on the locked main menu, against the billing stand-in. */
public class ActivationTest {

	@After
	public void stop() throws Exception {
		// Reset here too, so a test that fails while payments succeed cannot carry them into later
		// tests.
		DirectPayment.setPaidForTest(false);
		Phone.stop();
	}

	private static void toLockedMenu() throws Exception {
		// Right soft key leaves state 22, the first screen after start, for the main menu in state
		// 2, which stays locked until activation.
		Phone.waitForState(22);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitForState(2);
	}

	@Test
	public void unpaidPurchaseShowsFailedFormAndBackToGameKeepsItLocked() throws Exception {
		Phone.start();
		toLockedMenu();
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("the payment form", () -> Phone.display().getCurrent() instanceof PaymentForm);
		Displayable form = Phone.display().getCurrent();
		Field back = PaymentForm.class.getDeclaredField("backCommand");
		back.setAccessible(true);
		// The form's back command is a private field, so it is read by reflection and fired
		// through the display, just as the phone fires a command.
		Phone.display().commandAction((Command) back.get(form), form);
		Phone.waitFor("the game back on screen", () -> Phone.display().getCurrent() == CMIDlet.gameCanvas);
		// Gives the game loop time to run after the canvas returns, so that a late activation
		// would show up before the asserts.
		Thread.sleep(300);
		assertFalse(GameState.isActivated);
		assertEquals(2, GameState.state);
	}

	@Test
	public void paidPurchaseUnlocksMenuAndNextStartFindsItActivated() throws Exception {
		DirectPayment.setPaidForTest(true);
		Phone.start();
		toLockedMenu();
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor("activation", () -> GameState.isActivated);
		Phone.stop();
		DirectPayment.setPaidForTest(false);
		// Restart keeps the record stores but stop has cleared memory, so the activation asserted
		// next can only come from storage.
		Phone.restart();
		assertTrue(GameState.isActivated);
	}

	@Test
	public void pendingItemFromEarlierStartIsChargedAtStart() throws Exception {
		Phone.start();
		app.game.GameState store = app.game.GameState.getInstance();
		// A saved pending item stands for a purchase that an earlier run left unfinished.
		store.getPendingItems().addElement(new PaymentItem(8, 1));
		store.save();
		Phone.stop();
		// Stop nulled the cached store instance, so this count comes from a newly built one: the
		// item outlived the stop without being charged.
		assertEquals(1, app.game.GameState.getInstance().getPendingItems().size());
		Phone.stop();
		DirectPayment.setPaidForTest(true);
		Phone.restart();
		// With payments succeeding, the start itself charges the item and empties the list; the
		// check after the next stop shows the empty list was saved too.
		assertEquals(0, app.game.GameState.getInstance().getPendingItems().size());
		Phone.stop();
		assertEquals(0, app.game.GameState.getInstance().getPendingItems().size());
	}

	@Test
	public void backOnLockedMenuQuitsTheGame() throws Exception {
		Phone.start();
		toLockedMenu();
		Phone.press(Phone.SOFT_RIGHT);
		// A null midlet, and then a null canvas, are taken as the sign that the MIDlet has ended.
		Phone.waitFor("the game to end", () -> CMIDlet.midlet == null);
		assertNull(CMIDlet.gameCanvas);
	}
}
