package com.peltario.mobilesecurity.model;

/**
 * A video: either a counted entry holding the running total of video sizes in bytes, or a row of
 * the video list with its title (or path), duration, size and date texts.
 */
public class VideoModel {

    private long allvideo_size;
    private String video_title;
    private String video_duration;
    private String video_song_size;
    private String video_song_dateTime;

    public VideoModel(long allvideo_size) {
        this.allvideo_size = allvideo_size;
    }

    public VideoModel(String video_title, String video_duration, String video_song_size, String video_song_dateTime) {
        this.video_title = video_title;
        this.video_duration = video_duration;
        this.video_song_size = video_song_size;
        this.video_song_dateTime = video_song_dateTime;
    }

    public long getAllvideo_size() {
        return allvideo_size;
    }

    public String getVideo_title() {
        return video_title;
    }

    public String getVideo_song_size() {
        return video_song_size;
    }

    public String getVideo_song_dateTime() {
        return video_song_dateTime;
    }
}
