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
}
