/*
 * Stand-in for the banner library's page animations (see Banner): the replacement turns pages
 * without animation, so only the name the app passes is kept.
 */
package com.youth.banner;

public class Transformer {
    public static final int Default = 0;
}
