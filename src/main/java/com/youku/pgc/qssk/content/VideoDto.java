/*
 * Carries one video's metadata and converts it to and from JSON text with org.json. The two
 * directions use different key sets: toJsonString writes each field under its own camel-case name,
 * while fromJsonString reads lower-case keys such as id, thumburl and total_vv, and fills two
 * fields from each of several shared keys. Both methods print the stack trace and return null when
 * a JSONException occurs.
 */
package com.youku.pgc.qssk.content;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDto {

    public String vid;
    public String videoId;
    public String title;
    public String thumbUrl;
    public String bigThumbUrl;
    public int totalVv;
    public int totalComment;
    public int totalVComment;
    public String publishDay; 
    public String publishTime; 
    public int duration; 
    public String ownerId;
    
    /**
     * Needs a non-null video; returns null instead of text if any put throws, and otherwise the
     * serialized object.
     */
    public static String toJsonString(VideoDto video){
       JSONObject jsonObject = new JSONObject();
       try {
           jsonObject.put("vid", video.vid);
           jsonObject.put("videoId", video.videoId);
           jsonObject.put("title", video.title);
           jsonObject.put("thumbUrl", video.thumbUrl);
           jsonObject.put("bigThumbUrl", video.bigThumbUrl);
           jsonObject.put("totalVv", video.totalVv);
           jsonObject.put("totalComment", video.totalComment);
           jsonObject.put("totalVComment",  video.totalVComment);
           jsonObject.put("publishDay", video.publishDay);  
           jsonObject.put("publishTime",  video.publishTime);  
           jsonObject.put("duration", video.duration);  
           jsonObject.put("ownerId", video.ownerId);  
       } catch (JSONException e) {
         e.printStackTrace();
         return null;
       }
       return jsonObject.toString();
    }
    
    /**
     * getString and getInt throw when a key is missing, so one absent key makes the whole parse
     * return null rather than a partly filled object.
     */
    public static VideoDto fromJsonString(String json){
        VideoDto video = new VideoDto();
        try {
            JSONObject jsonObject = new JSONObject(json);
            video.vid = jsonObject.getString("id");
            video.videoId = jsonObject.getString("id");
            video.title = jsonObject.getString("title");
            video.thumbUrl = jsonObject.getString("thumburl");
            video.bigThumbUrl = jsonObject.getString("thumburl");
            video.totalVv = jsonObject.getInt("total_vv");
            video.totalComment = jsonObject.getInt("total_comment");
            video.totalVComment =  jsonObject.getInt("total_vcomment");
            video.publishDay = jsonObject.getString("publishtime"); 
            video.publishTime = jsonObject.getString("publishtime"); 
            // Integer division drops the remainder, e.g. a seconds value of 125400 becomes 125.
            video.duration = jsonObject.getInt("seconds")/1000; 
            video.ownerId = "155994038"; 
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return video;
     }
}
