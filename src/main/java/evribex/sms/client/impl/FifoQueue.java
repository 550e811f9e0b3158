/*
 * Thread-safe FIFO in which removeFirst waits up to a given time for an item and addLast wakes the
 * waiters. addLast drops a null item but still notifies and returns the current size.
 */
package evribex.sms.client.impl;

import java.util.LinkedList;

public class FifoQueue
{
	private LinkedList list = new LinkedList();

	public int addLast( final Object obj )
	{
		synchronized ( list )
		{
			if ( obj != null )
			{
				list.add( obj );
			}
			list.notifyAll();
			return list.size();
		}
	}
	
	public void clear()
	{
		synchronized ( list )
		{
			list.clear();
		}
	}
	
	public Object removeFirst( final long waitTime )
	{
		synchronized ( list )
		{
			if ( list.size() == 0 )
			{
				if ( waitTime <= 0 )
				{
					return null;
				}
				try
				{
					list.wait( waitTime );
				}
				catch ( final Throwable e )
				{
				}
			}
	
			if ( list.size() > 0 )
			{
				return list.removeFirst();
			}
	
			return null;
		}
	}
}
