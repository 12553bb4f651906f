package com.lordara.cpv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;

import com.lordara.cpv.crl.manager.CRLManager;
import com.lordara.cpv.crl.manager.CRLStoreManager;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/** Loopback servers, files and the CRL store that the cpv tests share. */
public final class CpvTestSupport {

	private static Path store;

	/** An HTTP server on a free loopback port serving the bytes put into files by path; other paths are 404. */
	public static HttpServer http(Map<String, byte[]> files) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			byte[] body = files.get(ex.getRequestURI().getPath());
			// -1 sends no body; an empty array (length 0) would be sent with chunked encoding
			// instead.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
			ex.close();
		});
		server.start();
		return server;
	}

	public static Map<String, byte[]> files() {
		// Handler threads read this map while the tests fill it.
		return new ConcurrentHashMap<>();
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** An in-memory LDAP server without schema on a free loopback port, holding the base entry c=KR. */
	public static InMemoryDirectoryServer ldap() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("c=KR");
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		// Without a schema, entries with any object classes and attributes are accepted.
		config.setSchema(null);
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.startListening();
		// The base entry must exist before entries below c=KR can be added.
		server.add("dn: c=KR", "objectClass: country", "c: KR");
		return server;
	}

	/** An FTP server on a free loopback port that lets anonymous users read the files under home; start() it. */
	public static FtpServer ftp(Path home) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		BaseUser anonymous = new BaseUser();
		anonymous.setName("anonymous");
		anonymous.setHomeDirectory(home.toString());
		factory.getUserManager().save(anonymous);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	public static int port(FtpServer server) {
		// The cast reaches the listener to read the port actually bound for port 0.
		return ((org.apache.ftpserver.impl.DefaultFtpServer) server).getListener("default").getPort();
	}

	/** A loopback port on which nothing listens. */
	public static int closedPort() throws Exception {
		// The port is free while bound, then released; nothing listens once the socket closes.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	public static String write(Path dir, String name, byte[] data) throws Exception {
		Path p = dir.resolve(name);
		Files.write(p, data);
		return p.toString();
	}

	/**
	 * Makes the JVM-wide CRL store (a singleton that keeps the first configuration) use a temporary directory
	 * with the memory cache on and no auto-clear, and returns the path of its configuration file.
	 */
	public static synchronized String useCrlStore() throws Exception {
		// There is one directory per JVM, and the shutdown hook removes it.
		if (store == null) {
			store = Files.createTempDirectory("cpv-crls");
			Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(store)));
		}
		Path conf = store.resolve("crlstore.properties");
		// The file is written only once, so every call passes the same path and the check below
		// never resets the store needlessly.
		if (!Files.exists(conf)) {
			Properties p = new Properties();
			p.setProperty(CRLStoreManager.PATH_CRL_STORE, store.resolve("crls").toString());
			p.setProperty(CRLStoreManager.USE_MEMORY_CACHE, "true");
			try (FileOutputStream out = new FileOutputStream(conf.toFile())) {
				p.store(out, null);
			}
		}
		useCrlStore(conf.toString());
		return conf.toString();
	}

	/** Makes the JVM-wide CRL store use the given configuration file, replacing one made with another. */
	public static void useCrlStore(String confPath) throws Exception {
		// This reads private fields by name; renaming them in CRLStoreManager breaks this at run
		// time.
		Field instance = CRLStoreManager.class.getDeclaredField("instance");
		Field configPath = CRLStoreManager.class.getDeclaredField("configPath");
		instance.setAccessible(true);
		configPath.setAccessible(true);
		Object current = instance.get(null);
		// The singleton is dropped only when it was built from another file, so repeated calls
		// with the same file keep its cached CRLs.
		if (current == null || !confPath.equals(configPath.get(current)))
			instance.set(null, null);
		// This must follow the reset, so the next instance is built from this file.
		CRLManager.setStoreManagerConfigPath(confPath);
	}

	public static void delete(Path dir) {
		if (dir == null || !Files.exists(dir))
			return;
		try (Stream<Path> s = Files.walk(dir)) {
			// Reverse order removes children before their directories.
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (Exception e) {
			// best effort
		}
	}
}
