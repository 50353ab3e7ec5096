/*
 * Response type with no fields or methods, usable wherever GenericOut is expected.
 */
package pt.armis.appregistoviajante.services.inout;

import pt.armis.appregistoviajante.services.rest.GenericOut;

public class LogoutOut implements GenericOut {
}
