package com.talviren.sharesdk;

/**
 * Declares no methods; ShareCallback implements it.
 */
public interface IShareCallback {
}
