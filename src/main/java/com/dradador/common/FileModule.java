/*
 * Resolves app directories on external storage, falling back to the app's internal files
 * directory, and reads, writes and measures files. Directory lookups go through createSDCardDir
 * (under a folder named by rootName) or createExternalDir (under Android/data/<package>). Both
 * need mounted storage and the write permission, and the public getters turn a null result into
 * context.getFilesDir(). Text saves all funnel into write, and readText reads internal files back
 * into a string. init must run before the directory, save and read methods, since it sets context
 * and rootName.
 */
package com.dradador.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.dradador.common.util.StringUtils;
import com.dradador.module.ContextModule;
import com.dradador.module.Global;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;

/**
 * File读写模块
 */
public class FileModule implements com.dradador.module.Module {

    /**
     * Top-level folder under external storage; init takes it from the Global property APP_NAME and
     * defaults to the package name.
     */
    private String rootName ;
    /**
     * Checked at run time by hasExternalStoragePermission before the directory getters touch
     * external storage.
     */
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    private Context context;

    public String getName() {
        return FileModule.class.getName();
    }

    @Override
    public void init() {
        context = ContextModule.getContext();
        rootName = Global.getProperty("APP_NAME",context.getPackageName());
    }

    @Override
    public void destroy() {

    }

    /**
     * Returns external/rootName, or external/rootName/dirPath when dirPath is non-empty, creating
     * it if needed. When storage is not mounted or permission is missing it returns the internal
     * files directory instead. A failed mkdirs returns null without that fallback.
     */
    private File createSDCardDir(String dirPath) {
        File externaDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasExternalStoragePermission()) {

            if (StringUtils.isEmpty(dirPath)) {
                externaDir = new File(Environment.getExternalStorageDirectory(),rootName);
            } else {
                externaDir = new File(new File(Environment.getExternalStorageDirectory(),
                        rootName), dirPath);
            }

            // exists() is checked first so that an existing directory is returned, even though
            // mkdirs would report false for it.
            if (!externaDir.exists() && !externaDir.mkdirs()) {
                Log.e(getName(), "Unable to create external directory");
                return null;
            }
        }
        if (externaDir == null) {
            externaDir = context.getFilesDir();
        }
        if (externaDir == null) {
            Log.e(getName(), "Can't define system file directory! "
                    + "The app should be re-installed.");
        }
        return externaDir;
    }

    /**
     * Repeats the checks that createSDCardDir makes, then turns its null (a failed mkdirs) into
     * the internal files directory. Callers get null only when getFilesDir itself yields null.
     */
    public File getSDCardDir(String dirName){
        File fileDir = null;
        if (hasExternalSDCard() && hasExternalStoragePermission()) {
            fileDir = createSDCardDir(dirName);
        }

        if (fileDir == null) {
            fileDir = context.getFilesDir();
        }
        if (fileDir == null) {
            Log.e(getName(), "Can't define system directory! "
                    + "The app should be re-installed.");
        }
        return fileDir;
    }

    /**
     * Calls createSDCardDir directly, so a failed mkdirs leaves a null parent and the File
     * resolves from fileName alone. createNewFile leaves an existing file untouched and its false
     * return is ignored; only an IOException is logged.
     */
    public File getSDCardFile(String dirPath,String fileName){
        File file = new File(createSDCardDir(dirPath),fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(getName(), "Can't create " + fileName + " file ");
        }
        return file;
    }

    /**
     * Same fallback pattern as getSDCardDir but under Android/data. For example, dirName "bitmap"
     * with storage available gives <external>/Android/data/<package>/bitmap.
     */
    public File getExternalDir(String dirName){
        File fileDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasExternalStoragePermission()) {
            fileDir = createExternalDir(dirName);
        }

        if (fileDir == null) {
            fileDir = context.getFilesDir();
        }
        if (fileDir == null) {
            Log.e(getName(), "Can't define system file directory! "
                    + "The app should be re-installed.");
        }
        return fileDir;
    }

    /**
     * Same creation rules as getSDCardFile, but the parent comes from getExternalDir, which
     * already falls back to internal storage.
     */
    public File getExternalFile(String dirPath,String fileName){
        File file = new File(getExternalDir(dirPath),fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(getName(), "Can't create " + fileName + " file ");
        }
        return file;
    }

    /**
     * checkCallingOrSelfPermission also grants when a calling process holds the permission during
     * an IPC call, not only when this app does.
     */
    private boolean hasExternalStoragePermission() {
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasExternalSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the path without checking storage state, which callers do first. The .nomedia marker
     * is written only when the directory is newly made, so a directory that already existed is
     * returned as it is. A failed mkdirs gives null.
     */
    private File createExternalDir(String dirPath) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"),
                "data");
        File externalDir;
        if (StringUtils.isEmpty(dirPath)) {
            externalDir = new File(dataDir, context.getPackageName());
        } else {
            externalDir = new File(new File(dataDir, context.getPackageName()), dirPath);
        }

        if (!externalDir.exists()) {
            if (!externalDir.mkdirs()) {
                Log.e(getName(), "Unable to create external directory");
                externalDir = null;
            } else {
                try {
                    new File(externalDir, ".nomedia").createNewFile();
                } catch (IOException e) {
                    Log.e(getName(), "Can't create \".nomedia\" file in application external cache directory");
                }
            }
        }
        return externalDir;
    }

    /**
     * 将str保存到自定义的私有存储空间下
     * 
     * @param fileName
     * @param fileContent
     * @return
     */
    public boolean saveTextPrivate(String fileName, String fileContent) {
        return saveText(fileName,fileContent, Context.MODE_PRIVATE);
    }

    /**
     * 在原有文件后继续追加字符串
     * 
     * @param fileName
     * @param fileContent
     * @return
     */
    public boolean saveTextAppend(String fileName, String fileContent) {
        return saveText(fileName,fileContent, Context.MODE_APPEND);
    }

    /**
     * 将数据持久化到SD卡中
     * 
     * @param fileName
     * @param fileContent
     * @return
     */
    public boolean saveToSdcard(String fileName, String fileContent) {
        // Appends to a file named fileName at the external storage root, with no mount or
        // permission check. Any exception, including a missing parent folder, yields false.
        boolean flag = false;
        try {
            FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory()
                    + File.separator + fileName, true);
            write(fileContent, fos);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 持久存储数据
     * 
     * @param fileName
     * @param fileContent
     * @param mode
     * @return
     */
    public boolean saveText(String fileName, String fileContent, int mode) {
        // mode goes straight to openFileOutput: MODE_PRIVATE replaces existing content and
        // MODE_APPEND adds to it. The file lives in the app's internal files directory, where
        // readText looks for it.
        boolean flag = false;
        try {
            // 获取输出流，不用自己去创建File
            FileOutputStream fos = context.openFileOutput(fileName, mode);
            write(fileContent, fos);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 将字符串写入到输出流中
     * 
     * @param fileContent
     * @param fos
     * @throws IOException
     */
    private void write(String fileContent, FileOutputStream fos) throws IOException {
        // OutputStreamWriter uses the platform default charset, matching bos.toString() in
        // readText; closing the writer also closes fos.
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
        bw.write(fileContent);

        bw.flush();
        bw.close();
    }

    /**
     * 读取txt文本数据
     * 
     * @param fileName
     * @return
     */
    public String readText(String fileName) {
        // An empty string comes back both for a missing file and for a read failure, so callers
        // cannot tell these apart from an empty file.
        String content = "";
        try {
            FileInputStream fis = context.openFileInput(fileName);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Every chunk is collected into bos before any decoding, so a multi-byte character
            // split across two 1024-byte reads is still decoded whole.
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = fis.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }

            fis.close();
            content = bos.toString();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * 获取目录文件大小
     * 
     * @param dirPath
     * @return
     */
    public String getDirSize(String dirPath) {
        // "--" marks a path that does not exist; an existing regular file gives "0.00B", because
        // its size is counted as 0.
        String result = "--";
        File downloadDir = new File(dirPath);
        if (downloadDir.exists()) {
            result = formetFileSize(getFolderFileSize(downloadDir));
        }
        return result;
    }

    /**
     * 获取目录文件大小
     * 
     * @param dir
     * @return
     */
    public String getDirSize(File dir) {
        String result = "--";
        if (dir.exists()) {
            result = formetFileSize(getFolderFileSize(dir));
        }
        return result;
    }

    /**
     * Deletes only the direct entries of the resolved directory; File.delete fails on a non-empty
     * subdirectory, which then stays. Because getSDCardDir falls back, this can empty the internal
     * files directory when external storage is unavailable.
     */
    public void deleteSDCardDir(String dirName){
        File dir = getSDCardDir(dirName);
        if (dir != null && dir.exists()) {
            for (File file : dir.listFiles()) {
                file.delete();
            }
        }
    }

    /**
     * 转换文件大小
     * 
     * @param fileS
     * @return
     */
    public String formetFileSize(long fileS) {
        // Thresholds are powers of 1024. Example: 1536 is below 1048576 (1024*1024), so it becomes
        // 1536/1024 = 1.5, printed "1.50K".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is handled on its own because the "#.00" pattern would print 0 as ".00", with no
        // leading digit.
        if (fileS == 0) {
            fileSizeString = "0.00B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "G";
        }
        return fileSizeString;
    }

    /**
     * 递归统计目录下所有文件的总大小
     * 
     * @param downloadFileDir
     * @return
     */
    private long getFolderFileSize(File downloadFileDir) {
        long size = 0;
        // listFiles() returns null for a regular file or an unreadable directory, which then
        // counts 0; sizes are summed recursively with no guard against symlink loops.
        File[] flist = downloadFileDir.listFiles();
        for (int i = 0; flist != null && i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFolderFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }
}
