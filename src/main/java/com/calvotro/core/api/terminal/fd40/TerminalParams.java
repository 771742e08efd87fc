/*
 * Declares an empty class whose instances carry no state.
 */
package com.calvotro.core.api.terminal.fd40;

public class TerminalParams {
}
