/*
 * Extracts .rar archives with junrar into a target directory, one header at a time, and reports
 * each finished entry to the listener. Each entry name is mapped to local separators and checked
 * with isInsideDir; names that resolve outside the target are skipped and fail the run, while the
 * rest still extract. A failure on a single entry, including an out-of-memory error, is recorded
 * and the walk goes on; a failure opening or reading the archive ends it. canCompress is false, so
 * compress() never writes with this class.
 */
package com.obdarel.filemanager.archive;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * RAR extractor. Uses the junrar library (extract only).
 */
public class RarExtractor extends CompressTask {

    public static final String TAG = RarExtractor.class.getSimpleName();

    @Override
    public boolean canCompress() {
        return false;
    }

    @Override
    public boolean extract(String archivePath, String outputDir) {
        cancelled = false;
        // The extension check ignores case, so .RAR passes; anything else returns false before the
        // target directory is made.
        if (!archivePath.toLowerCase().endsWith(".rar")) {
            return false;
        }

        boolean anyEntryFailed = false;

        File destDir = new File(outputDir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        try (Archive archive = new Archive(new File(archivePath))) {
            if (archive != null) {
                FileHeader fh = archive.nextFileHeader();
                FileOutputStream fos;
                File destFile;
                File curFile;
                int currentIndex = 1;
                // totalCount counts every header, while currentIndex grows only for entries that
                // pass the inside check.
                int totalCount = archive.getFileHeaders().size();
                while (fh != null) {
                    String fileNameString;
                    // Prefers the Unicode name and falls back to the plain name when the Unicode
                    // one is empty.
                    if (fh.getFileNameW().isEmpty()) {
                        fileNameString = fh.getFileNameString();
                    } else {
                        fileNameString = fh.getFileNameW();
                    }

                    if (fh.isDirectory()) {
                        // RAR names use backslashes, so converting them turns nested names into
                        // real subdirectories; for example, docs\a.txt becomes docs/a.txt on
                        // Android.
                        fileNameString = fileNameString.replace("\\", File.separator);
                        curFile = new File(destDir + File.separator + fileNameString);
                        // A rejected entry must still advance to the next header before continue;
                        // otherwise the loop would keep reading the same header.
                        if (!isInsideDir(destDir, curFile)) {
                            anyEntryFailed = true;
                            fh = archive.nextFileHeader();
                            continue;
                        }
                        if (!curFile.exists()) {
                            curFile.mkdirs();
                        }
                        if (listener != null) {
                            listener.onFileDone(curFile, currentIndex++, totalCount);
                        }
                    } else {
                        // File names are also trimmed of surrounding whitespace; directory names
                        // are not.
                        fileNameString = fileNameString.trim()
                                .replace("\\", File.separator);

                        destFile = new File(destDir + File.separator + fileNameString);
                        if (!isInsideDir(destDir, destFile)) {
                            anyEntryFailed = true;
                            fh = archive.nextFileHeader();
                            continue;
                        }
                        File pfile = destFile.getParentFile();
                        if (!pfile.exists()) {
                            pfile.mkdirs();
                        }
                        try {
                            destFile.createNewFile();
                            fos = new FileOutputStream(destFile);
                            try {
                                archive.extractFile(fh, fos);
                            } finally {
                                fos.close();
                            }
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                            anyEntryFailed = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            anyEntryFailed = true;
                        }
                        if (listener != null) {
                            listener.onFileDone(destFile, currentIndex++, totalCount);
                        }
                    }
                    fh = archive.nextFileHeader();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            anyEntryFailed = true;
        }

        if (cancelled) {
            cancelled = false;
            return false;
        }

        return !anyEntryFailed;
    }

    /**
     * Compares canonical paths, which resolve ".." and links. With base /sdcard/out, the entry
     * ../x becomes /sdcard/x and is rejected. The trailing separator keeps /sdcard/outer from
     * matching /sdcard/out. If a path cannot be resolved, the result is false.
     */
    static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
