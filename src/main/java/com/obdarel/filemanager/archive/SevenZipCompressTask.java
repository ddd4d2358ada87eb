/*
 * Adapts commons-compress 7z classes to CompressTask's ArchiveWriter and ArchiveReader. On
 * compress the base calls write once per entry; on extract it calls next and then copyTo for each
 * entry. Each writer or reader copies through its own 8 KB buffer and stops early once the base's
 * cancelled flag is set.
 */
package com.obdarel.filemanager.archive;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 7z compressor and extractor (commons-compress SevenZFile/SevenZOutputFile). Made by
 * CompressTask.create(2). The loops are CompressTask's; this gives the 7z write and read steps.
 * commons-compress codes 7z only with org.tukaani:xz on the class path.
 */
public class SevenZipCompressTask extends CompressTask {

    @Override
    public boolean canCompress() {
        return true;
    }

    /** Each entry under its relative name (LZMA2, the 7z default). */
    @Override
    protected ArchiveWriter openWriter(File outFile) throws IOException {
        final SevenZOutputFile out = new SevenZOutputFile(outFile);
        final byte[] buffer = new byte[8192];
        return new ArchiveWriter() {
            @Override
            public void write(FileEntry entry) throws IOException {
                // createArchiveEntry takes the directory flag and modification time from the file;
                // the name is the relative path the base chose.
                out.putArchiveEntry(out.createArchiveEntry(entry.file, entry.name));
                // Directories get an entry with no data; only regular files are streamed.
                if (entry.file.isFile()) {
                    InputStream in = new FileInputStream(entry.file);
                    try {
                        int count;
                        // Cancelling stops the copy between buffer fills, and the entry is still
                        // closed with the bytes written so far.
                        while ((count = in.read(buffer)) != -1 && !cancelled) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        in.close();
                    }
                }
                out.closeArchiveEntry();
            }

            @Override
            public void close() throws IOException {
                out.close();
            }
        };
    }

    @Override
    public boolean extract(String archivePath, String outputDir) {
        return extractEntries(archivePath, outputDir);
    }

    @Override
    protected ArchiveReader openReader(String archivePath) throws IOException {
        final SevenZFile sevenZFile = new SevenZFile(new File(archivePath));
        final byte[] buffer = new byte[8192];
        return new ArchiveReader() {
            private SevenZArchiveEntry entry;

            @Override
            public int size() {
                // Counts by walking getEntries, which lists every entry from the archive header,
                // folders included.
                int total = 0;
                for (SevenZArchiveEntry ignored : sevenZFile.getEntries()) {
                    total++;
                }
                return total;
            }

            @Override
            public boolean next() throws IOException {
                // getNextEntry moves the read position to this entry's data, so copyTo must be
                // called before the next call to next to read it.
                entry = sevenZFile.getNextEntry();
                if (entry == null) {
                    return false;
                }
                name = entry.getName();
                directory = entry.isDirectory();
                return true;
            }

            @Override
            public void copyTo(OutputStream out) throws IOException {
                int count;
                // SevenZFile.read returns -1 at the end of the current entry, not of the whole
                // archive.
                while ((count = sevenZFile.read(buffer)) != -1 && !cancelled) {
                    out.write(buffer, 0, count);
                }
            }

            @Override
            public void close() throws IOException {
                sevenZFile.close();
            }
        };
    }
}
