/*
 * Drives in-app payment. A purchase is first covered from the stored balance, and any shortfall
 * goes to a payment class chosen by letters of a code string. Each result returns through
 * onPartialPay, which credits the amount and marks the item paid once the balance covers its
 * price. Otherwise it retries with the remaining letters, and on exhaustion it shows PaymentForm's
 * failure screen or queues the item. onPaid lazily creates a PaymentCallback that walks the
 * pending list one unfinished item at a time. setMidlet must run before payments, since its
 * display is passed to the payment classes and used for the failure screen.
 */
package app.payment.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import app.game.DirectPayment;
import app.game.GameState;
import app.game.MidletHelper;
import app.game.ShortCodeChannel;
import app.game.SubwayPayment;
import app.payment.core.PayResultListener;
import app.payment.core.PaymentItem;
import app.payment.core.PaymentService;

public final class PaymentController implements PaymentService, PayResultListener
{
	private PaymentForm form;

	private Display display;

	private Displayable previous;

	private MidletHelper helper;

	private PayResultListener callback;

	private boolean waiting;

	private boolean attempted;

	public static MIDlet midlet = null;

	public PaymentController()
	{
		helper = new MidletHelper();
		form = new PaymentForm( this );
	}

	/**
	 * Marks the item finished but unpaid. Only a redirected item is appended to the shared pending
	 * list and persisted; others are just closed.
	 */
	public static void enqueue( PaymentItem item )
	{
		item.markFinished();

		if( item.isRedirected() )
		{
			GameState.getInstance().getPendingItems().addElement( item );
			GameState.getInstance().save();
		}
	}

	public final void resetWaiting()
	{
		waiting = false;
	}

	/**
	 * 设置支付通道
	 */
	public final void setChannel( String channel )
	{
		// Writes a static field, so the channel applies to every SubwayPayment instance.
		SubwayPayment.channel = channel;
	}

	/**
	 * 授权检查
	 */
	public final boolean checkLicense( MIDlet m, int appId, int userId )
	{
		return true;
	}

	/**
	 * Covers the price from the balance when possible. For example, with balance 3 and price 10
	 * the balance stays 3 and the chosen channel is asked for the shortfall of 7.
	 */
	public final void startPayment( PayResultListener listener, PaymentItem item )
	{
		attempted = true;
		System.out.println( "余额为:" + GameState.getInstance().getBalance() + "元" );
		if( GameState.getInstance().getBalance() >= item.getPrice() )
		{
			GameState.getInstance().setBalance( GameState.getInstance().getBalance() - item.getPrice() );
			item.markPaid();
		}
		else
		{
			// Any mode other than 1 ignores the code string. Unredirected items go straight to
			// DirectPayment for the shortfall, and redirected ones are queued.
			if( GameState.getInstance().getPayConfig().getMode() != 1 )
			{
				if( !item.isRedirected() )
				{
					new DirectPayment().start( listener, item, String.valueOf( 'D' ), false, display, item.getUnits(),
							item.getPrice() - GameState.getInstance().getBalance() );
				}
				else
				{
					enqueue( item );
				}
			}
			else
			{
				// The letters left in this buffer decide which channels are tried, in order.
				StringBuffer code = new StringBuffer( GameState.getInstance().getPriorityCode() );

				System.out.println( "优先码：" + code.toString() );
				System.out.println( "是否支持联网支付：" + GameState.getInstance().isNetworkPayable() );
				System.out.println( "是否支持短代支付：" + ( GameState.getInstance().getShortCodeChannel() != null ) );
				// Without network payment, the first 'B' and the first 'G' are removed; each
				// indexOf runs once, so a repeated letter keeps its later copies.
				if( !GameState.getInstance().isNetworkPayable() )
				{
					int idx;
					if( ( idx = code.toString().indexOf( 'B' ) ) != -1 )
					{
						code.deleteCharAt( idx );
					}
					if( ( idx = code.toString().indexOf( 'G' ) ) != -1 )
					{
						code.deleteCharAt( idx );
					}
				}

				if( code.toString().indexOf( 'D' ) != -1 )
				{
					ShortCodeChannel channel = GameState.getInstance().getShortCodeChannel();
					// 'D' is dropped when there is no short-code channel, or when its type is not
					// 3 and the item is already redirected; a type-3 channel instead marks the
					// item redirected. For example, code "DBG" with no network and a null channel
					// becomes "", so the item is queued.
					if( channel == null || ( channel.getType() != 3 && item.isRedirected() ) )
					{
						int idx;
						if( ( idx = code.toString().indexOf( 'D' ) ) != -1 )
						{
							code.deleteCharAt( idx );
						}
					}
					else if( channel.getType() == 3 )
					{
						item.markRedirected();
					}
				}
				if( code.length() > 0 )
				{
					// If no 'D' survives, the item becomes redirected, so exhausting its codes in
					// onPartialPay queues it instead of showing the failure form.
					if( code.toString().indexOf( 'D' ) == -1 && !item.isRedirected() )
					{
						item.markRedirected();
					}
					payWithCode( listener, item, code.toString() );// 用呼出优先码支付
				}
				else
				{
					enqueue( item );
				}
			}
		}
	}

	/**
	 * Only the first letter is examined, and any letter other than 'D', 'B' or 'G' starts nothing.
	 * The amount requested is price minus current balance.
	 */
	public final void payWithCode( PayResultListener listener, PaymentItem item, String code )
	{
		System.out.println( "" + code.charAt( 0 ) + "开始支付" + ( item.getPrice() - GameState.getInstance().getBalance() ) + "元" );
		System.out.println( "display=" + display );
		if( code.charAt( 0 ) == 'D' )
		{
			new DirectPayment().start( listener, item, String.valueOf( 'D' ), item.isRedirected(), display, item.getUnits(),
					item.getPrice() - GameState.getInstance().getBalance() );
		}
		else if( code.charAt( 0 ) == 'B' )
		{
			// Unlike the 'D' branch, 'B' and 'G' pass the whole code string along.
			new SubwayPayment().start( listener, item, item.getPrice() - GameState.getInstance().getBalance(), code, display );
		}
		else if( code.charAt( 0 ) == 'G' )
		{
			new SubwayPayment().start( listener, item, item.getPrice() - GameState.getInstance().getBalance(), code, display );
		}
	}

	public final void setMidlet( MIDlet midlet )
	{
		helper.setMidlet( midlet );
		// Stored statically so code holding no controller reference can reach the MIDlet.
		PaymentController.midlet = midlet;
		display = Display.getDisplay( midlet );
	}

	/**
	 * 回到支付提示之前的画面
	 */
	final void restorePrevious()
	{
		// previous is set only by onPartialPay before the form is shown, so this does nothing
		// until a failure screen has appeared.
		if( previous != null )
		{
			display.setCurrent( previous );
		}
	}

	/**
	 * Strips the letter of the channel that just paid and credits the amount. For example, with
	 * price 10, balance 2, paid 5 and code "BG", the balance of 7 is below 10, so "G" is tried for
	 * 3. If G then pays 3, the balance reaches 10, covers the price and drops to 0.
	 */
	public final void onPartialPay( PaymentItem item, String pendingCode, int paidAmount )
	{
		System.out.println( "" + pendingCode.charAt( 0 ) + " 成功支付 " + paidAmount );
		StringBuffer code = new StringBuffer( pendingCode );
		code.deleteCharAt( 0 );
		GameState.getInstance().setBalance( GameState.getInstance().getBalance() + paidAmount );

		if( GameState.getInstance().getBalance() >= item.getPrice() )
		{
			GameState.getInstance().setBalance( GameState.getInstance().getBalance() - item.getPrice() );
			item.markPaid();
		}
		else if( code.length() == 0 )
		{
			if( !item.isRedirected() )
			{
				// Saves the screen to return to only when the form isn't already current, so
				// restorePrevious never returns to the form itself.
				if( display.getCurrent() != form )
				{
					previous = display.getCurrent();
					display.setCurrent( form );
				}
				form.showFailed( item );
			}
			else
			{
				enqueue( item );
			}
		}
		else
		{
			payWithCode( this, item, code.toString() );
		}
	}

	public final void onPaid()
	{
		System.out.println( "已经支付了 开始地铁计费了" );

		// The null check means only the first call does anything; the callback it creates then
		// chains through the remaining pending items.
		if( callback == null )
		{
			callback = new PaymentCallback( this );
			PaymentItem item;
			if( ( item = findPendingItem() ) != null )
			{
				System.out.println( "需补扣" + item.getPrice() + "元" );
				startPayment( callback, item );
			}
		}
	}

	/**
	 * Finds the first pending item that is not finished yet
	 */
	private static PaymentItem findPendingItem()
	{
		for( int i = 0; i < GameState.getInstance().getPendingItems().size(); i++ )
		{
			PaymentItem item = ( PaymentItem ) ( GameState.getInstance().getPendingItems().elementAt( i ) );
			if( !item.isFinished() )
			{
				return item;
			}
		}
		return null;
	}

	static PaymentItem findNextItem()
	{
		return findPendingItem();
	}

	/**
	 * Returns null until onPaid has run.
	 */
	static PayResultListener getCallback( PaymentController controller )
	{
		return controller.callback;
	}
}
