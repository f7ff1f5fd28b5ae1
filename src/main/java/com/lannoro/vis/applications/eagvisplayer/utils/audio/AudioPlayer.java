/*
 * Plays raw PCM from a file that may still be growing, feeding it into an AudioTrack from one
 * background thread. Callers set the AudioParam and path, call prepare, then play. Pause and
 * release set flags that the feeder polls, and because they are synchronized they cannot
 * interleave with its write. The feeder resumes from the byte offset the track last accepted and
 * sleeps 50 ms whenever it is paused or has no new data. The two static flags are shared by every
 * instance.
 */
package com.lannoro.vis.applications.eagvisplayer.utils.audio;

import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 播放手机推来的 PCM 流：文件一边写入，一边由送数线程从上次读到的位置接着读，写入 AudioTrack。
 */
public class AudioPlayer {
    // 置为 true 时送数线程退出；play() 重新清零
    public static boolean mThreadExitFlag = false;
    // 正在出声
    public static boolean isPlay = false;

    private AudioParam mAudioParam;
    private AudioTrack mAudioTrack;
    private int mBufferSize;
    private String mPath;
    /**
     * Bytes of the file the track has already accepted; setPath resets it to 0.
     */
    private long mOffset;
    private Thread mFeeder;
    private volatile boolean mPaused;
    private volatile boolean mReleased;

    public void setAudioParam(AudioParam audioParam) {
        mAudioParam = audioParam;
    }

    public void setPath(String path) {
        mPath = path;
        mOffset = 0;
    }

    public void prepare() {
        // Needs setAudioParam to have been called first; the track's buffer is twice this minimum.
        mBufferSize = AudioTrack.getMinBufferSize(mAudioParam.mFrequency, mAudioParam.mChannel, mAudioParam.mSampBit);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mAudioParam.mFrequency, mAudioParam.mChannel,
                mAudioParam.mSampBit, mBufferSize * 2, AudioTrack.MODE_STREAM);
    }

    public synchronized void play() {
        // Does nothing before prepare and setPath, and nothing after release, because mReleased is
        // never cleared.
        if (mAudioTrack == null || mPath == null || mReleased) {
            return;
        }
        mThreadExitFlag = false;
        mPaused = false;
        mAudioTrack.play();
        isPlay = true;
        // After a pause, the live feeder is reused rather than a second one being started.
        if (mFeeder == null || !mFeeder.isAlive()) {
            mFeeder = new Thread(new Runnable() {
                @Override
                public void run() {
                    feed();
                }
            });
            mFeeder.start();
        }
    }

    public synchronized void pause() {
        mPaused = true;
        isPlay = false;
        if (mAudioTrack != null) {
            mAudioTrack.pause();
        }
    }

    public synchronized void release() {
        // The feeder's write block holds the same lock, so it either finishes its current write
        // first or afterwards finds the track null and returns.
        mReleased = true;
        isPlay = false;
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    private void feed() {
        byte[] buffer = new byte[Math.max(mBufferSize, 4096)];
        try (RandomAccessFile in = new RandomAccessFile(mPath, "r")) {
            while (!mThreadExitFlag && !mReleased) {
                int read = 0;
                if (!mPaused) {
                    // Seeking on every pass rereads any bytes the track did not take and picks up
                    // data appended since the last read.
                    in.seek(mOffset);
                    read = in.read(buffer);
                }
                synchronized (this) {
                    if (mAudioTrack == null) {
                        return;
                    }
                    // 只写整帧（16 位 × 声道数），余下的字节下次再读
                    read -= Math.max(read, 0) % (mAudioTrack.getChannelCount() * 2);
                    // For stereo 16-bit a frame is 4 bytes, so a read of 4097 is cut to 4096 and
                    // the extra byte is read again next pass. At end of file read is -1, Math.max
                    // makes the remainder 0, and -1 fails this test.
                    if (read > 0 && !mPaused) {
                        int written = mAudioTrack.write(buffer, 0, read);
                        if (written > 0) {
                            mOffset += written;
                            continue;
                        }
                    }
                }
                // 暂停中，或文件尚未写到：稍候再读
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException | IllegalStateException e) {
            // Any of these ends the feeder; play starts a new one because this thread is then no
            // longer alive.
            e.printStackTrace();
        }
    }
}
