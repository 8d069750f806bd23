/*
 * Holds string keys for the application run count and remaining previews.
 */
package com.midevan.community.util;

public final class CommunityConstants {

    public static final String APPLICATION_RUN_COUNT = "ApplicationRunCount";
    
    public static final String PREVIEWS_REMAINING = "PreviewsRemaining";
    
}
