/*
 * Resolves a curve name into a parameter spec by trying the name table first and then reading the
 * string as an ASN.1 object identifier for the OID table, returning null when neither yields a
 * curve.
 */
package app.crypto.curves;

import app.crypto.params.ECCurveParameters;
import app.crypto.spec.NamedCurveParameterSpec;
import app.crypto.tables.NamedCurveTable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ECParameterLookup {
    // Looks the curve up by name first, then by OID
    public static NamedCurveParameterSpec getParameterSpec(String name) {
        ECCurveParameters params;
        ECCurveParameters byName = NamedCurveTable.getByName(name);
        if (byName == null) {
            try {
                // The ASN1ObjectIdentifier constructor throws IllegalArgumentException for text
                // that is not a dotted OID, so such names end here with null.
                params = NamedCurveTable.getByOID(new ASN1ObjectIdentifier(name));
            } catch (IllegalArgumentException e) {
                return null;
            }
        } else {
            params = byName;
        }
        // Reached when the text parsed as an OID but the table has no curve for it.
        if (params == null) {
            return null;
        }
        // The spec keeps the caller's string, so a curve found by OID is named by that OID text.
        return new NamedCurveParameterSpec(name, params.getCurve(), params.getG(), params.getN(), params.getH(), params.getSeed());
    }
}
