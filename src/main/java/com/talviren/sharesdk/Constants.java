/*
 * Declares no members and, being abstract, cannot be instantiated.
 */
package com.talviren.sharesdk;

public abstract class Constants {
}
