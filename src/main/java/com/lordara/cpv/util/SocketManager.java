package com.lordara.cpv.util;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 등록된 서버(host)별로 Socket 을 미리 연결해 두고(ConnectionInfo) 제공하는 Class.
 * 미리 연결된 Socket 이 없거나 유효시간이 지났으면 새로 연결한다.
 */
public class SocketManager
{
	/** 미리 연결된 Socket 의 유효시간(초) */
	private static int socketAliveTime = 30;

	/** name -> "ip:port" */
	private static Hashtable hostTable = new Hashtable();

	/** name -> ConnectionInfo */
	private static Hashtable connTable = new Hashtable();

	private SocketManager()
	{
	}

	public static int getSocketAliveTime()
	{
		return socketAliveTime;
	}

	/**
	 * 서버를 name 으로 등록하고 Socket 을 미리 연결한다.
	 */
	public static synchronized void addHost(String ip, int port, String name)
	{
		hostTable.put(name, ip + ":" + port);
		connTable.put(name, connect(ip, port));
	}

	/**
	 * name 으로 등록된 서버와 미리 연결된 Socket 을 제거한다.
	 */
	public static synchronized void removeHost(String name)
	{
		hostTable.remove(name);
		ConnectionInfo ci = (ConnectionInfo)connTable.remove(name);
		if( ci != null ) ci.destory();
	}

	/**
	 * ip:port 로 연결된 Socket 을 반환한다.
	 */
	public static Socket getSocket(String ip, int port) throws IOException
	{
		Socket s = null;
		String hostInfo = ip + ":" + port;

		synchronized(SocketManager.class)
		{
			Enumeration e = hostTable.keys();
			while( e.hasMoreElements() )
			{
				String name = (String)e.nextElement();
				if( !hostInfo.equals(hostTable.get(name)) ) continue;

				ConnectionInfo ci = (ConnectionInfo)connTable.get(name);
				// 연결 시도가 끝난 경우만 꺼내고, 다음 요청을 위해 다시 연결해 둔다.
				if( ci != null && !ci.isReady() )
				{
					s = ci.getSocket();
					connTable.put(name, connect(ip, port));
				}
				break;
			}
		}

		if( s == null )
		{
			s = new Socket(ip, port);
		}
		return s;
	}

	private static ConnectionInfo connect(String ip, int port)
	{
		ConnectionInfo ci = new ConnectionInfo(ip, port);
		ci.init();
		return ci;
	}
}
