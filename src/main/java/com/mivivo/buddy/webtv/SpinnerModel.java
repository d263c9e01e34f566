package com.mivivo.buddy.webtv;

/**
 * One row of SpinnerAdapter: a label and the name of its drawable.
 */
public class SpinnerModel {

	private String companyName;
	private String image;

	public SpinnerModel(String companyName, String image) {
		this.companyName = companyName;
		this.image = image;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getImage() {
		return image;
	}
}
