/*
 * Flag that threads wait on. inform sets it and wakes all waiters, reset clears it, and waiting
 * returns the flag after at most one wait, with zero meaning no time limit.
 */
package evribex.sms.client.impl;

public class Notifier
{
	private volatile boolean on = false;

	public Notifier()
	{
	}

	public synchronized void reset()
	{
		on = false;
	}

	public synchronized void inform()
	{
		on = true;
		notifyAll();
	}

	public boolean waiting()
	{
		return waiting( 0 );
	}

	public synchronized boolean waiting( final long waitTime )
	{
		if ( on )
		{
			return true;
		}

		try
		{
			if ( waitTime <= 0 )
			{
				wait();
			}
			else
			{
				wait( waitTime );
			}
		}
		catch ( final Throwable e )
		{
		}

		return on;
	}
}
