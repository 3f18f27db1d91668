/*
 * Stand-in for the banner library's constants (see Banner): the values the app passes.
 */
package com.youth.banner;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
    public static final int CENTER = 6;
}
