package iaik.xml.crypto.tsl.gen;

import iaik.xml.crypto.tsl.BaseClass;
import iaik.xml.crypto.tsl.TSLConstants;

import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * ExtensionsListType: a list of tsl:Extension elements, kept as DOM.
 */
@XmlType(name = "ExtensionsListType")
@XmlAccessorType(XmlAccessType.FIELD)
public class ExtensionsListType extends BaseClass {

    private static final long serialVersionUID = 1L;

    @XmlAnyElement
    protected List<Element> extension_;

    /**
     * Wraps this list as tsl:ServiceInformationExtensions, the element whose
     * lists are stored (see TSLImportContext#extension2Bytes).
     */
    public JAXBElement<ExtensionsListType> asJAXBElement() {
        return new JAXBElement<ExtensionsListType>(new QName(
                TSLConstants.NAMESPACE, "ServiceInformationExtensions"),
                ExtensionsListType.class, this);
    }
}
