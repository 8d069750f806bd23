/*
 * Stand-in for Twitter Kit's tweet composer (the Twitter SDK can't be had). The builder collects
 * the tweet's text and image; show() hands them to the Twitter app when it is installed, and
 * otherwise opens Twitter's tweet page with the text in the browser.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TweetComposer {

	private static final String TWITTER_PACKAGE = "com.twitter.android";

	public static class Builder {
		private final Context mContext;
		private String mText = "";
		private Uri mImage;

		public Builder(Context aContext) {
			mContext = aContext;
		}

		public Builder text(String aText) {
			mText = aText;
			return this;
		}

		public Builder image(Uri aImage) {
			mImage = aImage;
			return this;
		}

		public void show() {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setPackage(TWITTER_PACKAGE);
			intent.putExtra(Intent.EXTRA_TEXT, mText);
			if (mImage != null) {
				intent.putExtra(Intent.EXTRA_STREAM, mImage);
				intent.setType("image/jpeg");
			} else {
				intent.setType("text/plain");
			}
			if (intent.resolveActivity(mContext.getPackageManager()) == null) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(mText)));
			}
			mContext.startActivity(intent);
		}
	}
}
