/*
 * Lets a multipart form part be built from a Date, a boolean or a List, as well as from text. Each
 * extra constructor turns its value into a string and passes it to the matching Apache HttpMime
 * StringBody constructor.
 */
package com.midevan.community.os;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.mime.content.StringBody;

public class SlipStringBody extends StringBody {
	public SlipStringBody( final String text ) throws UnsupportedEncodingException{
		super(text);
		
	}
	public SlipStringBody( final String text, final Charset charset ) throws UnsupportedEncodingException{
		super(text, charset);
	}
	public SlipStringBody( final String text, final String mimeType,
            final Charset charset )  throws UnsupportedEncodingException{
		super(text, mimeType, charset);
	}
	public SlipStringBody(Date value) throws UnsupportedEncodingException{
		// A null Date becomes the text "null" through string concatenation.
		super(""+value);
	}
	public SlipStringBody(boolean value) throws UnsupportedEncodingException{
		super(value?"true":"false");
	}
	public SlipStringBody(List value) throws UnsupportedEncodingException{
		super(toString(value));
	}
	
	/**
	 * Joins elements with commas, so [a, b, null] gives "a,b,null". A null or empty list gives an
	 * empty string.
	 */
	private static String toString(List list){
		String display = "";
    	
		if(list!=null){
			for(Object object:list){
				display = display + object + ",";
			}
			// strip the trailing separator
			if(display.length() > 0){
				display = display.substring(0, display.length()-1);
			}
		}
		
    	return display;
	}
}
