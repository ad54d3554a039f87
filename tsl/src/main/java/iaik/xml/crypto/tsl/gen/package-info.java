/**
 * JAXB classes of the TSL schema (ETSI TS 119 612).
 */
@XmlSchema(namespace = TSLConstants.NAMESPACE, elementFormDefault = XmlNsForm.QUALIFIED)
package iaik.xml.crypto.tsl.gen;

import iaik.xml.crypto.tsl.TSLConstants;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
