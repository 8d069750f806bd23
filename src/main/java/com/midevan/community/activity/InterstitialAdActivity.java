package com.midevan.community.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.model.InterstitialAd;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

/**
 * Stand-in for the interstitial ad screen: ads are not rebuilt, so it only shows the ad's url and
 * a button that closes it. Showing it records the ad under "HasShown" + id, the key
 * StartupMessageUtils checks before showing an ad, so each ad is shown once.
 */
public class InterstitialAdActivity extends BaseActivity implements View.OnClickListener {

	private static final String INTENT_EXTRAS_KEY__AD_ID = "AdId";
	private static final String INTENT_EXTRAS_KEY__AD_URL = "AdUrl";

	public static void callInterstitialAdActivity(Context aContext, InterstitialAd aInterstitialAd) {
		Intent intent = new Intent(aContext, InterstitialAdActivity.class);
		intent.putExtra(INTENT_EXTRAS_KEY__AD_ID, aInterstitialAd.getId());
		intent.putExtra(INTENT_EXTRAS_KEY__AD_URL, aInterstitialAd.getUrl());
		aContext.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(Utils.getCurrentTheme(this));
		ViewUtils.setContentView(this, R.layout.community_interstitial_ad_activity);

		((TextView) findViewById(R.id.tv_url)).setText(getIntent().getStringExtra(INTENT_EXTRAS_KEY__AD_URL));
		findViewById(R.id.bn_close).setOnClickListener(this);

		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putBoolean("HasShown" + getIntent().getIntExtra(INTENT_EXTRAS_KEY__AD_ID, 0), true).commit();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
