/*
 * Pulls a format and then encoded AVC buffers from native code and feeds them to a MediaCodec
 * decoder that renders to the owner's surface, while OutputRunnable drains the decoder on a second
 * thread. The owner's reattaching flag skips the format read and waits for a new surface, and the
 * owner's ready flag makes the next session replay two cached buffers before it reads from native
 * code again. Each session ends by queuing end-of-stream, joining the output thread, and then
 * stopping and releasing the codec.
 */
package com.galsario.airplay.player;

import static com.galsario.airplay.player.SurfaceCallbackMediaCodec.LOG;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.Buffer;
import java.nio.ByteBuffer;

    /**
     * Each outer loop pass is one decoding session. It reads the format, creates an AVC decoder on
     * the owner's surface, starts the output thread, and feeds buffers until the stream ends or a
     * read stalls.
     */
    class InputRunnable implements Runnable {

        final SurfaceCallbackMediaCodec owner;

        InputRunnable(SurfaceCallbackMediaCodec owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            LOG.info("SurfaceCallbackMediaCodec::InputRunnable::run+ start polling raw data for MediaCodec");
            // Reused across sessions, so a reattach builds the new decoder with the last format
            // that was read.
            SurfaceCallbackMediaCodec.VideoFormat videoFormat = new SurfaceCallbackMediaCodec.VideoFormat();
            SurfaceCallbackMediaCodec.VideoBufferInfo bufferInfo = this.owner.new VideoBufferInfo();
            // cacheInfo0 describes the first buffer read in a session, and cacheInfo1 describes
            // the buffer whose read stalled.
            SurfaceCallbackMediaCodec.VideoBufferInfo cacheInfo0 = this.owner.new VideoBufferInfo();
            SurfaceCallbackMediaCodec.VideoBufferInfo cacheInfo1 = this.owner.new VideoBufferInfo();

            ByteBuffer cache0 = null;
            ByteBuffer cache1 = null;

            while (true) {
                // During a reattach no new format is read, and the sink and source are not told
                // the size again.
                if (!this.owner.reattaching) {
                    if (!this.owner.nativeReadFormat(this.owner.deviceId, videoFormat)) {
                        // no format could be read, stop the input thread
                        LOG.warn("SurfaceCallbackMediaCodec::InputRunnable::run exit for read format failed");
                        LOG.info("SurfaceCallbackMediaCodec::InputRunnable::run-");
                        return;
                    }

                    LOG.verbose("SurfaceCallbackMediaCodec::InputRunnable::run width:" + videoFormat.width + " height:" + videoFormat.height + " rotate:" + videoFormat.rotate);

                    // Rotation goes first, because the renderer in this package applies a stored
                    // rotation only when setVideoSize rebuilds its quad.
                    if (this.owner.sink != null) {
                        this.owner.sink.setVideoRotate(videoFormat.rotate);
                        this.owner.sink.setVideoSize(videoFormat.width, videoFormat.height);
                    }

                    if (this.owner.source != null) {
                        this.owner.source.setRotation(this.owner.deviceName, videoFormat.rotate);
                        this.owner.source.setVideoSize(this.owner.deviceName, videoFormat.width, videoFormat.height);
                    }
                }

                try {
                    this.owner.codec = MediaCodec.createDecoderByType(SurfaceCallbackMediaCodec.MIME_AVC);
                    MediaFormat mediaFormat = MediaFormat.createVideoFormat(SurfaceCallbackMediaCodec.MIME_AVC, videoFormat.width, videoFormat.height);
                    mediaFormat.setInteger("push-blank-buffers-on-shutdown", 1);
                    int waitCount = 0;

                    // wait until the new surface is ready
                    while (this.owner.reattaching && waitCount < 100) {
                        ++waitCount;

                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException interruptedException) {
                        }
                    }

                    if (this.owner.reattaching) {
                        LOG.debug("Failed to get a new Surface");
                    }

                    // Configured with whatever surface the owner holds now, even when the wait
                    // above timed out.
                    this.owner.codec.configure(mediaFormat, this.owner.surface, null, 0);
                    this.owner.codec.start();

                    // all is set for MediaCodec, create an output thread to consume the decoded data for rendering
                    this.owner.outputThread = new Thread(this.owner.decodeRunnable);
                    this.owner.outputThread.setName("CodecOutput");
                    this.owner.outputThread.start();

                    ByteBuffer[] ibuffers = this.owner.codec.getInputBuffers();
                    int bufferCount = 0;

                    int index;

                    while (true) {
                        // A timeout of -1 blocks until a buffer frees up, so any negative index is
                        // unexpected.
                        index = this.owner.codec.dequeueInputBuffer(-1L);
                        if (index < 0) {
                            throw new AssertionError("Failed to dequeue input buffer index:" + index);
                        }

                        long readStart = System.nanoTime();
                        long size;
                        // after a reattach, feed the cached first and last buffers once
                        if (this.owner.ready) {
                            // Buffer 0 replays cache0 and buffer 1 replays cache1; after the
                            // second one, ready is cleared and reading from native code resumes.
                            SurfaceCallbackMediaCodec.VideoBufferInfo buffInfo = bufferCount == 0 ? cacheInfo0 : cacheInfo1;
                            ByteBuffer buff = bufferCount == 0 ? cache0 : cache1;
                            ((Buffer) buff).rewind();
                            ibuffers[index].put(buff);
                            size = buffInfo.size;
                            bufferInfo.size = buffInfo.size;
                            bufferInfo.offset = buffInfo.offset;
                            bufferInfo.pts = buffInfo.pts;
                            if (bufferCount == 1) {
                                this.owner.ready = false;
                            }

                            LOG.debug("SurfaceCallbackMediaCodec::InputRunnable::read cache data " + bufferCount);
                        } else {
                            // Fills the input buffer and bufferInfo, and returns a size of 0 or
                            // less when no data is left.
                            size = this.owner.nativeReadBuffer(this.owner.deviceId, ibuffers[index], bufferInfo);
                            // cache0 changes only when a session's first buffer comes from native
                            // code, so a session that replays the cache keeps the earlier copy.
                            if (bufferCount == 0) {
                                cache0 = ByteBuffer.allocateDirect(ibuffers[index].capacity());
                                // A duplicate, so the input buffer keeps its position for cache1.
                                cache0.put(ibuffers[index].duplicate());
                                ((Buffer) cache0).flip();
                                cacheInfo0.size = bufferInfo.size;
                                cacheInfo0.offset = bufferInfo.offset;
                                cacheInfo0.pts = bufferInfo.pts;
                            }
                        }

                        // The buffer just dequeued is not queued with data; it receives the
                        // end-of-stream flag after the loop.
                        if (size <= 0L) {
                            // no data left, end this decoding session
                            LOG.debug("SurfaceCallbackMediaCodec::InputRunnable::run buffer empty and quit");
                            break;
                        }

                        ++bufferCount;
                        // Only this buffer's read is timed: a read that returns after 60 seconds
                        // starts a reattach, while one that takes 57 seconds does not.
                        if ((double) (System.nanoTime() - readStart) / 1.0E9D >= 58.0D) {
                            // reading this buffer took 58 seconds or more, so reattach a new MediaCodec instance
                            LOG.verbose("SurfaceCallbackMediaCodec::InputRunnable::run index:" + index + " offset:" + bufferInfo.offset + " size:" + bufferInfo.size + " pts:" + bufferInfo.pts);
                            this.owner.reattaching = true;
                            // back up the last buffer read for later reattach
                            cache1 = ByteBuffer.allocateDirect(ibuffers[index].capacity());
                            ((Buffer) cache1).clear();
                            // This put advances the input buffer's position, which has no effect
                            // because the buffer is next queued empty.
                            cache1.put(ibuffers[index]);
                            ((Buffer) cache1).flip();
                            cacheInfo1.size = bufferInfo.size;
                            cacheInfo1.offset = bufferInfo.offset;
                            cacheInfo1.pts = bufferInfo.pts;
                            // The stalled buffer is not queued to this codec; the next session
                            // replays it as its second buffer.
                            this.owner.ready = true;
                            break;
                        }

                        // Flags 0 queue an ordinary data buffer.
                        this.owner.codec.queueInputBuffer(index, bufferInfo.offset, bufferInfo.size, bufferInfo.pts, 0);
                    }

                    // Both breaks leave index dequeued but not queued, so it carries the
                    // end-of-stream flag that lets the output thread finish.
                    this.owner.codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

                    LOG.verbose("SurfaceCallbackMediaCodec::InputRunnable::Waiting for OutputThread quit");
                    // Retries after an interrupt, so the codec is never stopped while the output
                    // thread may still be using it.
                    while (true) {
                        try {
                            this.owner.outputThread.join();
                        } catch (InterruptedException ie) {
                            LOG.warn("Failed to join output thread", ie);
                            continue;
                        }

                        if (this.owner.reattaching) {
                            this.owner.stopStream();
                        }

                        this.owner.codec.stop();
                        this.owner.codec.release();
                        // Cleared before the next session creates a new decoder, which skips the
                        // format read while reattaching is still set.
                        this.owner.codec = null;
                        LOG.verbose("SurfaceCallbackMediaCodec::InputRunnable::run-continue");
                        break;
                    }
                } catch (Exception exception) {
                    LOG.error("Failed to decode media stream", exception);
                    break;
                }
            }

            LOG.info("SurfaceCallbackMediaCodec::InputRunnable::run-");
        }
    }
