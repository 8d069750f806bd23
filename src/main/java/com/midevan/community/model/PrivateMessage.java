package com.midevan.community.model;

import java.util.Date;

/**
 * A private message in the logged-in user's inbox. A message sent by the server about an event
 * (a friendship request, a group invitation, ...) names the event in event_type, with the object
 * it concerns in event_object_id and event_extra. read_at is null until the message is read.
 */
public class PrivateMessage {

	int id;
	String subject;
	String body;
	int senderId;
	String senderUsername;
	String senderPhotoUrl;
	Date createdAt;
	Date readAt;
	String eventType;
	String eventObjectId;
	String eventExtra;

	public boolean hasBeenRead() {
		return readAt != null;
	}

	/**
	 * Marks the message read on the device; the server is told separately.
	 */
	public void markRead() {
		readAt = new Date();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public String getSenderUsername() {
		return senderUsername;
	}

	public void setSenderUsername(String senderUsername) {
		this.senderUsername = senderUsername;
	}

	public String getSenderPhotoUrl() {
		return senderPhotoUrl;
	}

	public void setSenderPhotoUrl(String senderPhotoUrl) {
		this.senderPhotoUrl = senderPhotoUrl;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Date getReadAt() {
		return readAt;
	}

	public void setReadAt(Date readAt) {
		this.readAt = readAt;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getEventObjectId() {
		return eventObjectId;
	}

	public void setEventObjectId(String eventObjectId) {
		this.eventObjectId = eventObjectId;
	}

	public String getEventExtra() {
		return eventExtra;
	}

	public void setEventExtra(String eventExtra) {
		this.eventExtra = eventExtra;
	}
}
