/*
 * Drains decoded frames from the owner's MediaCodec and releases them to its surface, pacing them
 * by presentation time. A smoothed offset between each frame's timestamp and the system clock
 * decides how long to sleep before each render. The loop ends at the end-of-stream buffer that
 * InputRunnable queues, or when the codec leaves the executing state, which lets InputRunnable's
 * join return.
 */
package com.galsario.airplay.player;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

    class OutputRunnable implements Runnable {
        final SurfaceCallbackMediaCodec owner;
        private final boolean dumpEnabled;
        private DataOutputStream dataOutputStream;
        private FileOutputStream fileOutputStream;

        OutputRunnable(SurfaceCallbackMediaCodec owner) {
            this.owner = owner;
            this.dumpEnabled = false;
        }

        @Override
        public void run() {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            long avgPtsOffset = 0L;
            SurfaceCallbackMediaCodec.LOG.info("SurfaceCallbackMediaCodec::OutputRunnable::run+");

            try {
                while (true) {
                    int index = 0;
                    try {
                        // Blocks with no timeout; an IllegalStateException here means the codec
                        // was stopped and ends the loop.
                        index = this.owner.codec.dequeueOutputBuffer(bufferInfo, -1L);
                    } catch (IllegalStateException e) {
                        SurfaceCallbackMediaCodec.LOG.warn("Failed to dequeue output buffer index:" + index, e);
                        break;
                    }

                    if (index < 0) {
                        switch (index) {
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                MediaFormat format = this.owner.codec.getOutputFormat();
                                String mime = format.getString(MediaFormat.KEY_MIME);
                                int width = format.getInteger(MediaFormat.KEY_WIDTH);
                                int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                                int color = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                                SurfaceCallbackMediaCodec.LOG.verbose("SurfaceCallbackMediaCodec::OutputRunnable::run INFO_OUTPUT_FORMAT_CHANGED mime:" + mime + " width:" + width + " height:" + height + " color:" + color);
                                // A format change restarts the pacing average.
                                avgPtsOffset = 0L;
                                continue;
                            case MediaCodec.INFO_TRY_AGAIN_LATER:
                                SurfaceCallbackMediaCodec.LOG.verbose("SurfaceCallbackMediaCodec::OutputRunnable::run INFO_TRY_AGAIN_LATER");
                                continue;
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                SurfaceCallbackMediaCodec.LOG.verbose("SurfaceCallbackMediaCodec::OutputRunnable::run INFO_OUTPUT_BUFFERS_CHANGED");
                                continue;
                            default:
                                SurfaceCallbackMediaCodec.LOG.error("Unexpected index:" + index);
                                // This break leaves only the switch; the break after it ends the
                                // loop, and only this case reaches it.
                                break;
                        }

                        break;
                    } else {
                        // The end of stream is queued by the input thread. That buffer is
                        // released without rendering.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                            SurfaceCallbackMediaCodec.LOG.info("EOS received, exit output loop");
                            this.owner.codec.releaseOutputBuffer(index, false);
                            break;
                        }

                        long delay;
                        long nowUs;
                        if (bufferInfo.presentationTimeUs != 0L) {
                            nowUs = System.nanoTime() / 1000L;
                            // avgPtsOffset is a moving average of timestamp minus now in
                            // microseconds, giving each new sample a weight of 0.2. The first
                            // sample after a reset gives a delay of 0, so that frame renders at
                            // once.
                            if (avgPtsOffset == 0L) {
                                avgPtsOffset = bufferInfo.presentationTimeUs - nowUs;
                            } else {
                                avgPtsOffset = (long) (avgPtsOffset * 0.8D + (bufferInfo.presentationTimeUs - nowUs) * 0.2D);
                            }

                            // Example: avg 5,000,000 and a sample of 5,020,000 give a new avg of
                            // 5,004,000 and a delay of 16,000 µs, so the thread sleeps 16 ms.
                            delay = bufferInfo.presentationTimeUs - (nowUs + avgPtsOffset);
                            if (delay > 0L) {
                                // Sleeps are capped at one second, so a jump in the timestamps
                                // cannot stall output for long.
                                if (delay > 1000000L) {
                                    delay = 1000000L;
                                }

                                try {
                                    // The delay is split into milliseconds and the remaining
                                    // nanoseconds: 16,500 µs becomes 16 ms plus 500,000 ns.
                                    Thread.sleep(delay / 1000L, (int) (delay % 1000L) * 1000);
                                } catch (InterruptedException interruptedException) {
                                }
                            }
                        } else {
                            // Frames without a timestamp reset the average and render without
                            // waiting.
                            avgPtsOffset = 0L;
                        }

                        // true renders the buffer to the configured surface.
                        this.owner.codec.releaseOutputBuffer(index, true);
                    }
                }
            } catch (IllegalStateException e) {
                SurfaceCallbackMediaCodec.LOG.warn("MediaCodec not in executing state", e);
            }

            SurfaceCallbackMediaCodec.LOG.info("SurfaceCallbackMediaCodec::OutputRunnable::run-");
        }
    }
