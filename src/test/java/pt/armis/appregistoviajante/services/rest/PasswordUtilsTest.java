/*
 * Fixes what PasswordUtils.isPasswordValid accepts, using one valid password and variants that
 * each break a rule; every call passes the same string twice except the confirmation case.
 */
package pt.armis.appregistoviajante.services.rest;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordUtilsTest {

    @Test
    public void passwordRules() {
        // Seventeen characters with upper case, lower case, digits and the symbol '.' meet every
        // rule.
        assertTrue(PasswordUtils.isPasswordValid("Viagem.Segura2026", "Viagem.Segura2026"));
        assertFalse("confirmation differs", PasswordUtils.isPasswordValid("Viagem.Segura2026", "Viagem.Segura2027"));
        // Rejecting 11 characters while 17 pass means the minimum length lies between 12 and 17.
        assertFalse("11 characters", PasswordUtils.isPasswordValid("Viagem.S202", "Viagem.S202"));
        assertFalse("no symbol", PasswordUtils.isPasswordValid("ViagemSegura2026", "ViagemSegura2026"));
        assertFalse("no upper case", PasswordUtils.isPasswordValid("viagem.segura2026", "viagem.segura2026"));
        assertFalse("no lower case", PasswordUtils.isPasswordValid("VIAGEM.SEGURA2026", "VIAGEM.SEGURA2026"));
        assertFalse("no digit", PasswordUtils.isPasswordValid("Viagem.Segura.XX", "Viagem.Segura.XX"));
        assertFalse("a space is no letter or digit", PasswordUtils.isPasswordValid("viagem segura.", "viagem segura."));
    }
}
