package com.talviren.sharesdk;

public final class BuildConfig {
}
