/*
 * JAXB binding of the DigitalId element that keeps only the X509SubjectName child; as a BaseClass,
 * TSLListener sets its parent after unmarshalling.
 */
package iaik.xml.crypto.tsl.gen;

import iaik.xml.crypto.tsl.BaseClass;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The tsl:DigitalId element (DigitalIdentityType); of its choices only
 * X509SubjectName is read.
 */
@XmlRootElement(name = "DigitalId")
@XmlType(name = "DigitalIdentityType")
@XmlAccessorType(XmlAccessType.FIELD)
public class DigitalIdentityType extends BaseClass {

    private static final long serialVersionUID = 1L;

    /**
     * The package's qualified namespace means this child must be in the TSL namespace.
     */
    @XmlElement(name = "X509SubjectName")
    protected String x509SubjectName_;

    public String getX509SubjectName() {
        return x509SubjectName_;
    }
}
