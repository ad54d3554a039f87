package iaik.esi.sva;

/**
 * FileContainer
 * A file attached to a report: name, content and mime type.
 */
public class FileContainer {

	private final String name;
	
	private final byte[] data;
	
	private final String mimeType;
	
	public FileContainer(String name, byte[] data, String mimeType) {
		this.name = name;
		this.data = data;
		this.mimeType = mimeType;
	}
	
	public String toString() {
		return name + " (" + mimeType + ", " + data.length + " bytes)";
	}
}
