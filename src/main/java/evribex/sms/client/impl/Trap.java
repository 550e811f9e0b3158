package evribex.sms.client.impl;

public class Trap
{
	public Object data = null;
	public boolean sync = false;
	public Object ack = null;

	/**
	 * Returns ack at once when release already set it, else after a notify or a timeout; a timeout
	 * of 0 waits with no limit. release wakes a waiter only when sync is true.
	 */
	public synchronized Object acquire( final long timeout )
	{
		try
		{
			if ( ack == null )
			{
				this.wait( timeout );
			}
		}
		catch ( final Throwable e )
		{

		}
		return ack;
	}

	public synchronized boolean release( final Object ack )
	{
		if ( sync )
		{
			this.ack = ack;
			this.notify();
			return true;
		}

		return false;
	}
}
