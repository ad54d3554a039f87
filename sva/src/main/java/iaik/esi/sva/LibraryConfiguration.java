package iaik.esi.sva;

/**
 * LibraryConfiguration
 * The SVA configuration as read when this object is made.
 */
public class LibraryConfiguration {

	private final boolean configured;
	
	private final boolean timeStampReportRequired;
	
	public LibraryConfiguration() {
		ConfigurationAdapter config = ConfigurationAdapter.instance();
		configured = config.isConfigured();
		timeStampReportRequired = config.getBoolean(SVAConstants.TIMESTAMP_REPORT_KEY);
	}
	
	public boolean isConfigured() {
		return configured;
	}
	
	public boolean isTimeStampReportRequired() {
		return timeStampReportRequired;
	}
}
