package cube.core;

import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 将错误日志输出到文件。
 */
public final class Logger {

    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";

    private static String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "cube";

    private static final String errorFileName = "error.txt";

    private static String tag = "fldy";

    private Logger() {}

    /**
     * 是否允许记录异常
     */
    public static boolean errorFileEnabled = true;

    /**
     * 是否允许记录特定信息
     */
    public static boolean fileLogEnabled = false;

    /**
     * 是否允许输出 Log 信息
     */
    public static boolean logEnabled = true;

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param loader reference to the object
     * @param msg The message you would like logged.
     */
    public static int verbose(Object loader, String msg) {
        if(!logEnabled)
            return -1;
        return Log.v(loader.getClass().getSimpleName(), msg);
    }

    /**
     * Send a {@link Log#VERBOSE} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int verbose(String tag, String msg) {
        if(!logEnabled || null == msg)
            return -1;
        return Log.v(tag, msg);
    }

    /**
     * Send a {@link Log#VERBOSE} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int verbose(String tag, String msg, Throwable tr) {
        if(!logEnabled || null == msg)
            return -1;
        return Log.v(tag, msg, tr);
    }

    /**
     * 以 {@link Log#VERBOSE} 的方式记录日志。
     *
     * @param tag
     * @param msgs
     */
    public static int verbose(String tag, Object...msgs) {
        if(!logEnabled)
            return -1;
        return Log.v(tag, joinArgs(msgs));
    }

    /**
     * 将可变长的对象字符串拼接。
     * @param args
     * @return
     */
    private static String joinArgs(Object... args) {
        if(null == args || args.length <= 0)
            return "";

        StringBuilder sb = new StringBuilder();
        for(Object o : args) {
            if(null != o)
                sb.append(o.toString());
        }

        return sb.toString();
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param loader reference to the object
     * @param msg The message you would like logged.
     */
    public static int debug(Object loader, String msg) {
        if(!logEnabled)
            return -1;
        return Log.d(loader.getClass().getSimpleName(), msg);
    }

    /**
     * Send a {@link Log#DEBUG} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int debug(String tag, String msg) {
        if(!logEnabled || null == msg)
            return -1;
        return Log.d(tag, msg);
    }

    /**
     * Send a {@link Log#DEBUG} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int debug(String tag, String msg, Throwable tr) {
        if(!logEnabled || null == msg)
            return -1;
        return Log.d(tag, msg, tr);
    }

    /**
     * 日志信息以 {@link Log#DEBUG} 方式输出。
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msgs logged objects
     * @return output size of the message
     */
    public static int debug(String tag, Object...msgs) {
        if(!logEnabled)
            return -1;

        return Log.d(tag, joinArgs(msgs));
    }

    /**
     * Send a {@link Log#INFO} log message.
     *
     * @param loader reference to the object
     * @param msg The message you would like logged.
     */
    public static int info(Object loader, String msg) {
        if (fileLogEnabled) {
            if (null != loader && null != msg) {
                writeErrorLog(loader.getClass().getSimpleName(), msg);
            }
        }

        if(!logEnabled)
            return -1;
        return Log.i(loader.getClass().getSimpleName(), msg);
    }

    /**
     * Send a {@link Log#INFO} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int info(String tag, String msg) {
        if (fileLogEnabled) {
            if (null != tag && null != msg) {
                writeErrorLog(tag, msg);
            }
        }

        if(!logEnabled || null == msg)
            return -1;
        return Log.i(tag, msg);
    }

    /**
     * Send a {@link Log#INFO} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int info(String tag, String msg, Throwable tr) {
        if (fileLogEnabled) {
            if (null != tag && null != msg && null != tr) {
                writeErrorLog(tag, msg);
                logException(tr);
            }
        }

        if(!logEnabled || null == msg)
            return -1;
        return Log.i(tag, msg, tr);
    }

    /**
     * 日志信息以 {@link Log#INFO} 方式输出。
     *
     * @param tag   The tag for the log.
     * @param msgs Object array
     * @return output size of the message
     */
    public static int info(String tag, Object... msgs) {
        if (fileLogEnabled) {
            if (null != tag) {
                writeErrorLog(tag, joinArgs(msgs));
            }
        }

        if(!logEnabled)
            return -1;
        return Log.i(tag, joinArgs(msgs));
    }

    /**
     * 以 {@link Log#INFO} 信息输出日志，TAG 为 fldy。
     * @param msg
     * @return
     */
    public static int info(String msg) {
        if (fileLogEnabled) {
            if (null != msg) {
                writeErrorLog(tag, msg);
            }
        }

        if(!logEnabled || null == msg)
            return -1;
        return Log.i(tag, msg);
    }

    /**
     * Send a {@link Log#WARN} log message.
     *
     * @param loader reference to the object
     * @param msg The message you would like logged.
     */
    public static int warn(Object loader, String msg) {
        if (fileLogEnabled) {
            if (null != loader && null != msg) {
                writeErrorLog(loader.getClass().getSimpleName(), msg);
            }
        }

        if(!logEnabled)
            return -1;
        return Log.w(loader.getClass().getSimpleName(), msg);
    }

    /**
     * Send a {@link Log#WARN} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int warn(String tag, String msg) {
        if (fileLogEnabled) {
            if (null != tag && null != msg) {
                writeErrorLog(tag, msg);
            }
        }

        if(!logEnabled || null == msg)
            return -1;
        return Log.w(tag, msg);
    }

    /**
     * Send a {@link Log#WARN} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int warn(String tag, String msg, Throwable tr) {
        if (fileLogEnabled) {
            if (null != tag && null != msg && null != tr) {
                writeErrorLog(tag, msg);
                logException(tr);
            }
        }

        if(!logEnabled || null == msg)
            return -1;
        return Log.w(tag, msg, tr);
    }

    /**
     * 日志信息以 {@link Log#WARN} 方式输出。
     * @param tag
     * @param msgs
     * @return
     */
    public static int warn(String tag, Object...msgs) {
        if (fileLogEnabled) {
            if (null != tag) {
                writeErrorLog(tag, joinArgs(msgs));
            }
        }

        if(!logEnabled)
            return -1;
        return Log.w(tag, joinArgs(msgs));
    }

    /**
     * Send a {@link Log#ERROR} log message.
     *
     * @param loader reference to the object
     * @param msg The message you would like logged.
     */
    public static int error(Object loader, String msg) {
        if (errorFileEnabled || fileLogEnabled) {
            if (null != loader && null != msg) {
                writeErrorLog(loader.getClass().getSimpleName(), msg);
            }
        }

        if(!logEnabled)
            return -1;
        return Log.e(loader.getClass().getSimpleName(), msg);
    }

    /**
     * Send a {@link Log#ERROR} log message.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int error(String tag, String msg) {
        if (errorFileEnabled || fileLogEnabled) {
            if (null != tag && null != msg) {
                writeErrorLog(tag, msg);
            }
        }

        if(!logEnabled || null == msg)
            return -1;
        return Log.e(tag, msg);
    }

    /**
     * Send a {@link Log#ERROR} log message and log the exception.
     *
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int error(String tag, String msg, Throwable tr) {
        if (errorFileEnabled || fileLogEnabled) {
            if (null != tag && null != msg && null != tr) {
                writeErrorLog(tag, msg);
                logException(tr);
            }
        }

        if(!logEnabled || null == msg)
            return -1;
        return Log.e(tag, msg, tr);
    }

    /**
     * 日志信息以 {@link Log#ERROR} 方式输出。
     * @param tag
     * @param msgs
     * @return
     */
    public static int error(String tag, Object...msgs) {
        if (errorFileEnabled || fileLogEnabled) {
            if (null != tag) {
                writeErrorLog(tag, joinArgs(msgs));
            }
        }

        if(!logEnabled)
            return -1;
        return Log.e(tag, joinArgs(msgs));
    }

    /**
     * 以 {@link Log#ERROR} 信息输出日志，TAG 为 fldy。
     * @param msg
     * @return
     */
    public static int error(String msg) {
        if (errorFileEnabled || fileLogEnabled) {
            if (null != msg) {
                writeErrorLog(tag, msg);
            }
        }


        if(!logEnabled || null == msg)
            return -1;
        return Log.e(tag, msg);
    }

    /**
     * 初始化日志目录（使用当前资源路径）。
     */
    public static int i(String tag, String msg) {
        return info(tag, msg);
    }

    public static int e(String tag, String msg) {
        return error(tag, msg);
    }

    public static void initLogDir() {
        logDir = CubeSettings.getResourcePath() != null ? CubeSettings.getResourcePath() : logDir;
    }

    /**
     * 设置日志 TAG。
     * @param newTag
     */
    public static void setTag(String newTag) {
        tag = newTag;
    }

    /**
     * 写入错误日志。
     * @param tagInfo
     * @param content
     */
    public static void writeErrorLog(String tagInfo, String content) {
        // 获取异常日志文件
        String logDirPath = CubeSettings.isReady() ? CubeSettings.getResourcePath() : logDir;

        String errorLogFile = ensureLogFile(logDirPath, errorFileName);

        if(!TextUtils.isEmpty(errorLogFile)) {
            long millis = System.currentTimeMillis();
            CharSequence sTime = DateFormat.format(dateFormat, millis);
            String log = sTime + tagInfo + "========>>" + content + "\n" +
                    "=================================分割线=================================";

            writeToFile(errorLogFile, log, true);
        }
    }

    /**
     * 将特定日志内容写入文件。
     * @param fileName 文件路径或名称
     * @param msg 日志内容
     */
    public static void writeToFile(String fileName, String msg, boolean append) {
        BufferedWriter writer = null;

        try {
            writer = new BufferedWriter(new FileWriter(fileName, append));
            writer.write(msg);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            if(logEnabled && null != e.getMessage()) Log.i("fldy", e.getMessage());
        } finally {
            try {
                if(null != writer)
                    writer.close();
            } catch (IOException e) {
                if(logEnabled && null != e.getMessage()) Log.i("fldy", e.getMessage());
            }
        }
    }

    /**
     * 将异常添加到异常日志。
     * @param throwable
     */
    public static void logException(Throwable throwable) {
        String trace = stackTraceToString(throwable);

        writeErrorLog("", trace);
    }

    /**
     * 获取异常堆栈信息。
     * @param throwable
     * @return
     */
    private static String stackTraceToString(Throwable throwable) {
        StringWriter errors = new StringWriter();
        PrintWriter pw = new PrintWriter(errors);
        throwable.printStackTrace(pw);
        pw.close();
        return errors.toString();
    }

    /**
     * 确保日志文件存在并返回日志文件绝对路径。
     * @param logDir
     * @param fileName
     * @return
     */
    public static String ensureLogFile(String logDir, String fileName) {
        if(TextUtils.isEmpty(logDir)) {
            fileLogEnabled = false;
            return null;
        } else {
            File file = new File(logDir);
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e1) {
                    fileLogEnabled = false;
                    errorFileEnabled = false;
                    Logger.info("fldy", e1.getMessage());
                    return null;
                }
            }
            File errLog = new File(file, fileName);
            if (!errLog.exists()) {
                try {
                    errLog.createNewFile();
                } catch (IOException e) {
                    fileLogEnabled = false;
                    errorFileEnabled = false;
                    Logger.info("fldy", e.getMessage());
                    return null;
                }
            }
            return errLog.getAbsolutePath();
        }
    }
}
