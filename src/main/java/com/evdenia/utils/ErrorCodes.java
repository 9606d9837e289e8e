/*
 * Failure kinds that network callbacks report: no connection, or a request that failed.
 */
package com.evdenia.utils;

public enum ErrorCodes {
    INTERNET_OFFLINE,
    REQUEST_FAILED
}
