/*
 * Names the two kinds of identifier a login can use: huid and ecid.
 */
package edu.harvard.med.countway.config;

public enum LoginType {
	huid, ecid
}
