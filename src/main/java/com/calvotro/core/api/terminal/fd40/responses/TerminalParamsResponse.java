/*
 * Holds terminal parameters returned together with a signed EMV config and a separate contactless
 * one.
 */
package com.calvotro.core.api.terminal.fd40.responses;

import com.calvotro.core.api.terminal.emv.SignedEmvConfig;
import com.calvotro.core.api.terminal.fd40.TerminalParams;

public class TerminalParamsResponse {
    public TerminalParams terminalParams;
    public SignedEmvConfig config;
    public SignedEmvConfig configContactless;
}
