package com.ralvovio.demo;

final public class FeatureFlags {
    /**
     * DEBUG and RELEASE are fixed opposite values.
     */
    final public static Boolean DEBUG = false;
    final public static Boolean RELEASE = true;

    /**
     * Takes the value of DEBUG at class initialisation.
     */
    final public static Boolean DEBUG_ALIAS = DEBUG;

    /**
     * Registration and password reset ask for the e-mail code.
     */
    final public static Boolean USER_REGISTE_REQUEST_CODE = true;
}
