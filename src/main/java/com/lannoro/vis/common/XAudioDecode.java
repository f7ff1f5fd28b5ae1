/*
 * Decodes the first track of an audio file into raw PCM on a new thread and hands each decoded
 * chunk to a listener. Call setAudioPath, seekTo and the listener setter before startAsync,
 * because decode reads those fields on the worker thread. stop only sets a volatile flag that the
 * loop checks on each pass, so stopping early still ends with onFinished. Exceptions during setup
 * or decoding go to onFailed, and the codec and extractor are released either way.
 */
package com.lannoro.vis.common;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * 把音频文件解码成 PCM，在后台线程中逐块交给监听器。
 */
public class XAudioDecode {
    /** 解码监听 */
    public interface DecodeListener {
        void onDecoded(byte[] pcm);

        void onFinished();

        void onFailed(String info);
    }

    private String audioPath;
    private int position;
    private DecodeListener listener;
    /**
     * Volatile so the decode thread sees a stop() call made from another thread.
     */
    private volatile boolean stop;

    public static XAudioDecode newInstance() {
        return new XAudioDecode();
    }

    public XAudioDecode setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        return this;
    }

    /** 起始位置，单位毫秒 */
    public XAudioDecode seekTo(int position) {
        this.position = position;
        return this;
    }

    public XAudioDecode setDecodeLiListener(DecodeListener listener) {
        this.listener = listener;
        return this;
    }

    public XAudioDecode startAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                decode();
            }
        }).start();
        return this;
    }

    public void stop() {
        stop = true;
    }

    private void decode() {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(audioPath);
            MediaFormat format = extractor.getTrackFormat(0);
            extractor.selectTrack(0);
            // Converts milliseconds to microseconds in long, e.g. 1500 becomes 1,500,000; int math
            // would overflow past 2,147,483 ms. It seeks to the nearest sync sample, so output can
            // start slightly off the requested time.
            extractor.seekTo(position * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (!stop) {
                if (!inputDone) {
                    // The 10,000 µs (10 ms) timeout keeps the loop responsive to stop and to
                    // pending output.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(in), 0);
                        // A negative size means the extractor has no more samples; queuing an
                        // empty end-of-stream buffer lets the codec flush what it still holds.
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                // Negative results, such as try-again or a format change, are ignored, and the
                // loop simply polls again.
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    // The bytes are copied out before releaseOutputBuffer hands the buffer back to
                    // the codec.
                    byte[] pcm = new byte[info.size];
                    buffer.get(pcm);
                    codec.releaseOutputBuffer(out, false);
                    if (pcm.length > 0) listener.onDecoded(pcm);
                    // Decoding ends only when the codec emits its end-of-stream buffer, or when
                    // stop is set.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            listener.onFinished();
        } catch (Exception e) {
            listener.onFailed(e.toString());
        } finally {
            if (codec != null) codec.release();
            extractor.release();
        }
    }
}
