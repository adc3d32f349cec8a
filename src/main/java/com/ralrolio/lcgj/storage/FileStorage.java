/*
 * Stores app files under a root that is external storage when mounted and the app cache directory
 * otherwise, in fixed resources, tmp and image subdirectories. init must run first: it records the
 * Context the cache fallback needs and creates the three directories. saveImage writes bytes into
 * the image directory through writeFile, which prunes that directory when it grows large. readFile
 * and deleteFile work on any full path.
 */
package com.ralrolio.lcgj.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.ByteArrayBuffer;

public class FileStorage {
    /**
     * Set by init and read by getStorageRoot only when external storage is not mounted.
     */
    public static Context appContext;
    private static final String RES_PATH = "/lcgj/resources/";
    private static final String IMAGE_PATH = "/lcgj/image/";

    private static final String TMP_PATH = "/lcgj/tmp/";


    /**
     * The root is re-evaluated on every call, so paths built before and after a mount change can
     * point to different roots.
     */
    public static String getStorageRoot() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        File sdDir = null;
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();
            return sdDir.toString();
        } else {
            sdDir = appContext.getCacheDir();
            return sdDir.toString();
        }
    }

    public static void init(Context context) {
        appContext = context;
        createDir(RES_PATH);
        createDir(TMP_PATH);
        createDir(IMAGE_PATH);
    }


    private static void createDir(String path) {
        File file = new File(getStorageRoot() + path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static String saveImage(byte[] buffer, String name) throws IOException {
        String path = null;
        // A null name or buffer writes nothing and returns null instead of throwing.
        if (name != null && buffer != null) {
            path = writeFile(IMAGE_PATH, name, buffer).getAbsolutePath();
        }
        return path;
    }

    private static File writeFile(String path, String fileName, byte[] buffer)
            throws IOException {
        createDir(path);
        // The directory constants end with a separator, so fileName is appended directly and an
        // existing file of that name is overwritten below.
        File file = new File(getStorageRoot() + path + fileName);
        // keep the directory small: once it holds 100 entries, drop the first 10
        File[] tempList = new File(getStorageRoot() + path).listFiles();
        // E.g. with 100 entries, the first 10 in listFiles order, which is not guaranteed to be
        // sorted by name or age, are deleted. After the write the directory holds 91 entries, or
        // 90 if the new name was among the survivors. With 150 entries, still only 10 go.
        if (tempList != null && tempList.length >= 100) {
            for (int k = 0; k < 10; k++) {
                String temp = tempList[k].getName();
                deleteFile(getStorageRoot() + path + temp);
            }
        }

        FileOutputStream fos = new FileOutputStream(file);
        fos.write(buffer);
        fos.close();
        return file;
    }

    /**
     * Returns null for a missing path; otherwise it reads in 1024-byte chunks, e.g. a 2500-byte
     * file arrives as 1024, 1024 and 452 bytes appended to a growable buffer.
     */
    public static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        if (file.exists()) {
            InputStream in = new FileInputStream(file);

            ByteArrayBuffer outStream = new ByteArrayBuffer(1024);

            byte[] tmpBuffer = new byte[1024];
            int readLen = 0;
            while ((readLen = in.read(tmpBuffer)) != -1) {
                outStream.append(tmpBuffer, 0, readLen);
            }
            in.close();
            return outStream.toByteArray();
        }
        return null;
    }


    /**
     * Deletes files directly and directories depth-first, children before the directory itself; a
     * missing path does nothing, and delete results are not checked.
     */
    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                // listFiles returns null on an I/O error, so then only the directory itself is
                // attempted.
                if (files == null || files.length == 0) {
                    file.delete();
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i].getPath());
                }
                file.delete();
            }
        }
    }
}
