package iaik.xml.crypto.tsl;

/**
 * Outcome of a TSL query, giving the number of services that matched.
 */
public interface TSLResult {

    /**
     * Returns the number of matching services.
     * 
     * @return
     */
    public int matchingServices();
}
