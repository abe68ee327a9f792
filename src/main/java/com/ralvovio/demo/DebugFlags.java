/*
 * Holds one debug flag, fixed at false.
 */
package com.ralvovio.demo;

final public class DebugFlags {
    final public static Boolean DEBUG = false;
}
