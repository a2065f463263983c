package edu.harvard.med.countway.config;

public enum DeployTier {
	local, dev, prod;

	/**
	 * @return the tier named by value, ignoring case and surrounding blanks
	 */
	public static DeployTier fromString(String value) {
		return DeployTier.valueOf(value.trim().toLowerCase());
	}
}
