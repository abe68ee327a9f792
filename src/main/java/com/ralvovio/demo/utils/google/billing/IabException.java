/*
 * Checked exception type that adds no fields or constructors.
 */
package com.ralvovio.demo.utils.google.billing;

public class IabException extends Exception {
}
