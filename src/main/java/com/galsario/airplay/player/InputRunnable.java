package com.galsario.airplay.player;

import static com.galsario.airplay.player.SurfaceCallbackMediaCodec.LOG;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

    /**
     * Each outer loop pass is one decoding session. It reads the format, creates an AVC decoder on
     * the codec's surface, starts the output thread, and feeds buffers until the stream ends or a
     * read stalls.
     */
    class InputRunnable implements Runnable {

        final SurfaceCallbackMediaCodec codec;

        InputRunnable(SurfaceCallbackMediaCodec codec) {
            this.codec = codec;
        }

        @Override
        public void run() {
            LOG.info("SurfaceCallbackMediaCodec::InputRunnable::run+ start polling raw data for MediaCodec");
            SurfaceCallbackMediaCodec.VideoFormat videoFormat = new SurfaceCallbackMediaCodec.VideoFormat();
            SurfaceCallbackMediaCodec.VideoBufferInfo bufferInfo = this.codec.new VideoBufferInfo();
            SurfaceCallbackMediaCodec.VideoBufferInfo cacheInfo0 = this.codec.new VideoBufferInfo();
            SurfaceCallbackMediaCodec.VideoBufferInfo cacheInfo1 = this.codec.new VideoBufferInfo();

            ByteBuffer cache0 = null;
            ByteBuffer cache1 = null;

            while (true) {
                // During a reattach the format is not read again, and the new decoder reuses the
                // last videoFormat.
                if (!this.codec.reattaching) {
                    if (!this.codec.nativeReadFormat(this.codec.deviceId, videoFormat)) {
                        // no format could be read, stop the input thread
                        LOG.warn("SurfaceCallbackMediaCodec::InputRunnable::run exit for read format failed");
                        LOG.info("SurfaceCallbackMediaCodec::InputRunnable::run-");
                        return;
                    }

                    LOG.verbose("SurfaceCallbackMediaCodec::InputRunnable::run width:" + videoFormat.width + " height:" + videoFormat.height + " rotate:" + videoFormat.rotate);

                    if (this.codec.sink != null) {
                        this.codec.sink.setVideoRotate(videoFormat.rotate);
                        this.codec.sink.setVideoSize(videoFormat.width, videoFormat.height);
                    }

                    if (this.codec.source != null) {
                        this.codec.source.setRotation(this.codec.deviceName, videoFormat.rotate);
                        this.codec.source.setVideoSize(this.codec.deviceName, videoFormat.width, videoFormat.height);
                    }
                }

                try {
                    this.codec.codec = MediaCodec.createDecoderByType("video/avc");
                    MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", videoFormat.width, videoFormat.height);
                    mediaFormat.setInteger("push-blank-buffers-on-shutdown", 1);
                    int cnt = 0;

                    // wait until the new surface is ready
                    while (this.codec.reattaching && cnt < 100) {
                        ++cnt;

                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException interruptedException) {
                        }
                    }

                    if (this.codec.reattaching) {
                        LOG.debug("Failed to get a new Surface");
                    }

                    this.codec.codec.configure(mediaFormat, this.codec.surface, null, 0);
                    this.codec.codec.start();

                    // all is set for MediaCodec, create an output thread to consume the decoded data for rendering
                    this.codec.outputThread = new Thread(this.codec.decodeRunnable);
                    this.codec.outputThread.setName("CodecOutput");
                    this.codec.outputThread.start();

                    ByteBuffer[] ibuffers = this.codec.codec.getInputBuffers();
                    int cnt1 = 0;

                    int index;

                    while (true) {
                        // Waits without a timeout. Any negative index throws and ends the thread.
                        index = this.codec.codec.dequeueInputBuffer(-1L);
                        if (index < 0) {
                            throw new AssertionError("Failed to dequeue input buffer index:" + index);
                        }

                        long dur = System.nanoTime();
                        long size;
                        // after a reattach, feed the cached first and last buffers once
                        if (this.codec.ready) {
                            SurfaceCallbackMediaCodec.VideoBufferInfo buffInfo = cnt1 == 0 ? cacheInfo0 : cacheInfo1;
                            ByteBuffer buff = cnt1 == 0 ? cache0 : cache1;
                            ((Buffer) buff).rewind();
                            ibuffers[index].put(buff);
                            size = (long)buffInfo.size;
                            bufferInfo.size = buffInfo.size;
                            bufferInfo.offset = buffInfo.offset;
                            bufferInfo.pts = buffInfo.pts;
                            if (cnt1 == 1) {
                                this.codec.ready = false;
                            }

                            LOG.debug("SurfaceCallbackMediaCodec::InputRunnable::read cache data " + cnt1);
                        } else {
                            size = this.codec.nativeReadBuffer(this.codec.deviceId, ibuffers[index], bufferInfo);
                            // Keep a copy of each session's first buffer so it can be replayed
                            // ahead of the stalled one after a reattach.
                            if (cnt1 == 0) {
                                cache0 = ByteBuffer.allocateDirect(ibuffers[index].capacity());
                                // A duplicate, so the input buffer keeps its position for cache1.
                                cache0.put(ibuffers[index].duplicate());
                                ((Buffer) cache0).flip();
                                cacheInfo0.size = bufferInfo.size;
                                cacheInfo0.offset = bufferInfo.offset;
                                cacheInfo0.pts = bufferInfo.pts;
                            }
                        }

                        // A zero or negative size ends the session. The dequeued buffer is then
                        // reused below for end of stream.
                        if (size <= 0L) {
                            // no data left, end this decoding session
                            LOG.debug("SurfaceCallbackMediaCodec::InputRunnable::run buffer empty and quit");
                            break;
                        }

                        ++cnt1;
                        if ((double) (System.nanoTime() - dur) / 1.0E9D >= 58.0D) {
                            // reading this buffer took 58 seconds or more, so reattach a new MediaCodec instance
                            LOG.verbose("SurfaceCallbackMediaCodec::InputRunnable::run index:" + index + " offset:" + bufferInfo.offset + " size:" + bufferInfo.size + " pts:" + bufferInfo.pts);
                            // The stalled buffer is not queued here. Its data goes to cache1 for
                            // the next decoder, and reattaching also skips the next format read.
                            this.codec.reattaching = true;
                            // back up the last buffer read for later reattach
                            cache1 = ByteBuffer.allocateDirect(ibuffers[index].capacity());
                            ((Buffer) cache1).clear();
                            cache1.put(ibuffers[index]);
                            ((Buffer) cache1).flip();
                            cacheInfo1.size = bufferInfo.size;
                            cacheInfo1.offset = bufferInfo.offset;
                            cacheInfo1.pts = bufferInfo.pts;
                            this.codec.ready = true;
                            break;
                        }

                        this.codec.codec.queueInputBuffer(index, bufferInfo.offset, bufferInfo.size, bufferInfo.pts, 0);
                    }

                    // Both breaks leave index dequeued but not queued, so it carries the
                    // end-of-stream flag (4) that lets the output thread finish.
                    this.codec.codec.queueInputBuffer(index, 0, 0, 0L, 4);

                    LOG.verbose("SurfaceCallbackMediaCodec::InputRunnable::Waiting for OutputThread quit");
                    // Retries the join after an interrupt, so the decoder is stopped only after
                    // the output thread has exited.
                    while (true) {
                        try {
                            this.codec.outputThread.join();
                        } catch (InterruptedException ie) {
                            LOG.warn("Failed to join output thread", ie);
                            continue;
                        }

                        if (this.codec.reattaching) {
                            this.codec.stopStream();
                        }

                        // The decoder is released and cleared on each pass, and the outer loop
                        // then builds a new one.
                        this.codec.codec.stop();
                        this.codec.codec.release();
                        this.codec.codec = null;
                        LOG.verbose("SurfaceCallbackMediaCodec::InputRunnable::run-continue");
                        break;
                    }
                } catch (Exception exception) {
                    // Any exception ends input for good, not just the current session.
                    LOG.error("Failed to decode media stream", exception);
                    break;
                }
            }

            LOG.info("SurfaceCallbackMediaCodec::InputRunnable::run-");
        }
    }
