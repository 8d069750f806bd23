package com.midevan.community.model.holder;

/**
 * Tag of a row on the post screen: the post or reply the row shows, so a long press can offer the
 * options for that post or reply.
 */
public class PostReplyViewHolder {

	public Object postOrReply;
}
