/*
 * Tracks requests awaiting a response, keyed by ack, and lets senders block until fewer than
 * windowSize are pending. put registers a request. remove and removeAll free slots and wake the
 * threads blocked in available.
 */
package evribex.sms.client.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class SlidingWindow {
	private HashMap map = new HashMap();
	private int windowSize = 8;

	public void setWindowSize( final int size ) { windowSize = size; }
	public int  getWindowSize() { return windowSize; }

	// Waits up to the given time until fewer than windowSize entries are pending.
	public boolean available( long millis )
	{
		// The deadline is fixed once, so each wake-up waits only the time left, e.g. 3000 ms asked
		// and woken after 1000 leaves 2000.
		final long endMillis = System.currentTimeMillis() + millis;
		try
		{
			synchronized ( map )
			{
				while( map.size() >= windowSize )
				{
					final long remain = endMillis - System.currentTimeMillis();
					// 等待超时
					if( remain <= 0 )
					{
						return false;
					}
					
					map.wait( remain );
				}
				return true;
			}
		}
		catch ( final Exception e )
		{
		}

		return false;
	}

	public void put( final Object key, final Object value )
	{
		// don't register temp ack!
		if ( key == null )
		{
			// Null keys are not stored, so such requests take no window slot and never hold back
			// available.
			return;
		}

		synchronized ( map )
		{
			map.put( key, value );
		}
	}

	public Object remove( final Object key )
	{
		if ( key == null )
		{
			return null;
		}

		final Object obj;
		synchronized ( map )
		{
			obj =  map.remove( key );
			if ( obj != null )
			{
				map.notifyAll();
			}
		}

		return obj;
	}

	public Collection removeAll()
	{
		final ArrayList list;
		synchronized ( map )
		{
			list = new ArrayList( map.values() );
			map.clear();
			map.notifyAll();
		}

		return list;
	}
}
