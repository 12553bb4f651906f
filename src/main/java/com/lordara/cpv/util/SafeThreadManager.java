/*
 * Keeps a static list of SafeThread instances. One background manager thread removes dead ones
 * every 1.5 s, and allStop forcibly stops all of them and empties the list.
 */
package com.lordara.cpv.util;

import java.util.Vector;

public class SafeThreadManager extends SafeThread
{
	private static Vector<SafeThread> threadList = new Vector<SafeThread>();
	private static SafeThreadManager tm = null;

	public static void addThread(SafeThread t)
	{
		threadList.add(t);
	}

	public static void allStop()
	{
		synchronized(threadList)
		{
			for(int i=0; i<threadList.size(); i++)
			{
				Thread t = threadList.elementAt(i);
				if( t != null )
				{
					try
					{
						// Uses Thread.stop, which ends each thread abruptly; any exception from it
						// is ignored so the remaining threads are still stopped.
						t.stop();
					}
					catch(Exception ex)
					{
					}
				}
			}
			threadList.clear();
		}
	}

	public static void startManager()
	{
		if( tm != null )
		{
			// Signals the old manager to quit and then waits 1.5 s, one full sleep cycle of run,
			// before interrupting it, so at most one loop overlaps with the new manager.
			if( !tm.stop )
			{
				try {
					tm.stop = true;
					Thread.sleep(1500);
					tm.interrupt();
					tm = null;
				} catch (Exception ex) { }
			}
		}
		tm = new SafeThreadManager();
		tm.setName("Safe Thread Manager");
		tm.stop = false;
		tm.start();
	}

	public static void stopManager()
	{
		if( tm != null ) tm.stop = true;
		tm = null;
	}
	
	protected boolean stop = false;
	
    public SafeThreadManager()
    {
        super();
    }

    public void run()
    {
        while(!stop)
        {
			synchronized(threadList)
			{
				int size = threadList.size();
				// Walks the list backwards so that removing an element does not shift the indexes
				// still to be visited.
				for(int i = size-1; i >= 0; i--)
				{
					Thread t = threadList.elementAt(i);
					if(t != null)
					{
						if( !t.isAlive() ) threadList.removeElementAt(i);
					}
				}
			}
			try
			{
				sleep(1500);
			}
			catch(Exception ex)
			{
			}
		}
	}
}
