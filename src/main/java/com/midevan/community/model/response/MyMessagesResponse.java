package com.midevan.community.model.response;

import com.midevan.community.model.PrivateMessage;
import com.midevan.community.util.JsonBeanUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A page of the logged-in user's private messages, with the number of pages.
 */
public class MyMessagesResponse {

	List<PrivateMessage> messages;
	int numPages;

	public MyMessagesResponse() {
	}

	/**
	 * A copy with its own list, so messages added to the original later do not show in the copy.
	 */
	public MyMessagesResponse(MyMessagesResponse aMyMessagesResponse) {
		messages = new ArrayList<PrivateMessage>(aMyMessagesResponse.getMessages());
		numPages = aMyMessagesResponse.getNumPages();
	}

	@SuppressWarnings("unchecked")
	public static MyMessagesResponse fromJSONObject(JSONObject aJSONObject) throws Exception {
		MyMessagesResponse response = new MyMessagesResponse();
		response.messages = JsonBeanUtils.parseList(aJSONObject.getJSONArray("messages"), PrivateMessage.class, null, null);
		response.numPages = aJSONObject.getInt("num_pages");
		return response;
	}

	public List<PrivateMessage> getMessages() {
		return messages;
	}

	public int getNumPages() {
		return numPages;
	}

	public void setNumPages(int numPages) {
		this.numPages = numPages;
	}
}
