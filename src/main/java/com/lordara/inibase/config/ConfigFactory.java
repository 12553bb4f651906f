package com.lordara.inibase.config;

/**
 * ConfigFactory
 */
public class ConfigFactory {
	/**
	 * Created lazily inside the synchronized getInstance or getConfig, so at most one factory
	 * exists.
	 */
	private static ConfigFactory factory = null;
	/**
	 * Config Object
	 */
	protected Config currentConfigureObj = null;
	/**
	 * Porperty Configure
	 */
	public static final int PROPERTIES = 0;
	/**
	 * XML Configure
	 */
	public static final int XML = 1;
	private ConfigFactory() {
	}

	/**
	 * factory instance를 생성, 반환한다.
	 * 
	 * @return  factory instance
	 */
	public synchronized static ConfigFactory getInstance() {
		if (factory == null) {
			factory = new ConfigFactory();
		}
		return factory;
	}
	/**
	 * 설정 정보를 관리하는 Config instance를 생성,반환한다.
	 *
	 * @param  configure  설정 정보 형식( <code>ConfigFactory.PROPERTIES</code> 또는 <code>ConfigFactory.XML</code>)
	 * @param  file       설정 정보를 담고 있는 file 이름
	 * @exception  ConfigException
	 *
	 */
	public synchronized static Config getConfig(int configure, String file)
		throws ConfigException {
		if (factory == null) {
			factory = new ConfigFactory();
		}
		// Any value above PROPERTIES selects XMLConfig, not only XML. Zero or negative values
		// select PropertyConfig.
		if (configure > PROPERTIES) {
			// Each call builds a new Config and replaces currentConfigureObj. getCurrentConfig
			// returns the one from the most recent call, or null before any call.
			factory.currentConfigureObj = new XMLConfig(file);
			return factory.currentConfigureObj;
		}
		factory.currentConfigureObj = new PropertyConfig(file);
		return factory.currentConfigureObj;
	}

	/**
	 * 설정 정보를 <code>PorpertyConfig</code> instance를 생성, 반환한다.
	 *
	 * @param  file       설정 정보를 담고 있는 file 이름
	 * @exception  ConfigException
	 *
	 */
	public synchronized static Config getPropertyConfig(String file)
		throws ConfigException {
		return getConfig(PROPERTIES, file);
	}

	/**
	 * 설정 정보를 <code>XMLConfig</code> instance를 생성, 반환한다.
	 *
	 * @param  file       설정 정보를 담고 있는 file 이름
	 * @exception  ConfigException
	 *
	 */
	public synchronized static Config getXMLConfig(String file)
		throws ConfigException {
		return getConfig(XML, file);
	}

	/**
	 * 설정 정보를 관리하는 current Config Object 반환한다.
	 *
	 * @return  current Config Object
	 */
	public static Config getCurrentConfig() {
		return getInstance().currentConfigureObj;
	}

}
