/*
 * Declares no methods; AuthCallback defines the callbacks itself.
 */
package com.talviren.sharesdk;

public interface IAuthCallback {
}
