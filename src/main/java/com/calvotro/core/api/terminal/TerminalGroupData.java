/*
 * Groups terminal and point-of-sale entry codes kept as plain strings.
 */
package com.calvotro.core.api.terminal;

public class TerminalGroupData {
    public String posEntryMode;
    public String terminalEntryCapability;
    public String posConditionCode;
    public String posEntryModeCapability;
    public String terminalCategoryCode;
}
