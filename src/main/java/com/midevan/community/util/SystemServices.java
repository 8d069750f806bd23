package com.midevan.community.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;

import com.midevan.community.R;

import java.util.List;

/**
 * Intents for the system's email, gallery and Twitter apps.
 */
public class SystemServices {

	public static class Email {

		public static void send(Context aContext, String aSubject, String aBody) {
			send(aContext, aSubject, aBody, null, null);
		}

		public static void send(Context aContext, String aSubject, Spanned aBody) {
			send(aContext, aSubject, aBody, null, null);
		}

		public static void send(Context aContext, String aSubject, String aBody, String[] aTo) {
			send(aContext, aSubject, aBody, null, aTo);
		}

		public static void send(Context aContext, String aSubject, String aBody, Uri aAttachment) {
			send(aContext, aSubject, aBody, aAttachment, null);
		}

		/**
		 * The body is HTML: mail apps get it both as styled text and as the HTML itself.
		 */
		public static void sendHtmlEmail(Context aContext, String aSubject, String aHtmlBody, Uri aAttachment, String[] aTo) {
			Intent intent = getIntent(aSubject, Html.fromHtml(aHtmlBody), aAttachment, aTo);
			intent.setType("text/html");
			intent.putExtra(Intent.EXTRA_HTML_TEXT, aHtmlBody);
			start(aContext, intent);
		}

		private static void send(Context aContext, String aSubject, CharSequence aBody, Uri aAttachment, String[] aTo) {
			start(aContext, getIntent(aSubject, aBody, aAttachment, aTo));
		}

		/**
		 * A mail with an attachment goes out as an image share the mail apps take, the other as
		 * message/rfc822, which only mail apps take. Null recipients leave the To field empty.
		 */
		private static Intent getIntent(String aSubject, CharSequence aBody, Uri aAttachment, String[] aTo) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(aAttachment != null ? "image/*" : "message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, aSubject);
			intent.putExtra(Intent.EXTRA_TEXT, aBody);
			if (aTo != null) {
				intent.putExtra(Intent.EXTRA_EMAIL, aTo);
			}
			if (aAttachment != null) {
				intent.putExtra(Intent.EXTRA_STREAM, aAttachment);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			return intent;
		}

		private static void start(Context aContext, Intent aIntent) {
			aContext.startActivity(Intent.createChooser(aIntent, aContext.getString(R.string.share_by_email)));
		}
	}

	public static class Photo {

		/**
		 * Asks the picking or capturing app to crop the image to a square of aCropSize pixels.
		 */
		public static void setCrop(Intent aIntent, int aCropSize) {
			aIntent.putExtra("crop", "true");
			aIntent.putExtra("aspectX", 1);
			aIntent.putExtra("aspectY", 1);
			aIntent.putExtra("outputX", aCropSize);
			aIntent.putExtra("outputY", aCropSize);
		}

		public static Intent fromGallery() {
			return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}

		public static Intent fromGallery(int aCropSize) {
			Intent intent = fromGallery();
			setCrop(intent, aCropSize);
			return intent;
		}
	}

	public static class Twitter {

		/**
		 * Thrown when no installed app can post the tweet.
		 */
		public static class ClientNotFoundException extends Exception {
			public ClientNotFoundException() {
				super("No Twitter client installed");
			}
		}

		/**
		 * A text share aimed at an installed Twitter app (the first app taking a text share whose
		 * package name holds "twitter").
		 */
		public static Intent getIntent(Activity aActivity, String aStatus) throws ClientNotFoundException {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, aStatus);

			List<ResolveInfo> clients = aActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo client : clients) {
				if (client.activityInfo.packageName.toLowerCase().contains("twitter")) {
					intent.setClassName(client.activityInfo.packageName, client.activityInfo.name);
					return intent;
				}
			}
			throw new ClientNotFoundException();
		}
	}
}
