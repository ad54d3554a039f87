package iaik.esi.sva;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * ConfigurationAdapter
 * Reads the SVA configuration, a properties file named SVAConstants.CONFIG_FILE in the folder given by
 * the system property SVAConstants.SYSTEM_PROPERTY_LOCATION (else the working folder); an absolute
 * CONFIG_FILE is taken as it is. Each instance() reads the file anew.
 */
public class ConfigurationAdapter {

	private final File file;
	
	private final Properties properties = new Properties();
	
	private boolean configured = false;
	
	private ConfigurationAdapter() {
		File f = SVAConstants.CONFIG_FILE == null ? null : new File(SVAConstants.CONFIG_FILE);
		if (f != null && !f.isAbsolute()) {
			f = new File(System.getProperty(SVAConstants.SYSTEM_PROPERTY_LOCATION, "."), SVAConstants.CONFIG_FILE);
		}
		file = f;
		if (f != null) {
			try (InputStream in = new FileInputStream(f)) {
				properties.load(in);
				configured = true;
			} catch (IOException e) {
				// no configuration
			}
		}
	}
	
	public static ConfigurationAdapter instance() {
		return new ConfigurationAdapter();
	}
	
	/**
	 * @return true when the configuration file was read
	 */
	public boolean isConfigured() {
		return configured;
	}
	
	public String getString(String key) {
		String value = properties.getProperty(key);
		return value == null ? null : value.trim();
	}
	
	/**
	 * @return the value, 0 when not set
	 */
	public int getInt(String key) {
		String value = getString(key);
		return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
	}
	
	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(getString(key));
	}
	
	/**
	 * @return the named file; a relative one is resolved against the configuration file's folder
	 */
	public File getFile(String key) {
		String value = getString(key);
		if (value == null) {
			return null;
		}
		File f = new File(value);
		return f.isAbsolute() ? f : new File(file.getAbsoluteFile().getParentFile(), value);
	}
}
