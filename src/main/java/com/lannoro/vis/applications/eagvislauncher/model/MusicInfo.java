/*
 * Holds the state of a third-party player: app and package names, a playing flag, and title,
 * singer and song. appName and title are set but have no getters here, so only the package, the
 * playing state, the singer and the song can be read back.
 */
package com.lannoro.vis.applications.eagvislauncher.model;

/**
 * 正在播放的第三方音乐（来自媒体会话）
 */
public class MusicInfo {
    private String appName;
    private String pkgName;
    /** true 表示正在播放 */
    private boolean musicState;
    private String title;
    private String singer;
    private String song;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public boolean isMusicState() {
        return musicState;
    }

    public void setMusicState(boolean musicState) {
        this.musicState = musicState;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSong() {
        return song;
    }

    public void setSong(String song) {
        this.song = song;
    }
}
