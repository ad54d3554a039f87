/*
 * Stand-in for an outside OCSP response class that can't be had: only the type is used.
 */
package iaik.x509.ocsp;

/**
 * An OCSP response.
 */
public class OCSPResponse {
}
