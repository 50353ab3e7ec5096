/*
 * Lists identity-document types, each pairing a constant name with a Portuguese display
 * description, and offers three linear lookups over values(): description to name, description to
 * constant, and name to constant. Matching uses equals, so it is exact and case-sensitive, and a
 * null argument matches nothing.
 */
package pt.armis.appregistoviajante.services.inout;

public enum TipoDocumento {
    DEFAULT(""),
    PASSPORT("Passaporte"),
    CC("Cartão de Cidadão"),
    BI("Bilhete de Identidade")
    ;

    private String descricao;

    TipoDocumento(String s) {
        this.descricao = s;
    }
    /**
     * Example: "Passaporte" returns "PASSPORT". A description that matches no constant, or null,
     * returns an empty string rather than null.
     */
    public static String getCodeFromDescricao(String descricao) {
        for (TipoDocumento t : TipoDocumento.values()) {
            if (t.getDescricao().equals(descricao)) {
                return t.name();
            }
        }
        return "";
    }
    /**
     * Uses the same match as getCodeFromDescricao but returns the constant, and returns null when
     * nothing matches, so callers must check for null before using the result.
     */
    public static TipoDocumento fromValue(String descricao) {
        for (TipoDocumento t : TipoDocumento.values()) {
            if (t.getDescricao().equals(descricao)) {
                return t;
            }
        }
        return null;
    }
    /**
     * Compares with the constant name: "CC" gives CC, while "cc" or null gives null. Unlike
     * valueOf, it never throws.
     */
    public static TipoDocumento fromName(String name) {
        for (TipoDocumento t : TipoDocumento.values()) {
            if (t.name().equals(name)) {
                return t;
            }
        }
        return null;
    }

    public String getDescricao() {
        return descricao;
    }
}
