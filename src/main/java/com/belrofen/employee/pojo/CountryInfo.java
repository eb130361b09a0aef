/*
 * Holds one country entry: a name, an image URL, a code and a selection flag. The setters store
 * values unchanged and nothing is checked, so every field stays null or false until its setter
 * runs.
 */
package com.belrofen.employee.pojo;

public class CountryInfo {
	private String countryName;
	private String countryImageUrl;
	private String coutryCode;
	private boolean isSelected;

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getCountryImageUrl() {
		return countryImageUrl;
	}

	public void setCountryImageUrl(String countryImageUrl) {
		this.countryImageUrl = countryImageUrl;
	}

	public void setCoutryCode(String coutryCode) {
		this.coutryCode = coutryCode;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
