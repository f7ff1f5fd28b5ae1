/*
 * Holds one song's metadata and carries it two ways: as a Parcelable through Android bundles, and
 * as a Serializable so a whole list of songs can be stored. The Parcel constructor and
 * writeToParcel handle the same ten fields in the same order. That shared order is what lets a
 * parcelled song come back intact.
 */
package com.lannoro.vis.applications.resources.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 一首音乐：本地或手机端列表中的一项。放进 Bundle（Parcelable），也随列表存入 SpUtil（Serializable）。
 */
public class MusicIo implements Parcelable, Serializable {
    /**
     * A fixed serial version lets stored lists keep deserializing as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String artist;
    private String album;
    private int albumId;
    private String url;
    private String size;
    // 时长，毫秒
    private String time;
    private String egvisUrl;
    private String IP;

    public MusicIo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them, two ints and eight strings
     * interleaved. Moving or adding a field on one side only shifts every later value into the
     * wrong field.
     */
    protected MusicIo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        albumId = in.readInt();
        url = in.readString();
        size = in.readString();
        time = in.readString();
        egvisUrl = in.readString();
        IP = in.readString();
    }

    /**
     * Required by the Parcelable contract: the system calls it to rebuild songs from a parcel and
     * to allocate arrays of them.
     */
    public static final Creator<MusicIo> CREATOR = new Creator<MusicIo>() {
        @Override
        public MusicIo createFromParcel(Parcel in) {
            return new MusicIo(in);
        }

        @Override
        public MusicIo[] newArray(int size) {
            return new MusicIo[size];
        }
    };

    /**
     * Any new field must be written here and also read in the Parcel constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeInt(albumId);
        dest.writeString(url);
        dest.writeString(size);
        dest.writeString(time);
        dest.writeString(egvisUrl);
        dest.writeString(IP);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setEgvisUrl(String egvisUrl) {
        this.egvisUrl = egvisUrl;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }
}
