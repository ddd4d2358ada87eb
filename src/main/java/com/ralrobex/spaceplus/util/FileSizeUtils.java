/*
 * Computes sizes in bytes. A single file is measured through its stream's channel, and a directory
 * is measured by recursively adding up every file beneath it. Errors are swallowed and only logged
 * when debug output is enabled, so the caller gets 0, or the total reached so far, rather than an
 * exception.
 */
package com.ralrobex.spaceplus.util;

import com.ralrobex.spaceplus.base.utils.DebugConfig;
import com.ralsadex.framework.log.NLog;

import java.io.File;
import java.io.FileInputStream;

public class FileSizeUtils {

    /** 获取指定文件大小 返回结果是byte**/
    public static long getFileSize(File file) {
        long size = 0;
        // A missing file returns 0 without opening anything.
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // The channel's size is a long, so a file over 2 GB counts whole.
                size = fis.getChannel().size();
            } catch (Exception e) {
                if (DebugConfig.isDebugEnabled()) {
                    NLog.printStackTrace(e);
                }
            } finally {
                // Runs on success and failure alike; fis is still null if the constructor threw.
                IoUtils.closeQuietly(fis);
            }
        }
        return size;
    }

    /**
     * 获取目录大小
     */
    public static long getDirectorySize(File dir) {
        long size = 0;
        try {
            File[] fileList = dir.listFiles();
            // listFiles yields null for a non-directory or an I/O error, so such a path measures
            // 0.
            if (null == fileList) {
                return size;
            }
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getDirectorySize(fileList[i]);
                } else {
                    size = size + FileSizeUtils.getFileSize(fileList[i]);
                }
            }
        } catch (Exception e) {
            if (DebugConfig.isDebugEnabled()) {
                NLog.printStackTrace(e);
            }
        }
        return size;
    }

}
