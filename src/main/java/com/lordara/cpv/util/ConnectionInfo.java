/*
 * Opens one TCP connection on its own thread and tracks how long it stays usable. creationTime
 * encodes the state: -1 means not yet connected, 0 means failed, handed out or destroyed, and a
 * positive value is the connect time. getSocket hands the socket out only once and only while it
 * has not expired.
 */
package com.lordara.cpv.util;

import java.net.Socket;

/**
 * Socket 별로 생성되는 시간, 유효성에 대한 정보 및 필요한 로직을 제공하는 Class.
 */
public class ConnectionInfo extends Thread
{
	private Socket		socket  = null;
	private long		creationTime = -1;
	private long 		trialTime = 0;
	private String		ipAddr = null;
	private int			port = 0;

	public ConnectionInfo(String ipAddr, int port)
	{
		this.ipAddr = ipAddr;
		this.port = port;
	}

	public void init()
	{
		// trialTime is recorded before the thread starts, so callers can time a connect attempt
		// that is still pending.
		this.trialTime = System.currentTimeMillis();
		this.start();
	}

	public void run()
	{
		try
		{
			socket = new Socket(ipAddr, port);
			// A linger time of zero makes close() drop the connection at once instead of waiting
			// for unsent data.
			socket.setSoLinger(true, 0);
			creationTime = System.currentTimeMillis();
		}
		catch(Exception e)
		{
			socket = null;
			creationTime = 0;
			ipAddr  = null;
			port = 0;
		}
	}

	public Socket getSocket()
	{
		if( socket == null )
		{
			return null;
		}
		// A valid socket is handed over and all fields are cleared, so a second call returns null;
		// an expired socket is closed instead.
		if( isValid() )
		{
			Socket retSocket = socket;
			socket = null;
			creationTime = 0;
			ipAddr  = null;
			port = 0;
			return retSocket;
		}

		destory();
		return null;
	}

	public long getTrialTime()
	{
		return trialTime;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	public boolean isReady()
	{
		if( creationTime < 0 ) return true;
		else return false;
	}

	public boolean isValid()
	{
		if( creationTime <= 0 ) return false;

		if( getValidTime() > 0 )
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the remaining lifetime in ms, never negative. For example, with an alive time of 60
	 * and a socket created 45 s ago: 60000 − 45000 = 15000.
	 */
	public long getValidTime()
	{
		long t = creationTime + SocketManager.getSocketAliveTime() * 1000 - System.currentTimeMillis();
		if( t < 0 ) return 0;
		return t;
	}

	public void destory()
	{
		try
		{
			if(socket != null)
			{
				socket.close();
			}
		}
		catch(Exception e)
		{
		}

		socket = null;
		creationTime = 0;
		ipAddr  = null;
		port = 0;
	}

	public String getHostInfo()
	{
		return ipAddr + ":" + port;
	}

	public String getIPAddr()
	{
		return ipAddr;
	}

	public int getPort()
	{
		return port;
	}

}
