package com.midevan.community.os;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * Multipart text part sent as UTF-8, so text beyond ASCII reaches the server intact (httpmime's
 * one-argument StringBody sends US-ASCII).
 */
public class StringBody extends org.apache.http.entity.mime.content.StringBody {
	public StringBody( final String text ) throws UnsupportedEncodingException {
		super(text, Charset.forName("UTF-8"));
	}
}
