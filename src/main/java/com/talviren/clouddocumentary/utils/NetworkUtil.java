package com.talviren.clouddocumentary.utils;

/**
 * Declares no members.
 */
public class NetworkUtil {
}
