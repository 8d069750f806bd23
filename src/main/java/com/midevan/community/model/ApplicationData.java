/*
 * Holds one backup record as stored on the server and turns it into the wrapped JSON body the
 * server takes. Dates are formatted only when the JSON is built, so a date that was never set
 * stays absent from the output.
 */
package com.midevan.community.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A backup of the app's data kept on the server: json holds the whole backup as one string, name
 * is the name the user gave it.
 */
public class ApplicationData {

	/**
	 * id is an int, so it is 0 until set; toJSONObject always writes it, so 0 is sent rather than
	 * left out.
	 */
	int id;
	String name;
	String json;
	Date createdAt;
	Date updatedAt;
	String deviceHardwareId;

	public ApplicationData() {
	}

	/**
	 * {"application_data":{"id":..,"name":..,"json":..,"created_at":..,"updated_at":..,"device_hardware_id":..}},
	 * dates as yyyy-MM-dd'T'HH:mm:ss in UTC.
	 */
	public JSONObject toJSONObject() throws JSONException {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		// Pinning it to UTC writes the same instant on every device; for example, local midnight
		// in UTC+2 is written as 22:00 on the day before.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		JSONObject dataJson = new JSONObject();
		dataJson.put("id", id);
		dataJson.put("name", name);
		dataJson.put("json", json);
		// A null date passes null to put, which removes the key in org.json instead of writing
		// JSON null. A null name, json or device_hardware_id is dropped the same way.
		dataJson.put("created_at", createdAt != null ? format.format(createdAt) : null);
		dataJson.put("updated_at", updatedAt != null ? format.format(updatedAt) : null);
		dataJson.put("device_hardware_id", deviceHardwareId);
		return new JSONObject().put("application_data", dataJson);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getDeviceHardwareId() {
		return deviceHardwareId;
	}

	public void setDeviceHardwareId(String deviceHardwareId) {
		this.deviceHardwareId = deviceHardwareId;
	}
}
