/*
 * Adapts java.util.zip to CompressTask's ArchiveWriter and ArchiveReader, which the base drives
 * one entry at a time. Writing streams each file into a single ZipOutputStream. Reading walks
 * ZipFile's entry enumeration, and copyTo opens that entry's own input stream.
 */
package com.obdarel.filemanager.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip compressor and extractor (java.util.zip). Made by CompressTask.create(1). The loops are
 * CompressTask's; this gives the zip write and read steps.
 */
public class ZipCompressTask extends CompressTask {

    @Override
    public boolean canCompress() {
        return true;
    }

    /** Each entry under its relative name; folders (the empty ones the base collected) get a trailing slash. */
    @Override
    protected ArchiveWriter openWriter(File outFile) throws IOException {
        final ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(outFile));
        return new ArchiveWriter() {
            @Override
            public void write(FileEntry entry) throws IOException {
                if (entry.file.isDirectory()) {
                    // The trailing slash is what makes ZipEntry.isDirectory return true when the
                    // archive is read back.
                    zos.putNextEntry(new ZipEntry(entry.name + "/"));
                } else {
                    ZipEntry zipEntry = new ZipEntry(entry.name);
                    // Keeps the file's modification time on file entries; folder entries get none
                    // set here.
                    zipEntry.setTime(entry.file.lastModified());
                    zos.putNextEntry(zipEntry);
                    copyAndClose(new FileInputStream(entry.file), zos);
                }
                zos.closeEntry();
            }

            @Override
            public void close() throws IOException {
                zos.close();
            }
        };
    }

    @Override
    public boolean extract(String archivePath, String outputDir) {
        return extractEntries(archivePath, outputDir);
    }

    @Override
    protected ArchiveReader openReader(String archivePath) throws IOException {
        final ZipFile zipFile = new ZipFile(archivePath);
        // The enumeration is taken once, so next walks each entry a single time in archive order.
        final Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
        return new ArchiveReader() {
            private ZipEntry entry;

            @Override
            public int size() {
                // ZipFile.size counts all entries, folders included.
                return zipFile.size();
            }

            @Override
            public boolean next() {
                // entry stays current for copyTo until next is called again, and is null after the
                // last one.
                entry = zipEntries.hasMoreElements() ? zipEntries.nextElement() : null;
                if (entry == null) {
                    return false;
                }
                name = entry.getName();
                directory = entry.isDirectory();
                return true;
            }

            @Override
            public void copyTo(OutputStream out) throws IOException {
                copyAndClose(zipFile.getInputStream(entry), out);
            }

            @Override
            public void close() throws IOException {
                zipFile.close();
            }
        };
    }
}
