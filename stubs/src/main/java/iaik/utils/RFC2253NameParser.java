/*
 * Stand-in for an outside RFC 2253 name parser that can't be had: it hands on to the JDK's
 * X500Principal.
 */
package iaik.utils;

import iaik.asn1.structures.Name;

import javax.security.auth.x500.X500Principal;

/**
 * Parses a string name in RFC 2253 form.
 */
public class RFC2253NameParser {

  private final String name_;

  public RFC2253NameParser(String name) {
    name_ = name;
  }

  public Name parse() throws RFC2253NameParserException {
    try {
      return new Name(new X500Principal(name_));
    } catch (IllegalArgumentException e) {
      throw new RFC2253NameParserException(e.getMessage());
    }
  }
}
