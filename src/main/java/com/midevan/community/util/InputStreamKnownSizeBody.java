package com.midevan.community.util;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.InputStreamBody;

import java.io.InputStream;

/**
 * A multipart file part read from a stream whose length is known up front, so the request can
 * carry a Content-Length instead of being sent chunked.
 */
public class InputStreamKnownSizeBody extends InputStreamBody {

	private final int mLength;

	public InputStreamKnownSizeBody(InputStream aInputStream, int aLength, String aMimeType, String aFilename) {
		super(aInputStream, ContentType.create(aMimeType), aFilename);
		mLength = aLength;
	}

	@Override
	public long getContentLength() {
		return mLength;
	}
}
