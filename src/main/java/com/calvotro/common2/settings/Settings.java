/*
 * Indexes a list of Setting objects by name and reads their string values as booleans, ints or
 * strings, with or without defaults. fromSettingList builds the map and asSettingList returns its
 * values in map order. Static helpers sort a setting into device-specific, merchant-specific or
 * global default by which reference ids are non-empty.
 */
package com.calvotro.common2.settings;

import android.text.TextUtils;

import com.calvotro.sdk.v3.merchant.Setting;
import com.calvotro.sdk.v3.merchant.SettingName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Settings {
	private static final String TAG = Settings.class.getSimpleName();
	
	private HashMap<String, Setting> mMap = new HashMap<String, Setting>();
	
	public Settings() {}
	
	private Settings(List<Setting> settingList) {
		// An empty list, or one whose first entry is null, leaves the map empty; for a repeated
		// name the later setting wins.
		if (settingList != null && !settingList.isEmpty() && settingList.get(0) != null) {
			for (Setting setting : settingList) {
				String name = setting.getName();
				mMap.put(name, setting);
			}
		}
	}
	
	public boolean getBoolean(String settingName, boolean def) {
		Setting setting = mMap.get(settingName);

		// A missing or empty value gives def; any other value is false unless it is "true" or "1",
		// so "yes" gives false.
		return (setting != null && (!TextUtils.isEmpty(setting.getValue()))) ? convertToBoolean(setting.getValue()) : def;
	}
	
	public boolean getBoolean(String settingName) throws IllegalArgumentException {
		Setting setting = mMap.get(settingName);
		if (setting == null) {
			throw new IllegalArgumentException(
					String.format("Couldn't find a setting name %s", settingName)
			);
		}
		
		// Only a missing setting throws; an empty value gives false.
		return convertToBoolean(setting.getValue());
	}
	
	public int getInt(String settingName, int def) {
		Setting setting = mMap.get(settingName);
		
		// A non-numeric value such as "abc" throws NumberFormatException rather than returning
		// def.
		return (setting != null && (!TextUtils.isEmpty(setting.getValue()))) ? convertToInt(setting.getValue()) : def;
	}
	
	public int getInt(String settingName) throws IllegalArgumentException {
		Setting setting = mMap.get(settingName);
		if (setting == null || TextUtils.isEmpty(setting.getValue())) {
			throw new IllegalArgumentException(
					String.format("Couldn't find a setting name %s", settingName)
			);
		}
		
		return Integer.valueOf(setting.getValue());
	}
	
	public String getString(SettingName settingName) {
		return getString(settingName.name());
	}
	
	public String getString(String settingName, String def) {
		String value = getString(settingName);
		
		// An empty value counts as absent and gives def.
		return (!TextUtils.isEmpty(value)) ? value : def;
	}
	
	public String getString(String settingName) {
		Setting setting = mMap.get(settingName);
		
		return setting != null ? setting.getValue() : null;
	}
	
	public static Settings fromSettingList(List<Setting> settingsList) {
		return new Settings(settingsList);
	}
	
	public ArrayList<Setting> asSettingList() {
		return new ArrayList<Setting>(mMap.values());
	}
	
	public Setting getSetting(String name) {
		return mMap.get(name);
	}

	/**
	 * A setting with a device id but no merchant id matches none of the three classifiers.
	 */
	public static boolean isDeviceSpecificSetting(Setting s) {
		return s != null && (s.isNotNullMerchantRef()) && (!TextUtils.isEmpty(s.getMerchantRef().getId())) && (s.isNotNullDevice())  && (!TextUtils.isEmpty(s.getDevice().getId())) ;
	}

	public static boolean isMerchantSpecificSetting(Setting s) {
		return s != null && (s.isNotNullMerchantRef()) && (!TextUtils.isEmpty(s.getMerchantRef().getId())) && ((s.getDevice() == null) || TextUtils.isEmpty(s.getDevice().getId())) ;
	}
	
	public static boolean isGlobalDefaultSetting(Setting s) {
		return s != null && ((s.getMerchantRef() == null) || TextUtils.isEmpty(s.getMerchantRef().getId())) && ((s.getDevice() == null) || TextUtils.isEmpty(s.getDevice().getId())) ;
	}
	
	public static boolean convertToBoolean(String value) {
	    // Matching ignores case, so "TRUE" is true; null gives false.
	    return Boolean.TRUE.equals("true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value));
	}
	
	public static int convertToInt(String value) {
	    return Integer.valueOf(value);
	}
}
