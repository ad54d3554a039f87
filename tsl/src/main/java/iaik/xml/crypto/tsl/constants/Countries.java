package iaik.xml.crypto.tsl.constants;

/**
 * Scheme territory codes of trust-service status lists (ISO 3166-1 alpha-2,
 * with EL for Greece, UK for the United Kingdom and EU for the list of lists).
 */
public enum Countries {
    AT, BE, BG, CY, CZ, DE, DK, EE, EL, ES, EU, FI, FR, HR, HU, IE, IS, IT,
    LI, LT, LU, LV, MT, NL, NO, PL, PT, RO, SE, SI, SK, UK
}
