/*
 * Static helpers that check whether external storage is mounted and that test, delete, read and
 * write files by path. The read and write helpers catch IO failures and report them as null or
 * false.
 */
package com.fendaria.zmfile;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件读写
 */
public class ZMFile {

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean fileExist(String path) {
        return new File(path).isFile();
    }

    public static boolean delFile(String path) {
        return new File(path).delete();
    }

    /**
     * @return the whole file, or null when it cannot be read
     */
    public static byte[] readAll(String path) {
        File file = new File(path);
        // The array is sized from the current length; a missing file has length 0 and then throws
        // FileNotFoundException, so null is returned.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            // read may return fewer bytes than asked, so the loop continues until the array is
            // full or the end of the file is reached.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 写文件: len bytes of data from off, written at pos in the file; parent folders are made.
     */
    public static boolean write(String path, byte[] data, int off, int len, long pos) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Mode rw creates the file when needed and does not truncate it, so writing Z at position
        // 2 over abcd gives abZd.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.seek(pos);
            raf.write(data, off, len);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
