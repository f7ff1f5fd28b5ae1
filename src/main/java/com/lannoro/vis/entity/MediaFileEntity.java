/*
 * JSON-mapped description of a media file the phone streams; every field is a string that defaults
 * to empty. Field names, including the trailing underscore, are the JSON keys through EagEntity,
 * so renaming a field changes the wire format.
 */
package com.lannoro.vis.entity;

/**
 * 手机端推流播放的媒体文件信息（sent_json_music_playsong 的消息体，字段名即 JSON 键）
 */
public class MediaFileEntity extends EagEntity {
    // 在手机端列表中的索引
    public String index_ = "";
    // 时长，毫秒
    public String duration_ = "";
    public String artist_ = "";
    // 文件名（推流包的 fileName 与之相同）
    public String title_ = "";
    // 采样率，Hz
    public String samplerate_ = "";
    // PCM 总长度，字节
    public String length_ = "";

    public String getIndex() {
        return index_;
    }

    public String getDuration() {
        return duration_;
    }

    public String getArtist() {
        return artist_;
    }

    public String getTitle() {
        return title_;
    }

    public String getSamplerate() {
        return samplerate_;
    }

    public String getLength() {
        return length_;
    }
}
