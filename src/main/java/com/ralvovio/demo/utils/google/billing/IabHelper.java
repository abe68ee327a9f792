/*
 * Holder whose only member is a nested checked exception type.
 */
package com.ralvovio.demo.utils.google.billing;

public class IabHelper {

    public static class IabAsyncInProgressException extends Exception{

    }
}
