package com.lordara.cpv.util;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 등록된 서버(host)별로 Socket 을 미리 연결해 두고(ConnectionInfo) 제공하는 Class.
 * 미리 연결된 Socket 이 없거나 유효시간이 지났으면 새로 연결한다.
 */
public class SocketManager
{
	/** 미리 연결된 Socket 의 유효시간(초) */
	private static int socketAliveTime = 30;

	/** name -> Vector of { "ip:port", ConnectionInfo } (OPPRA registers several servers under one name) */
	private static Hashtable hostTable = new Hashtable();

	private SocketManager()
	{
	}

	public static int getSocketAliveTime()
	{
		return socketAliveTime;
	}

	/**
	 * 서버를 name 으로 등록하고 Socket 을 미리 연결한다. 같은 name 으로 여러 서버를 등록할 수 있다.
	 */
	public static synchronized void addHost(String ip, int port, String name)
	{
		Vector hosts = (Vector)hostTable.get(name);
		if( hosts == null ) hostTable.put(name, hosts = new Vector());
		hosts.addElement(new Object[] { ip + ":" + port, connect(ip, port) });
	}

	/**
	 * name 으로 등록된 서버들과 미리 연결된 Socket 을 모두 제거한다.
	 */
	public static synchronized void removeHost(String name)
	{
		Vector hosts = (Vector)hostTable.remove(name);
		for( int i = 0; hosts != null && i < hosts.size(); i++ )
		{
			((ConnectionInfo)((Object[])hosts.elementAt(i))[1]).destory();
		}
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
			search:
			for( Enumeration e = hostTable.elements(); e.hasMoreElements(); )
			{
				Vector hosts = (Vector)e.nextElement();
				for( int i = 0; i < hosts.size(); i++ )
				{
					Object[] host = (Object[])hosts.elementAt(i);
					if( !hostInfo.equals(host[0]) ) continue;

					ConnectionInfo ci = (ConnectionInfo)host[1];
					// 연결 시도가 끝난 경우만 꺼내고, 다음 요청을 위해 다시 연결해 둔다.
					if( !ci.isReady() )
					{
						s = ci.getSocket();
						host[1] = connect(ip, port);
					}
					break search;
				}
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
