/*
 * Runs a subclass's work method on one named background thread with start, stop and join control.
 * start creates the thread only when none is held. run logs anything work throws and then clears
 * the thread reference, after which start can create a new thread. isWork is true only while the
 * flag is set and a thread is held; stop clears the flag, interrupts the thread and waits for it
 * to end.
 */
package evribex.sms.client.impl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class WorkThread implements Runnable
{
	private static final Log LOG = LogFactory.getLog( WorkThread.class );

	private Thread thread;
	protected boolean work;

	public WorkThread()
	{
		this.work = false;
	}

	public synchronized boolean start( final String name )
	{
		if ( thread == null )
		{
			thread = new Thread( this );
			thread.setName( name );
			work = true;
			thread.start();
			return true;
		}

		return false;
	}

	public final void sleep( final long millisecond )
	{
		if ( millisecond <= 0 || !isWork() )
		{
			return;
		}

		try
		{
			Thread.sleep( millisecond );
		}
		catch ( Throwable e )
		{
		}
	}

	public void setWork( final boolean work )
	{
		this.work = work;
	}

	public boolean isWork()
	{
		if ( !work )
		{
			return false;
		}

		final Thread _thread = thread;
		if ( _thread != null )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public final void run()
	{
		try
		{
			work();
		}
		catch ( final Throwable thr )
		{
			LOG.error( null, thr );
		}
		thread = null;
	}

	public abstract void work() throws Exception;

	public boolean stop()
	{
		work = false;

		final Thread _thread = thread;
		if ( _thread != null )
		{
			try
			{
				_thread.interrupt();
				_thread.join();
			}
			catch ( Throwable thr )
			{
				LOG.error( null, thr );
				return false;
			}
		}

		return true;
	}
	public void interrupted()
	{
		// Clears the interrupt status of the calling thread, which is the worker only when called
		// from inside work.
		Thread.interrupted();
	}

	public void join()
	{
		final Thread _thread = thread;
		if ( _thread == null )
		{
			return;
		}

		try
		{
			_thread.join();
		}
		catch ( Throwable thr )
		{
			LOG.error( null, thr );
		}
	}
}
