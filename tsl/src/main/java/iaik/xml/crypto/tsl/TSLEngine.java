package iaik.xml.crypto.tsl;

import iaik.xml.crypto.tsl.ex.TSLEngineFatalException;
import iaik.xml.crypto.tsl.gen.DigitalIdentityType;
import iaik.xml.crypto.tsl.gen.ExtensionsListType;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.util.ValidationEventCollector;

/**
 * Creates the JAXB unmarshallers of the TSL import.
 */
public class TSLEngine {

    private static JAXBContext jaxbContext_;

    /**
     * Returns an unmarshaller for the TSL classes.
     * 
     * @param collectEvents
     *            if true, a new {@link ValidationEventCollector} is the event
     *            handler: unmarshalling goes on past errors, which can be read
     *            from it afterwards (see
     *            TSLImportContext#getValidationEvents()).
     * @param listener
     *            receives the unmarshalling events, may be null.
     */
    public static Unmarshaller createTSLUnmarshaller(boolean collectEvents,
            TSLListener listener) throws TSLEngineFatalException {
        try {
            synchronized (TSLEngine.class) {
                if (jaxbContext_ == null)
                    jaxbContext_ = JAXBContext.newInstance(
                            DigitalIdentityType.class, ExtensionsListType.class);
            }
            Unmarshaller u = jaxbContext_.createUnmarshaller();
            if (collectEvents)
                u.setEventHandler(new ValidationEventCollector());
            u.setListener(listener);
            return u;
        } catch (JAXBException e) {
            throw new TSLEngineFatalException(e);
        }
    }
}
