/*
 * Builds the text and attachment used when sharing a post by email: a typo-corrected suggestion
 * for an address's domain, a subject line, a body with the post's link and author or with its
 * replies, a footer, and a local copy of a photo or video thumbnail. Labels come from Android
 * string resources, several of them filled with SlipConfig.getApplicationName(). No method keeps
 * state between calls, and formEmailBody ends with the same footer that formFooterHtml returns.
 */
package com.midevan.community.util;

import android.content.Context;
import android.net.Uri;

import com.midevan.community.R;
import com.midevan.community.model.AudioPost;
import com.midevan.community.model.Group;
import com.midevan.community.model.PhotoPost;
import com.midevan.community.model.Post;
import com.midevan.community.model.Reply;
import com.midevan.community.model.VideoPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SlipEmailUtils {

    /**
     * Splits at "@" and applies each regex rule once (replaceFirst) to the domain part only. The
     * rules run in HashMap iteration order, which is unspecified, so one rule's output can feed a
     * later rule. For example, domain "gmial.con" becomes "gmail.com". Returns null when nothing
     * changed. An address with no "@", or with nothing after it, throws
     * ArrayIndexOutOfBoundsException. Text after a second "@" is dropped, so the result then
     * differs from the input.
     */
    public static String getSuggestion(String email) {
        
        Map<String,String> rules = new HashMap<String,String>(46);

        rules.put("\\.con$", ".com");
        rules.put("ygmail", "gmail");
        rules.put("\\.come", ".com");
        rules.put("gamil", "gmail");
        rules.put("hotnail", "hotmail");
        rules.put("homail", "hotmail");
        rules.put("yahho", "yahoo");
        rules.put("hotail", "hotmail");
        rules.put("hitmail", "hotmail");
        rules.put("gmasil", "gmail");
        rules.put("\\.com\\.com", ".com");
        rules.put("\\.von", ".com");
        rules.put("\\.vom", ".com");
        rules.put("\\.cim", ".com");
        rules.put("hotmai\\.", "hotmail.");
        rules.put("yhoo", "yahoo");
        rules.put("\\.comk", ".com");
        rules.put("\\.coma", ".com");
        rules.put("\\.clm", ".com");
        rules.put("yajoo", "yahoo");
        rules.put("\\.ckm", ".com");
        rules.put("gmil", "gmail");
        rules.put("gnail", "gmail");
        rules.put("gmai\\.", "gmail.");
        rules.put("yahooo", "yahoo");
        rules.put("ayahoo", "yahoo");
        rules.put("hormail", "hotmail");
        rules.put("hotmal", "hotmail");
        rules.put("gmial", "gmail");
        rules.put("hotmakl", "hotmail");
        rules.put("hirmail", "hotmail");
        rules.put("\\.comq", ".com");
        rules.put("\\.col", ".com");
        rules.put("\\.comr", ".com");
        // The "^" anchor makes these match only at the very start of the domain, not inside it.
        rules.put("^ail", "aol");
        rules.put("^apl", "aol");
        rules.put("\\.comm", ".com");
        rules.put("hmail", "gmail");
        rules.put("yagoo", "yahoo");
        rules.put("hotsmil", "hotmail");
        rules.put("gamail", "gmail");
        rules.put("hoymail", "hotmail");
        rules.put("goggle", "google");
        rules.put("yahop", "yahoo");
        rules.put("hotmailk", "hotmail");
        rules.put("outlool", "outlook");
        rules.put("fmail", "gmail");

        rules.put("gmail\\.co$", "gmail.com");
        rules.put("yahoo\\.co$", "yahoo.com");

        rules.put("putlook\\.", "outlook.");
        rules.put("iclouds\\.", "icloud.");
        rules.put("tahoo\\.", "yahoo.");
        rules.put("hotmsil", "hotmail");

        rules.put("ocloud\\.", "icloud.");
        rules.put("hotmailt", "hotmail");
        rules.put("yaho\\.", "yahoo.");

        rules.put("gmaoil", "gmail");
        rules.put("yah\\.", "yahoo.");

        rules.put("gmail\\.org$", "gmail.com");
        rules.put("gmail\\.cm$", "gmail.com");
        rules.put("gmaip\\.", "gmail.");
        rules.put("hitmail\\.", "hotmail.");
        rules.put("oulook\\.", "outlook.");

        String[] userAndRest = email.split("@");
        String user = userAndRest[0];
        String result = userAndRest[1];

        for (Map.Entry<String,String> entry : rules.entrySet()) {
            String regex = entry.getKey();
            String replacement = entry.getValue();
            result = result.replaceFirst(regex, replacement);
        }
        String suggestion = user+"@"+result;
        if (suggestion.equals(email)) {
            suggestion = null;
        }
        return suggestion;
    }
    
    /**
     * Photo posts get no title line; other posts get the title, or an empty line if the title is
     * null. Each reply adds its body, its author, and a created-or-replied label with its creation
     * time as locale text. The footer comes last.
     */
    public static String formEmailBody(Context context, Post post, List<Reply> replies) {

        StringBuffer buf = new StringBuffer();
        
        if(!(post instanceof PhotoPost)) { // don't show title for photos
            buf.append(post.getTitle() != null ? post.getTitle() : "");
            
            buf.append("\n\n");
        }

        for(Reply r : replies) {
        
            buf.append(r.getBody());
            buf.append("\n");
            
            buf.append(context.getString(R.string.author_capitalized));
            buf.append(": ");
            buf.append(r.getAuthorUsername());
            buf.append("\n");
            
            // indexOf compares with equals, so the "created" label goes to the first reply and to
            // any reply equal to it. Each call also scans the list again.
            if (replies.indexOf(r) == 0) {
                buf.append(context.getString(R.string.created_capitalized));
            }
            else {
                buf.append(context.getString(R.string.replied_capitalized));
            }
            
            buf.append(" ");
            buf.append(r.getCreatedAt().toLocaleString());
            buf.append("\n\n");
        }

        buf.append(formFooterHtml(context));

        return buf.toString();
    }
    
    public static String formFooterHtml(Context context) {
        return context.getString(R.string.email_footer, SlipConfig.getApplicationName());
    }
    
    /**
     * Uses the title when it is non-empty; otherwise it uses the photo, video or audio label, or
     * nothing for other post types. The app name in brackets is always appended.
     */
    public static String getEmailSubject(Context aContext, Post aPost) {

        // Just use title and "[appname]" if there is a title
        String subject = ""; 
        if(aPost.getTitle() != null && !aPost.getTitle().equals("")) { 
            subject = aPost.getTitle();
        }
        else if(aPost instanceof PhotoPost) {       
            subject = aContext.getString(R.string.photo);
        }
        else if(aPost instanceof VideoPost) {               
            subject = aContext.getString(R.string.video);
        }
        else if(aPost instanceof AudioPost) {               
            subject = aContext.getString(R.string.audio);
        }
        return subject + " [" + SlipConfig.getApplicationName() + "]";
    }
    
    /**
     * When a media post's link is null or empty, the direct photo, video or audio URL is used
     * instead. Other post types keep an empty media word and the link as it is, and a null link
     * becomes an empty line. The group line appears only when both the group and its name are
     * non-null. The created line is relative elapsed-time text from TimeIntervalUtils.
     */
    public static String getEmailBody(Context aContext, Post aPost, ArrayList<Reply> aReplies, Group aGroup) {

        StringBuffer body = new StringBuffer();

        // Determine type of share
        String media = "";
        String shortLink = aPost.getLink();

        // Build body of email with share link
        if(aPost instanceof PhotoPost) {
            media = aContext.getString(R.string.photo).toLowerCase();

            if (shortLink == null || shortLink.length()==0){
                shortLink = ((PhotoPost)aPost).getPhotoUrl();
            }
        }
        else if(aPost instanceof VideoPost) {
            media = aContext.getString(R.string.video).toLowerCase();
            
            if (shortLink == null || shortLink.length()==0){
                shortLink = ((VideoPost)aPost).getVideoUrl();
            }
        }       
        else if(aPost instanceof AudioPost) {
            media = aContext.getString(R.string.audio).toLowerCase();
            
            if (shortLink == null || shortLink.length()==0){
                shortLink = ((AudioPost)aPost).getAudioUrl();
            }
        }

        body.append(aContext.getString(R.string.share_by_email_body, media, SlipConfig.getApplicationName()));
        body.append("\n\n");
        body.append(shortLink != null ? shortLink : "");
        body.append("\n\n");

        // Add share creator info
        if (aGroup != null && aGroup.getName() != null) {
            body.append(aContext.getString(R.string.group_capitalized)+": ");
            body.append(aGroup.getName());
            body.append("\n");
        }
        body.append(aContext.getString(R.string.author_capitalized)+": ");
        body.append(aPost.getAuthorUsername());
        body.append("\n");
        body.append(aContext.getString(R.string.created_capitalized)+" ");
        body.append(TimeIntervalUtils.convertToTimeAgoString(aContext, TimeIntervalUtils.getElapsedTimeFromDate(aContext, aPost.getCreatedAt())));
        body.append("\n");
        
        return body.toString();
    }
    
    /**
     * Only photo and video posts get an attachment, taken from the thumbnail URL; other posts
     * return null at once. Any exception from making the local copy is printed, and null is
     * returned.
     */
    public static Uri getEmailAttachmentUri(Context aContext, Post mPost) {
        Uri uri = null;
        String url = null;
        if (mPost instanceof PhotoPost) {
            url = ((PhotoPost)mPost).getThumbUrl();
        }
        else if (mPost instanceof VideoPost) {
            url = ((VideoPost)mPost).getThumbUrl();
        }
        else{
            return uri;
        }
        try {
            uri = FileSystemUtils.getExternalCopy(aContext, url);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return uri;
    }
    
}
