package com.talviren.httplib;

public final class BuildConfig {
}
