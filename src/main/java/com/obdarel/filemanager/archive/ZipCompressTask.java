package com.obdarel.filemanager.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zip compressor and extractor (java.util.zip). Made by CompressTask.create(1).
 */
public class ZipCompressTask extends CompressTask {

    @Override
    public boolean canCompress() {
        return true;
    }

    /**
     * Writes every prepared entry under its relative name; folders (the empty ones the base
     * collected) get a trailing slash. A cancel or a failed entry deletes the partial archive.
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
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(outFile));
            for (int i = 0; i < total && !cancelled; i++) {
                FileEntry entry = entries.get(i);
                if (listener != null) {
                    listener.onFileStart(entry.file, i + 1, total);
                }
                if (entry.file.isDirectory()) {
                    zos.putNextEntry(new ZipEntry(entry.name + "/"));
                } else {
                    ZipEntry zipEntry = new ZipEntry(entry.name);
                    zipEntry.setTime(entry.file.lastModified());
                    zos.putNextEntry(zipEntry);
                    InputStream in = new FileInputStream(entry.file);
                    try {
                        copy(in, zos);
                    } finally {
                        in.close();
                    }
                }
                zos.closeEntry();
                if (listener != null) {
                    listener.onFileDone(entry.file, i + 1, total);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ok = false;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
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
     * Extracts every entry below outputDir. An entry whose path resolves outside outputDir (such
     * as ../x) is skipped and fails the run; the others still extract.
     */
    @Override
    public boolean extract(String archivePath, String outputDir) {
        cancelled = false;
        boolean anyEntryFailed = false;
        File destDir = new File(outputDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(archivePath);
            int total = zipFile.size();
            int currentIndex = 1;
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements() && !cancelled) {
                ZipEntry entry = zipEntries.nextElement();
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
                        InputStream in = zipFile.getInputStream(entry);
                        OutputStream out = new FileOutputStream(destFile);
                        try {
                            copy(in, out);
                        } finally {
                            out.close();
                            in.close();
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
            if (zipFile != null) {
                try {
                    zipFile.close();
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

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1 && !cancelled) {
            out.write(buffer, 0, count);
        }
    }
}
