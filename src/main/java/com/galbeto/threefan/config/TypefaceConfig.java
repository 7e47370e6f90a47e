package com.galbeto.threefan.config;

/**
 * Marker for classes that apply the app's fonts (assets/fonts/...).
 */
public interface TypefaceConfig {
}
