package com.midevan.community.model.response;

import com.midevan.community.model.User;
import com.midevan.community.util.JsonBeanUtils;

import org.json.JSONObject;

/**
 * Answer to a login or a registration: the user ({"user":{..}}) and the token that authenticates
 * the following calls.
 */
public class LoginResponse {

	User user;
	String token;

	public static LoginResponse fromJSONObject(JSONObject aJSONObject) throws Exception {
		LoginResponse loginResponse = new LoginResponse();
		loginResponse.user = (User) JsonBeanUtils.parseObject(aJSONObject.getJSONObject("user"), User.class);
		loginResponse.token = aJSONObject.getString("token");
		return loginResponse;
	}

	public User getUser() {
		return user;
	}

	public String getToken() {
		return token;
	}
}
