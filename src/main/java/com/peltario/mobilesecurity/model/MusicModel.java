package com.peltario.mobilesecurity.model;

/**
 * A music file: either a counted entry holding the running total of audio sizes in bytes, or a
 * row of the music list with its title, duration, size and date texts.
 */
public class MusicModel {

    private long music_allsize;
    private String music_title;
    private String music_time;
    private String musicSize;
    private String musicDate;

    public MusicModel(long music_allsize) {
        this.music_allsize = music_allsize;
    }

    public MusicModel(String music_title, String music_time, String musicSize, String musicDate) {
        this.music_title = music_title;
        this.music_time = music_time;
        this.musicSize = musicSize;
        this.musicDate = musicDate;
    }

    public long getMusic_allsize() {
        return music_allsize;
    }

    public String getMusic_title() {
        return music_title;
    }

    public String getMusic_time() {
        return music_time;
    }

    public String getMusicSize() {
        return musicSize;
    }

    public String getMusicDate() {
        return musicDate;
    }
}
