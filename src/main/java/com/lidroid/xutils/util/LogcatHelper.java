/*
 * Copies this process's logcat output into a log file on a background thread. getInstance creates
 * one shared helper, which picks a log directory and records the process id. start launches a
 * LogcatReader that runs a logcat command and keeps only lines containing the pid and
 * "System.out". The reader stamps each kept line with the current time and appends it to the file.
 * stop clears the reader's running flag. The reader then leaves its loop, destroys the process and
 * closes both streams.
 */
package com.lidroid.xutils.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogcatHelper {

    private static LogcatHelper instance = null;
    /**
     * Static, so every instance shares it; each init call overwrites it.
     */
    private static String logDir;
    private int pid;
    private LogcatReader logcatThread = null;

    private LogcatHelper(Context context) {
        init(context);
        pid = android.os.Process.myPid();
    }

    /**
     * The first call fixes the directory and pid; later calls ignore their context argument.
     */
    public static LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    public void init(Context context) {
        // External storage is used only when it is mounted; otherwise the app's private files
        // directory is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator + "ExampleVendor";
        } else {
            logDir = context.getFilesDir().getAbsolutePath()
                    + File.separator + "miniGPS";
        }
        File file = new File(logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void start() {
        if (logcatThread == null) {
            logcatThread = new LogcatReader(String.valueOf(pid), logDir);
        }
        // start must not run twice without stop in between, because Thread.start on an already
        // started thread throws IllegalThreadStateException.
        logcatThread.start();
    }

    public void stop() {
        if (logcatThread != null) {
            // requestStop only clears a flag, so the thread ends after its next readLine returns.
            // Dropping the reference makes the next start build a fresh reader, and with it a
            // fresh output file.
            logcatThread.requestStop();
            logcatThread = null;
        }
    }

    private class LogcatReader extends Thread {

        private String pidFilter;

        public LogcatReader(String pidFilter, String logDir) {
            this.pidFilter = pidFilter;
            try {
                // The stream opens without append, so each new reader truncates the previous log.
                // If opening fails, output stays null and every line is dropped by the check in
                // run.
                output = new FileOutputStream(new File(logDir, "ExampleVendor.log"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            command = "logcat *:e *:i | grep \"(" + this.pidFilter + ")\"";
        }

        public void requestStop() {
            running = false;
        }

        private BufferedReader reader = null;
        private boolean running = true;
        String command = null;
        private Process process;
        private FileOutputStream output = null;

        @Override
        public void run() {
            try {

                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(
                        process.getInputStream()), 1024);
                String line = null;
                // The loop ends when the flag is cleared or the logcat stream ends. A blocked
                // readLine delays noticing a stop until a line arrives.
                while (running && (line = reader.readLine()) != null) {
                    if (!running) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    // The Date(int, int, int, int, int) constructor takes the year minus 1900 and
                    // a zero-based month, which Calendar.MONTH already is. No seconds are passed,
                    // so the formatted seconds are always 00.
                    year = year - 1900;
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int min = calendar.get(Calendar.MINUTE);
                    Date date = new Date(year, month, day, hour, min);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String patten = dateFormat.format(date);
                    // Both operands of the non-short-circuit & are evaluated. The pid check
                    // applies the filter in Java as well, whatever the command's own output holds.
                    if (output != null & line.contains(pidFilter)) {
                        if (line.contains("System.out")) {
                            output.write((patten + "  " + line + "\n").getBytes());
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The cleanup runs however the loop ended, whether by stop, end of stream or
                // IOException. It releases the child process first, then the reader and the file.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    output = null;
                }
            }
        }
    }
}
