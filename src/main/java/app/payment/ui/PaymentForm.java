/*
 * Prompt screen shown by PaymentController. showFailed displays a failure message for an item and
 * showPaused a pause message. Each rebuilds a single back command and registers this form as its
 * listener. The mode field records which screen is up, so commandAction knows what back means.
 */
package app.payment.ui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import app.payment.core.PaymentItem;

public final class PaymentForm extends Form implements CommandListener
{
	private Command backCommand;

	private PaymentItem pendingItem;

	private PaymentController controller;

	private int mode;

	public PaymentForm( PaymentController controller )
	{
		super( "支付提示" );

		this.controller = controller;
	}

	public final void showPaused()
	{
		mode = 1;
		deleteAll();
		removeCommand( backCommand );
		backCommand = new Command( "返回游戏", Command.CANCEL, 1 );
		addCommand( backCommand );
		setCommandListener( this );
		append( "游戏暂停" );

	}

	public final void showFailed( PaymentItem item )
	{
		mode = 0;
		pendingItem = item;
		deleteAll();
		// backCommand is null before any screen has been built.
		if( backCommand != null )
		{
			removeCommand( backCommand );
		}
		backCommand = new Command( "返回游戏", Command.CANCEL, 1 );
		addCommand( backCommand );
		setCommandListener( this );
		append( "支付失败，请退出游戏后再进入游戏支付，如需联网请务必选择CMWAP接入点！" );

	}

	public final void commandAction( Command command, Displayable displayable )
	{
		// On a failure screen, back queues the remembered item and returns to the earlier screen;
		// on the pause screen it only clears the controller's waiting flag.
		if( command == backCommand )
		{
			if( mode == 0 )// 不是暂停游戏，按了 返回 那就加入支付队列
			{
				PaymentController.enqueue( pendingItem );
				removeCommand( backCommand );
				controller.restorePrevious();
			}
			else if( mode == 1 )// 暂停后返回游戏
			{
				controller.resetWaiting();
			}
		}
	}
}
