/*
 * String constants shared by the logging code: dotted module identifiers, fully qualified resource
 * bundle base names under the i18n package, and a default message id.
 */
package com.oracle.hit.logging;

public final class EPMConstants {

	public static final String MODULE_ID_INS = "oracle.EPMINS";
	
	/**
	 * Suffixed ids extend a base id with further dot-separated segments, as MODULE_ID_INS_UPGRADE
	 * extends MODULE_ID_INS.
	 */
	public static final String MODULE_ID_INS_UPGRADE = "oracle.EPMINS.upgrade";
	
	public static final String MODULE_ID_INS_SUMMARY = "oracle.EPMINS.summary";
	
	public static final String MODULE_ID_UNINS_SUMMARY = "oracle.EPMINS.uninstall.summary";
	
	public static final String MODULE_ID_CFG = "oracle.EPMCFG";
	
	public static final String MODULE_ID_CFG_ANT = "oracle.EPMANT";
	
	public static final String MODULE_ID_CFG_STR = "oracle.EPMCFGSTR";
	
    public static final String MODULE_ID_CACHED_REG_STR = "oracle.EPMCFGCACHEDREG";

    public static final String MODULE_ID_CMN = "oracle.EPMCMN";
	
	public static final String MODULE_ID_VLD = "oracle.EPMVLD";
	
	public static final String MODULE_ID_COMPACT = "oracle.COMPACT";
	
	public static final String MODULE_ID_DEPLOYMENT_AUTOMATION = "oracle.DEPL_AUT";
	
	public static final String MODULE_ID_CFG_ODL_SUMMARY = "oracle.EPMCFG.odlSummary";
	
	/**
	 * Each value is a bundle base name in package-qualified form, the shape a ResourceBundle
	 * lookup by name takes.
	 */
	public static final String PROPERTY_RESOURCE_BUNDLE_INST = "com.oracle.hit.logging.i18n.InstallToolLoggerResources";
	
	public static final String PROPERTY_RESOURCE_BUNDLE_CFG = "com.oracle.hit.logging.i18n.ConfigToolLoggerResources";

	public static final String PROPERTY_RESOURCE_BUNDLE_CMN = "com.oracle.hit.logging.i18n.CommonLoggerResources";
	
	public static final String PROPERTY_RESOURCE_BUNDLE_VLD = "com.oracle.hit.logging.i18n.ValidationLoggerResources";
	
	public static final String PROPERTY_RESOURCE_BUNDLE_DPL = "com.oracle.hit.logging.i18n.DeploymentLoggerResources";

	public static final String MESSAGE_ID_DEFAULT = "EPMERR-00000";
}
