/*
 * Reads a ZIP archive's directory structures and serves lookups of entry data offsets, sizes and
 * digests. The constructor first reads the end-of-central-directory record, then walks the central
 * directory into a name-keyed map. Last, it visits each entry's local file header, checks it, and
 * stores it under the same name. getFileDataPosition and getFileDataLength combine both maps to
 * locate an entry's raw bytes, and getFileMd5 hashes those bytes through the shared source. All
 * reads share one SeekableSource and its position, so each read seeks first.
 */
package com.tencent.yybsdk.apkpatch.zip;

import com.tencent.yybsdk.apkpatch.io.SeekableSource;
import com.tencent.yybsdk.apkpatch.util.HexUtil;
import com.tencent.yybsdk.apkpatch.util.ZipFileUtil;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ZipReader {
    /**
     * Keyed by the same UTF-8 name as centralEntries; getFileDataPosition needs a name present in
     * both maps.
     */
    HashMap<String, LocalFileHeader> localHeaders;
    /**
     * LinkedHashMap keeps central directory order, which readLocalHeaders and getEntries iterate
     * in; a repeated name replaces the earlier entry.
     */
    LinkedHashMap<String, CentralDirEntry> centralEntries;
    public SeekableSource source;
    EndOfCentralDir endRecord;
    String filePath;
    private DataInputStream dataInput;
    /**
     * Stage marker put into the constructor's exception message: 0 while the end record is read, 4
     * after seeking to the central directory, 5 while an entry is read, 6 while it is stored, and
     * 7 once the walk ends, including all of readLocalHeaders.
     */
    private int progressCode;

    public ZipReader(String path) throws IOException {
        this.localHeaders = new HashMap();
        this.centralEntries = new LinkedHashMap();
        this.endRecord = new EndOfCentralDir();
        this.filePath = null;
        this.progressCode = 0;

        try {
            this.filePath = path;
            this.source = new SeekableSource(path);
            // dataInput reads straight from source, so each seek on source sets where the next
            // dataInput read starts.
            this.dataInput = new DataInputStream(this.source);
            // The three reads must run in this order: the end record supplies centralDirOffset,
            // and the central entries supply every localHeaderOffset.
            this.readEndOfCentralDir(path);
            this.readCentralDirectory();
            this.readLocalHeaders();
        } catch (IOException cause) {
            // The caller gets no reader to close, so the source opened above is closed here.
            if (this.source != null) {
                this.source.close();
            }
            // Only IOException is wrapped, so the unchecked NegativeArraySizeException from
            // readLocalHeaders passes through as is. A failure inside an entry gives a message
            // starting "proCode=5," and keeps the original stack trace.
            IOException wrapped = new IOException("proCode=" + this.progressCode + "," + cause.getMessage());
            wrapped.setStackTrace(cause.getStackTrace());
            throw wrapped;
        }
    }

    private void readCentralDirectory() throws IOException {
        int centralDirOffset = this.endRecord.centralDirOffset;
        this.source.seek(centralDirOffset);
        this.progressCode = 4;

        boolean reachedEnd = false;
        // Stops when fewer than four bytes remain or at the end record signature; any other value
        // matches no case, and the loop reads the next four bytes.
        while (this.source.available() >= 4 && !reachedEnd) {
            // readInt is big-endian, so the bytes P K 1 2 in file order give 0x504B0102, the first
            // case constant.
            int signature = this.dataInput.readInt();
            switch(signature) {
                // central directory file header "PK\1\2"
                case 1347092738:
                    CentralDirEntry entry = new CentralDirEntry();
                    this.progressCode = 5;
                    entry.read(this.dataInput);
                    // The file name decoded as UTF-8 is the key that readLocalHeaders and every
                    // lookup method use.
                    String name = new String(entry.fileName, "UTF-8");
                    this.progressCode = 6;
                    this.centralEntries.put(name, entry);
                    break;
                // end of central directory record "PK\5\6"
                case 1347093766:
                    reachedEnd = true;
            }
        }

        this.progressCode = 7;
    }

    private void readEndOfCentralDir(String path) throws IOException {
        // The located offset is narrowed to int, like every other offset this class seeks to.
        int endOffset = (int) ZipFileUtil.findEndOfCentralDirOffset(path);
        this.source.seek(endOffset);
        this.endRecord.read(this.dataInput);
    }

    public CentralDirEntry getEntry(String name) {
        return this.centralEntries.get(name);
    }

    public void readLocalHeaders() throws IOException {
        Iterator<CentralDirEntry> iterator = this.centralEntries.values().iterator();

        while(iterator.hasNext()) {
            CentralDirEntry entry = iterator.next();
            int offset = entry.localHeaderOffset;
            this.source.seek(offset);
            // local file header signature "PK\3\4"
            if (this.dataInput.readInt() != 1347093252) {
                throw new IOException("cdfh offset is error!offset=" + offset);
            }

            LocalFileHeader header = new LocalFileHeader(this);
            // skip the fixed fields up to the file name length
            this.source.skip(22L);
            // DataInputStream reads big-endian but ZIP lengths are little-endian, so each short
            // goes through swapBytes.
            header.fileNameLength = ZipDataUtil.swapBytes(this.dataInput.readShort());
            header.extraFieldLength = ZipDataUtil.swapBytes(this.dataInput.readShort());
            // Negative lengths are rejected before they reach the array allocation below.
            if (header.fileNameLength < 0) {
                throw new NegativeArraySizeException("lfh.fileNameLen is negative!");
            }

            if (header.extraFieldLength < 0) {
                throw new NegativeArraySizeException("lfh.extraFieldLen is negative!");
            }

            header.fileName = new byte[header.fileNameLength];
            this.source.read(header.fileName);
            String localName = new String(header.fileName, "UTF-8");
            String centralName = new String(entry.fileName, "UTF-8");
            // A name mismatch means the central offset did not lead to this entry's own header, so
            // reading stops with an error.
            if (!localName.equals(centralName)) {
                throw new IOException("Not equal!,lfh name=" + localName + ",cdfh name=" + centralName);
            }

            this.localHeaders.put(localName, header);
        }

    }

    public int getFileDataPosition(String name) throws FileNotFoundException {
        CentralDirEntry entry = this.centralEntries.get(name);
        if (entry == null) {
            throw new FileNotFoundException("getFileDataPosition,file cdf not found");
        } else {
            LocalFileHeader header = this.localHeaders.get(name);
            if (header == null) {
                throw new FileNotFoundException("getFileDataPosition,file lfh not found");
            } else {
                // Data follows the local header directly: a header at offset 1000 with length 60
                // gives position 1060.
                int headerLength = header.getHeaderLength();
                int headerOffset = entry.localHeaderOffset;
                return headerLength + headerOffset;
            }
        }
    }

    /**
     * Returns the reader's own map, so changes made through it also change what getEntry and
     * getFileDataLength see.
     */
    public LinkedHashMap<String, CentralDirEntry> getEntries() {
        return this.centralEntries;
    }

    public int getFileDataLength(String name) throws FileNotFoundException {
        CentralDirEntry entry = this.getEntry(name);
        if (entry == null) {
            throw new FileNotFoundException("getFileDataLength,file not found");
        } else {
            // The compressed size is the count of raw bytes stored from getFileDataPosition
            // onward, the span getFileMd5 hashes.
            return entry.compressedSize;
        }
    }

    public void close() throws IOException {
        // Closing the DataInputStream also closes the SeekableSource it wraps.
        this.dataInput.close();
    }

    public String getFileMd5(String name) throws IOException {
        CentralDirEntry entry = this.getEntry(name);
        // Stored (method 0) entries are not hashed; the result is the decimal text of crc32 ORed
        // with uncompressedSize.
        if (entry.compressionMethod == 0) {
            return "" + ((long) entry.crc32 | entry.uncompressedSize);
        } else {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                throw new IOException("MD5 is not support");
            }

            int dataLength = this.getFileDataLength(name);
            int dataPosition = this.getFileDataPosition(name);
            byte[] buffer = new byte[8192];

            int chunk;
            // For dataLength 20000 the chunks are 8192, 8192 and 3616. Each read asks for 8192
            // bytes, but only chunk bytes of the buffer are hashed.
            for(int done = 0; done < dataLength; done += chunk) {
                chunk = dataLength - done;
                if (chunk > 8192) {
                    chunk = 8192;
                }

                // Seeking on every pass places each read at an absolute position, done bytes past
                // the data start.
                this.source.seek(done + dataPosition);
                this.source.read(buffer, 0, 8192);
                digest.update(buffer, 0, chunk);
            }

            return HexUtil.toHexString(digest.digest());
        }
    }
}
