/*
 * Converts a merchant's list of enabled modules into boolean feature flags and hides all of them
 * while a lite mode is switched on. The constructor walks the list once, and each recognized
 * module sets one or more flags to true. Flags are only ever set, never cleared, so a repeated
 * module changes nothing. Lite mode can be set at any time after construction, and every getter
 * checks it on each call, so switching it needs no rebuild.
 */
package com.calvotro.common.merchant;

import com.calvotro.sdk.v1.merchant.Module;

import java.util.List;

/**
 * Feature flags derived from the merchant's enabled modules.
 */
public class ServicePlanFeatures {

    /**
     * Every flag starts false and is written only by the constructor, so a module that is absent
     * from the list keeps its flags false.
     */
    private boolean showOrderTypes;
    private boolean showFastPayButtons;
    private boolean showAddAuthToOrder;
    private boolean showItemAttributesAndOptions;
    private boolean showItemVariants;
    private boolean showItemCost;
    private boolean showOrderPrinters;
    private boolean showItemAlternateName;
    private boolean showServiceCharges;
    private boolean showCustomModifiers;
    private boolean showItemModifiers;
    private boolean showPerUnitItems;
    private boolean showCombineOrders;
    private boolean showExchangeItems;

    /**
     * Defaults to false, so the getters return the module-derived values until
     * setTestRegisterLiteMode(true) is called.
     */
    private boolean testRegisterLiteMode;

    /**
     * The list and each entry must be non-null: a null list fails the for-each loop and a null
     * entry fails the enum switch, both with NullPointerException. For example, [ITEM_VARIANTS]
     * sets showItemVariants, showItemAttributesAndOptions and showItemCost, and leaves the other
     * flags false.
     */
    public ServicePlanFeatures(List<Module> modules) {
        for (Module module : modules) {
            // A module with no case here falls out of the switch without setting any flag.
            switch (module) {
                case ORDER_TYPES:
                    showOrderTypes = true;
                    break;
                case BAR_TAB_MANAGEMENT:
                    showFastPayButtons = true;
                    showAddAuthToOrder = true;
                    break;
                case ITEM_MODIFIERS:
                    showCustomModifiers = true;
                    showItemModifiers = true;
                    break;
                case ITEM_VARIANTS:
                    showItemVariants = true;
                    showItemAttributesAndOptions = true;
                    showItemCost = true;
                    break;
                case ORDER_PRINTERS:
                    showOrderPrinters = true;
                    showItemAlternateName = true;
                    break;
                case SERVICE_CHARGES:
                    showServiceCharges = true;
                    break;
                case WEIGH_PER_UNIT_ITEMS:
                    showPerUnitItems = true;
                    break;
                case COMBINE_ASSIGN_ORDERS:
                    showCombineOrders = true;
                    break;
                case ITEM_EXCHANGES:
                    showExchangeItems = true;
                    break;
            }
        }
    }

    public void setTestRegisterLiteMode(boolean testRegisterLiteMode) {
        this.testRegisterLiteMode = testRegisterLiteMode;
    }

    /**
     * Each getter follows the same pattern. With SERVICE_CHARGES enabled this returns true, but
     * after setTestRegisterLiteMode(true) it returns false until lite mode is turned off again.
     */
    public boolean isShowServiceCharges() {
        return testRegisterLiteMode ? false : showServiceCharges;
    }

    public boolean isShowOrderTypes() {
        return testRegisterLiteMode ? false : showOrderTypes;
    }

    public boolean isShowFastPayButtons() {
        return testRegisterLiteMode ? false : showFastPayButtons;
    }

    public boolean isShowCustomModifiers() {
        return testRegisterLiteMode ? false : showCustomModifiers;
    }

    public boolean isShowOrderPrinters() {
        return testRegisterLiteMode ? false : showOrderPrinters;
    }

    public boolean isShowItemVariants() {
        return testRegisterLiteMode ? false : showItemVariants;
    }

    public boolean isShowItemAttributesAndOptions() {
        return testRegisterLiteMode ? false : showItemAttributesAndOptions;
    }

    public boolean isShowItemAlternateName() {
        return testRegisterLiteMode ? false : showItemAlternateName;
    }

    public boolean isShowItemCost() {
        return testRegisterLiteMode ? false : showItemCost;
    }

    public boolean isShowItemModifiers() {
        return testRegisterLiteMode ? false : showItemModifiers;
    }

    public boolean isShowPerUnitItems() {
        return testRegisterLiteMode ? false : showPerUnitItems;
    }

    public boolean isShowCombineOrders() {
        return testRegisterLiteMode ? false : showCombineOrders;
    }

    public boolean isShowExchangeItems() {
        return testRegisterLiteMode ? false : showExchangeItems;
    }

    public boolean isShowAddAuthToOrder() {
        return testRegisterLiteMode ? false : showAddAuthToOrder;
    }
}
