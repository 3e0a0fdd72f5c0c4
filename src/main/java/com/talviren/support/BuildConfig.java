package com.talviren.support;

public final class BuildConfig {
}
