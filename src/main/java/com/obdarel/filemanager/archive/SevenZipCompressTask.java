package com.obdarel.filemanager.archive;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 7z compressor and extractor (commons-compress SevenZFile/SevenZOutputFile). Made by
 * CompressTask.create(2). commons-compress codes 7z only with org.tukaani:xz on the class path.
 */
public class SevenZipCompressTask extends CompressTask {

    @Override
    public boolean canCompress() {
        return true;
    }

    /**
     * Writes every prepared entry under its relative name (LZMA2, the 7z default). A cancel or a
     * failed entry deletes the partial archive.
     */
    @Override
    public boolean compress() {
        if (!finished || outputPath == null) {
            return false;
        }
        cancelled = false;
        File outFile = new File(outputPath);
        boolean ok = true;
        int total = entries.size();
        SevenZOutputFile out = null;
        try {
            out = new SevenZOutputFile(outFile);
            byte[] buffer = new byte[8192];
            for (int i = 0; i < total && !cancelled; i++) {
                FileEntry entry = entries.get(i);
                if (listener != null) {
                    listener.onFileStart(entry.file, i + 1, total);
                }
                out.putArchiveEntry(out.createArchiveEntry(entry.file, entry.name));
                if (entry.file.isFile()) {
                    InputStream in = new FileInputStream(entry.file);
                    try {
                        int count;
                        while ((count = in.read(buffer)) != -1 && !cancelled) {
                            out.write(buffer, 0, count);
                        }
                    } finally {
                        in.close();
                    }
                }
                out.closeArchiveEntry();
                if (listener != null) {
                    listener.onFileDone(entry.file, i + 1, total);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ok = false;
                }
            }
        }
        if (cancelled || !ok) {
            cancelled = false;
            outFile.delete();
            return false;
        }
        return true;
    }

    /**
     * Extracts every entry below outputDir. An entry whose path resolves outside outputDir is
     * skipped and fails the run; the others still extract.
     */
    @Override
    public boolean extract(String archivePath, String outputDir) {
        cancelled = false;
        boolean anyEntryFailed = false;
        File destDir = new File(outputDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        SevenZFile sevenZFile = null;
        try {
            sevenZFile = new SevenZFile(new File(archivePath));
            int total = 0;
            for (SevenZArchiveEntry ignored : sevenZFile.getEntries()) {
                total++;
            }
            int currentIndex = 1;
            byte[] buffer = new byte[8192];
            SevenZArchiveEntry entry;
            while (!cancelled && (entry = sevenZFile.getNextEntry()) != null) {
                File destFile = new File(destDir, entry.getName());
                if (!isInside(destDir, destFile)) {
                    anyEntryFailed = true;
                    continue;
                }
                if (listener != null) {
                    listener.onFileStart(destFile, currentIndex, total);
                }
                try {
                    if (entry.isDirectory()) {
                        destFile.mkdirs();
                    } else {
                        destFile.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(destFile);
                        try {
                            int count;
                            while ((count = sevenZFile.read(buffer)) != -1 && !cancelled) {
                                out.write(buffer, 0, count);
                            }
                        } finally {
                            out.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    anyEntryFailed = true;
                }
                if (listener != null) {
                    listener.onFileDone(destFile, currentIndex++, total);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            anyEntryFailed = true;
        } finally {
            if (sevenZFile != null) {
                try {
                    sevenZFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (cancelled) {
            cancelled = false;
            return false;
        }
        return !anyEntryFailed;
    }
}
