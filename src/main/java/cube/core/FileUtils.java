/*
 * Reads and writes text files, copies files through memory-mapped channels, and packs or unpacks
 * zip archives. Both unzip methods pass every entry through isWithinDirectory, which compares
 * canonical paths and rejects an entry that would land outside the target folder before anything
 * is written for it. zipDirectory walks a folder recursively through addFileToZip, which adds one
 * entry per regular file. Most methods let IOException propagate to the caller; zipDirectory
 * instead logs and swallows every exception.
 */
package cube.core;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 文件读写、复制与 zip 压缩解压工具。
 */
public class FileUtils {
    /**
     * 1 MiB copy buffer, allocated afresh per entry in unzipToDirectory and per file in
     * addFileToZip.
     */
    private final static int BUFFER_SIZE = 1024 * 1024;


    public static String readFile(File file) throws IOException {
        // Line terminators are dropped, so a file holding "a\nb" reads back as "ab"; FileReader
        // decodes with the platform default charset.
        StringBuffer content = new StringBuffer();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String lineText = reader.readLine();
            while (lineText != null) {
                content.append(lineText);
                lineText = reader.readLine();
            }
        } finally {
            reader.close();
        }
        return content.toString();
    }

    /**
     * 解压zip文件
     *
     * @param destinationPath zip文件解压路径
     * @param zipfile         压缩文件路径
     * @throws ZipException
     * @throws IOException
     */
    public static void extractZip(File destinationPath, File zipfile)throws ZipException, IOException {
        ZipFile zipFile = new ZipFile(zipfile);
        try {
        for (Enumeration<?> entries = zipFile.entries(); entries
                .hasMoreElements();) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            File destinationFilePath = new File(destinationPath, entry.getName());
            // Rejects names such as ../x that resolve outside destinationPath; the archive is
            // closed and a ZipException thrown, though entries extracted earlier stay on disk.
            if (!isWithinDirectory(new File(destinationPath.getPath() + File.separator), destinationFilePath)) {
                zipFile.close();
                throw new ZipException("Zip entry is outside of the target directory: " + entry.getName());
            }
            // create directories if required.
            if (entry.isDirectory()) {
                if (!destinationFilePath.exists()) {
                    destinationFilePath.mkdirs();
                }
                continue;
            }
            destinationFilePath.getParentFile().mkdirs();
            InputStream is = zipFile.getInputStream(entry);
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destinationFilePath));
                try {
                    // Write the contents
                    StreamUtil.copy(is, bos);
                    bos.flush();
                } finally {
                    bos.close();
                }
            } finally {
                // Close streams.
                is.close();
            }
        }
        } finally {
            zipFile.close();
        }
    }

    /**
     * 解压zip到指定的路径
     *
     * @param zipFileString ZIP的名称
     * @param outPathString 要解压缩路径
     * @throws ZipException
     * @throws IOException
     */
    public static void unzipToDirectory(File zipFileString, String outPathString) throws ZipException, IOException  {
        File outFile = new File(outPathString);
        // The output folder is created up front so entry paths can be resolved against it.
        if (!outFile.exists()) {
            outFile.mkdirs();
        }

        ZipFile zipFile = new ZipFile(zipFileString);
        try {
        Enumeration<?> zipEnum = zipFile.entries();
        while (zipEnum.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) zipEnum.nextElement();
            InputStream inputStream = zipFile.getInputStream(zipEntry);

            String strEntry = outPathString + File.separator + zipEntry.getName();

            File entryFile = new File(strEntry);
            // Same containment check as extractZip; the entry stream and archive are closed before
            // the ZipException is thrown.
            if (!isWithinDirectory(new File(outPathString + File.separator), entryFile)) {
                inputStream.close();
                zipFile.close();
                throw new ZipException("Zip entry is outside of the target directory: " + zipEntry.getName());
            }
            if (zipEntry.isDirectory()) {
                inputStream.close();
                if (!entryFile.exists()) {
                    entryFile.mkdirs();
                }
            } else {
                // Missing parent folders and an empty file are created first; an existing file is
                // overwritten by the FileOutputStream below.
                if (!entryFile.exists()) {
                    // 排除目录只检查文件是否存在
                    // 排除路径不存在的情况,理论上不应该发生
                    File temp = entryFile.getParentFile();
                    if (!temp.exists()) {
                        temp.mkdirs();
                    }
                    entryFile.createNewFile();
                }
                OutputStream outputStream = new FileOutputStream(entryFile);
                try {
                    byte[] buffer = new byte[FileUtils.BUFFER_SIZE];
                    int length = 0;
                    while ((length = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, length);
                    }
                } finally {
                    // The nested finally closes the output even if closing the input throws.
                    try {
                        inputStream.close();
                    } finally {
                        outputStream.close();
                    }
                }
            }
        }
        } finally {
            zipFile.close();
        }
    }

    /**
     * 把字符串转化为文件
     *
     * @param content 内容
     * @param path    文件路径
     * @throws IOException
     */
    public static void writeTextFile(String content, File path) throws IOException {
        // FileWriter truncates any existing file and encodes the text with the platform default
        // charset.
        BufferedWriter writer = new BufferedWriter(new FileWriter(path));
        writer.write(content);
        writer.close();
    }

    /**
     * 用JAVA复制文件
     * @param srcPath
     * @param destPath
     * @throws IOException
     */
    public static void copyFileByPath(String srcPath, String destPath)  throws IOException {
        // Maps the whole source into memory. The target is first cut to the source size, so
        // mapping it READ_WRITE at that size leaves it exactly that long.
        FileInputStream fis = new FileInputStream(srcPath);
        try {
            RandomAccessFile fos = new RandomAccessFile(destPath, "rw");
            try {
                FileChannel in = fis.getChannel();
                FileChannel out = fos.getChannel();
                out.truncate(in.size());
                MappedByteBuffer inBuffer = in.map(FileChannel.MapMode.READ_ONLY, 0, in.size());
                MappedByteBuffer outBuffer = out.map(FileChannel.MapMode.READ_WRITE, 0, in.size());
                // put copies every remaining byte of the read-only mapping into the writable one,
                // so the whole file moves in one step.
                outBuffer.put(inBuffer);
                inBuffer.clear();
                outBuffer.clear();
            } finally {
                fos.close();
            }
        } finally {
            fis.close();
        }
    }

    /**
     * 压缩目录
     * @param src 被压缩目录
     * @param desPath 压缩后zip文件名称
     * @param save 是否保留源目录及其父目录
     */
    public static void zipDirectory(String src, String desPath, boolean save) {
        try {
            File sourceFile = new File(src);
            File desZipFile = new File(desPath);
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(desZipFile));
            try {
            // A source that is not a directory produces an empty archive.
            if (sourceFile.isDirectory()) {
                File[] sourceFiles = sourceFile.listFiles();
                for (File file : sourceFiles) {
                    // With save, entries are prefixed with the source folder's name, e.g. src
                    // /data/logs holding a.txt gives logs/a.txt; without it, just a.txt.
                    if (save) {
                        addFileToZip(out,file,sourceFile.getName()+ File.separator);
                    }
                    else {
                        addFileToZip(out,file,"");
                    }
                }
            }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Any failure, including a missing source or unwritable target, is only logged; the
            // caller gets no signal.
            Logger.error("fldy", "" + e.getMessage());
        }
    }

    private static void addFileToZip(ZipOutputStream out, File file,String parentFullPath) throws Exception{

        // Regular files become one entry each; directories recurse with their name added to the
        // prefix and get no entry of their own, so empty folders are left out.
        if (!file.isDirectory()) {
            byte[] buff = new byte[BUFFER_SIZE];
            InputStream is = new FileInputStream(file);
            try {
                ZipEntry ze = new ZipEntry(parentFullPath+file.getName());
                out.putNextEntry(ze);
                int readLen = 0;
                while ((readLen = is.read(buff)) != -1) {
                    out.write(buff, 0, readLen);
                }
            } finally {
                is.close();
            }
        }
        else {
            File[] files = file.listFiles();
            for (File f : files) {
                addFileToZip(out,f,parentFullPath+file.getName()+File.separator);
            }
        }
    }

    private static boolean isWithinDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Appending the separator keeps sibling folders with a shared prefix apart, e.g.
        // /out/dir2/x is not inside /out/dir.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The directory itself also counts as inside.
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    public static void copyFile(File sourceFile, File targetFile) throws IOException
    {
        // Delegates to the memory-mapped copy, which creates the target if needed and sets its
        // length to the source size.
        copyFileByPath(sourceFile.getPath(), targetFile.getPath());
    }
}
