/*
 * Declares an activity that adds no members to BaseActivity.
 */
package com.midevan.community.activity.community;

import com.midevan.community.activity.BaseActivity;

public class CommunityActivity extends BaseActivity {
}
