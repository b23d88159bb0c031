/*
 * A lazily created singleton that holds a payment balance and a list of pending payment items,
 * kept as one record in the "PAYSTORE" record store. The private constructor reads record 1: the
 * balance, the item count, then the price and units of each item. save writes the same layout
 * back, adding the record when the store is empty and overwriting record 1 otherwise. The
 * remaining getters return fixed values: priority code "D", no network payment, no short-code
 * channel, and a PayConfig of mode 0.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import app.payment.core.PaymentItem;

public final class GameState
{
	private static final String STORE_NAME = "PAYSTORE";

	private static GameState instance;

	private int balance;

	private Vector pendingItems = new Vector();

	private PayConfig payConfig = new PayConfig( 0 );

	/**
	 * The instance is made on the first call, so the stored record is read only at that point.
	 */
	public static GameState getInstance()
	{
		if( instance == null )
		{
			instance = new GameState();
		}
		return instance;
	}

	private GameState()
	{
		try
		{
			// Opening with false throws when the store does not exist yet, and the catch below
			// then leaves the balance at 0 and the list empty. A record cut short throws partway
			// and keeps whatever was read before the failure.
			RecordStore store = RecordStore.openRecordStore( STORE_NAME, false );
			try
			{
				DataInputStream in = new DataInputStream( new ByteArrayInputStream( store.getRecord( 1 ) ) );
				balance = in.readInt();
				int count = in.readInt();
				for( int i = 0; i < count; i++ )
				{
					// Each item is stored as its price and then its units, the same order save
					// writes them in.
					int price = in.readInt();
					pendingItems.addElement( new PaymentItem( price, in.readInt() ) );
				}
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch( Exception e )
		{
			// 没有存档：余额为0，无待付项
		}
	}

	public final int getBalance()
	{
		return balance;
	}

	public final void setBalance( int balance )
	{
		this.balance = balance;
	}

	public final Vector getPendingItems()
	{
		return pendingItems;
	}

	/**
	 * 保存余额和待付项（价格、数量）
	 */
	public final void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream( bytes );
			out.writeInt( balance );
			out.writeInt( pendingItems.size() );
			for( int i = 0; i < pendingItems.size(); i++ )
			{
				PaymentItem item = ( PaymentItem ) pendingItems.elementAt( i );
				out.writeInt( item.getPrice() );
				out.writeInt( item.getUnits() );
			}
			byte[] data = bytes.toByteArray();

			RecordStore store = RecordStore.openRecordStore( STORE_NAME, true );
			try
			{
				// A new store has no records, so the first save adds the record, which becomes
				// record 1, and every later save overwrites it.
				if( store.getNumRecords() == 0 )
				{
					store.addRecord( data, 0, data.length );
				}
				else
				{
					store.setRecord( 1, data, 0, data.length );
				}
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	public final PayConfig getPayConfig()
	{
		return payConfig;
	}

	public final String getPriorityCode()
	{
		return "D";
	}

	public final boolean isNetworkPayable()
	{
		return false;
	}

	public final ShortCodeChannel getShortCodeChannel()
	{
		return null;
	}
}
