/*
 * A Thread that records its creation time and start time, which stays -1 until start runs. Every
 * constructor except the no-argument one registers the thread with SafeThreadManager's static
 * list, so the manager can prune it or stop it.
 */
package com.lordara.cpv.util;

public class SafeThread extends Thread
{
	private long		creationTime = -1;
	private long		startTime = -1;

	public SafeThread()
	{
        	// This constructor does not register with SafeThreadManager, which lets the manager
        	// itself be built without adding itself to the list it watches.
        	super();
        	creationTime = System.currentTimeMillis();
    	}

	public SafeThread(Runnable target)
	{
		super(target);
		creationTime = System.currentTimeMillis();
		SafeThreadManager.addThread(this);
	}

	public SafeThread(Runnable target, String name)
	{
		super(target, name);
		creationTime = System.currentTimeMillis();
		SafeThreadManager.addThread(this);
	}

	public SafeThread(String name)
	{
		super(name);
		creationTime = System.currentTimeMillis();
		SafeThreadManager.addThread(this);
	}

	public SafeThread(ThreadGroup group, Runnable target)
	{
		super(group, target);
		creationTime = System.currentTimeMillis();
		SafeThreadManager.addThread(this);
	}

	public SafeThread(ThreadGroup group, Runnable target, String name)
	{
		super(group, target, name);
		creationTime = System.currentTimeMillis();
		SafeThreadManager.addThread(this);
	}

	public SafeThread(ThreadGroup group, String name)
	{
		super(group, name);
		creationTime = System.currentTimeMillis();
		SafeThreadManager.addThread(this);
	}

	public void start()
	{
		startTime = System.currentTimeMillis();
		super.start();
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public long getStartTime()
	{
		return startTime;
	}
	
}
