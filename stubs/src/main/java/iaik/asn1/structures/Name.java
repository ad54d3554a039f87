/*
 * Stand-in for an outside distinguished name class that can't be had: it hands on to the JDK's
 * X500Principal.
 */
package iaik.asn1.structures;

import java.security.Principal;

import javax.security.auth.x500.X500Principal;

/**
 * A distinguished name.
 */
public class Name implements Principal {

  private final X500Principal principal_;

  public Name(X500Principal principal) {
    principal_ = principal;
  }

  /**
   * @return the name in RFC 2253 form
   */
  public String getRFC2253String() {
    return principal_.getName(X500Principal.RFC2253);
  }

  public String getName() {
    return getRFC2253String();
  }

  public boolean equals(Object obj) {
    return obj instanceof Name && ((Name) obj).principal_.equals(principal_);
  }

  public int hashCode() {
    return principal_.hashCode();
  }

  public String toString() {
    return getRFC2253String();
  }
}
