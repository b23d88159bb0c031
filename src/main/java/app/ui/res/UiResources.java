package app.ui.res;

import app.sprite.Tile;
import app.sprite.AnimData;

public final class UiResources 
{
	/**
	 * Single instance
	 */
	private static UiResources instance = null;
	
	/**
	 * Table used to store the Anim Datas loaded
	 */
	public static AnimData[] resourceTable;
	
	/**
	 * Table used to store the images loaded
	 */
	public static Tile[] imageTable;
	
		
	/**
	 * Private constructor for allow the use of a singleton pattern
	 */
	private UiResources()
	{
		// The tables are static but allocated only here, so getInstance must run before load or
		// parse.
		resourceTable = new AnimData[ 50 ];
		imageTable = new Tile[ 50 ];
	}
	
	
	/**
	 * Returns the single instance of this class
	 * 
	 * @return the single Resources Class instance 
	 */
	public static UiResources getInstance()
	{
		if( instance == null )
		{
			instance = new UiResources();
		}
		return instance;
	}
	

	public static void load( int[] rsc_ids )
	{
		AnimData.load( "/bin/uires.bin", rsc_ids, resourceTable, imageTable );
	}

	
	/**
	 * Releases the given ids from both tables through AnimData.unload.
	 */
	public static void parse( int[] rsc_ids )
	{		
		AnimData.unload( rsc_ids, resourceTable, imageTable );
	}
	
}
