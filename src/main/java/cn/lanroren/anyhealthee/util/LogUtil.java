/*
 * Writes diagnostic text lines to one log file on external storage through a single static method.
 */
package cn.lanroren.anyhealthee.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 该类主要记录日志文件工作
 **/
public class LogUtil {
    /**
     * Appends one line ending in \r\n to LANROREN/Log/Anyhealth.txt on external storage, creating
     * the folder and file first. An IOException is only printed.
     */
    public static void writeLog(String info) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "LANROREN" + File.separator + "Log" + File.separator + "Anyhealth.txt";
            // The path is split at its last separator into folder and name, so changing the path
            // above changes both.
            String dirPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
            String fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The true argument opens the file in append mode, so earlier lines are kept.
            FileOutputStream outStream = new FileOutputStream(file, true);
            try {
                // getBytes uses the platform default charset, and the finally block closes the
                // stream even if the write fails.
                byte[] buf = (info + "\r\n").getBytes();
                outStream.write(buf);
            } finally {
                outStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
