/*
 * Describes one byte range of a download task and tracks how far it has been downloaded and
 * written. It can be saved to a comma-joined string and restored from one. The write position is
 * used to compute the remaining length and the next HTTP range to request.
 */
package com.tencent.halley.download.segment;

import com.tencent.halley.downloader.base.http.HttpRange;
import com.tencent.halley.downloader.task.DownloadTask;

/**
 * 下载分块, 使用 HttpRange 的方式进行分块下载
 */
public class Segment {
    private static String separator = ",";
    private static String separator2 = ";";

    // 所属任务
    public DownloadTask task;

    // 起始位置
    public volatile long start;

    // 结尾位置
    public volatile long end;

    // 已经下载位置
    public volatile long downloaded;

    // 已经写入位置
    public volatile long position;

    /**
     * Cleared when a serialized string does not split into exactly five values; the numeric fields
     * then keep their defaults.
     */
    public boolean valid = true;

    public int sourceId = -1;
    public int sourceIndex = -1;

    public volatile boolean closed = false;

    public Segment(DownloadTask task, long start, long downloaded, long writePosition, long end) {
        this.task = task;
        this.start = start;
        this.end = end;
        this.downloaded = downloaded;
        // Keeps the write position from falling behind the downloaded position.
        this.position = Math.max(downloaded, writePosition);
    }

    public Segment(DownloadTask task, String serialStr) {
        this.task = task;
        String[] attrs = serialStr.split(separator);
        if (attrs == null || attrs.length != 5) {
            valid = false;
        } else {
            // A non-numeric value throws NumberFormatException here; it is not caught.
            this.sourceId = Integer.valueOf(attrs[0]);
            this.sourceIndex = Integer.valueOf(attrs[1]);

            this.start = Long.valueOf(attrs[2]);
            this.downloaded = Long.valueOf(attrs[3]);
            // The serialized form has no write position, so writing resumes at the downloaded
            // offset.
            this.position = this.downloaded;
            this.end = Long.valueOf(attrs[4]);
        }
    }

    // 未下载的总长
    public long remainingLength(long fileLength) {
        // An end of -1 means the range is open, so the file length is used, e.g. fileLength 1000
        // and position 400 give 600.
        long realEnd = end != -1 ? end : fileLength;
        return realEnd - position;
    }

    // 获取写入位置分片的 range
    public HttpRange rangeFor(int pieceSize, boolean noContentRange) {
        long realEnd = end;
        // 下载区间结尾处理
        if (pieceSize > 0) {
            if (end == -1) {
                realEnd = position + pieceSize;
            } else {
                // For example, position 100, end 1000 and pieceSize 256 give range 100–356. A
                // piece at least as large as the rest requests to end of file (-1), unless
                // noContentRange is set.
                if (pieceSize < end - position) {
                    realEnd = position + pieceSize;
                } else {
                    if (!noContentRange) {
                        realEnd = -1;
                    }
                }
            }
        }
        return new HttpRange(position, realEnd);
    }

    // 序列化 Segment
    public String serialize() {
        // Position is omitted; restoring uses downloaded instead.
        return sourceId + separator + sourceIndex + separator + start + separator + downloaded + separator + end;
    }

    @Override
    public String toString() {
        return "[" + sourceId + separator + sourceIndex + separator + start + separator + downloaded + separator + position
                + separator + end + "]";
    }
}
