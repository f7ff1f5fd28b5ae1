package com.lannoro.vis.applications.eagvisplayer.utils.audio;

/**
 * PCM 播放参数
 */
public class AudioParam {
    // 采样率，Hz
    public int mFrequency;
    // 声道配置（AudioFormat.CHANNEL_CONFIGURATION_STEREO = 3，MONO = 2）
    public int mChannel;
    // 采样格式（AudioFormat.ENCODING_PCM_16BIT = 2）
    public int mSampBit;
}
