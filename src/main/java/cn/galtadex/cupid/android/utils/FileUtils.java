/*
 * Handles the app's file chores: picking a cache directory, creating, resetting and deleting
 * directories and files, writing text as UTF-8, reading a stream into a String, and turning byte
 * counts into readable sizes. Every method is static and keeps no state. Most failures are logged
 * through LogUtils and reported as false or an empty result. readStreamToString is the one method
 * that lets a SocketTimeoutException through.
 */
package cn.galtadex.cupid.android.utils;

import android.os.Environment;
import android.text.TextUtils;

import cn.galtadex.cupid.android.App;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;

/**
 * @description：文件操作
 */
public class FileUtils {

    /**
     * 获取缓存目录
     * @param externalCacheDir 是否刻意获取外部存储的缓存目录
     * @return 缓存目录
     */
    public static String getCachePath(boolean externalCacheDir){
        String path;
        // The external path is used only when the caller asks for it and
        // isExternalStorageAvailable passes. It is the storage root itself, not a cache folder
        // inside it.
        if (externalCacheDir && isExternalStorageAvailable()) {
            path = getExternalStoragePath();
        } else {
            path = App.getInstance().getCacheDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * 创建目录
     */
    public static File createDir(String directory, boolean... needReset){
        File file = new File(directory);
        // Only the first needReset value is read. When it is true and the path exists, the
        // directory and everything under it are deleted and then created again empty. The File is
        // returned whether or not mkdirs succeeded.
        if(!file.exists()){
            file.mkdirs();
        }else if(needReset != null && needReset.length > 0 && needReset[0]){
            deleteRecursive(file);
            file.mkdirs();
        }
        return file;
    }

    /**
     * 保存文件
     */
    public static boolean saveFile(File file, String contents, boolean append){
        BufferedWriter bufferedWriter = null;
        try{
            // append true appends to the file and false truncates it. The content is always
            // encoded as UTF-8.
            if(!file.exists()){
                file.createNewFile();
            }
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file, append), "UTF-8"));
            bufferedWriter.write(contents);
            bufferedWriter.flush();
            return true;
        }catch (FileNotFoundException e){
            LogUtils.logException("FileUtil-saveFile-FileNotFoundException-e>", e);
            return false;
        }catch (IOException e){
            LogUtils.logException("FileUtil-saveFile-IOException-e>", e);
            return false;
        }finally {
            // A failure while closing is only logged, and the true already returned from the try
            // block still stands.
            if(bufferedWriter != null){
                try {
                    bufferedWriter.close();
                }catch (IOException e){
                    LogUtils.logException("FileUtil-saveFile-IOException-e>", e);

                }
            }
        }

    }

    /**
     * 判断文件是否存在
     */
    public static boolean isFileExists(String filePath){
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 格式化单位
     * @param size 文件大小
     * @return 字符串形式的文件大小
     */
    public static String formatFileSize(long size){
        String resultStr = "";
        // Each step divides by 1024, and the first unit whose next step is below 1 is used: 500
        // gives "500Byte", 1536 gives "1.50KB", and 1048576 gives "1.00MB".
        double kiloByte = size/1024.0;
        if(kiloByte < 1){
            resultStr = size + "Byte";
            return resultStr;
        }

        double megabyte = kiloByte/1024;
        if(megabyte < 1){
            // The BigDecimal is built from Double.toString, so half-up rounding acts on the
            // printed digits; for example, 1.005 becomes 1.01.
            BigDecimal bigDecimal = new BigDecimal(Double.toString(kiloByte));
            resultStr = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP)
                    .toPlainString()+"KB";
            return resultStr;
        }

        double gigabyte = megabyte/1024;
        if(gigabyte < 1){
            BigDecimal bigDecimal = new BigDecimal(Double.toString(megabyte));
            resultStr = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP)
                    .toPlainString()+"MB";
            return resultStr;
        }

        double teraBytes = gigabyte/1024;
        if(teraBytes < 1){
            BigDecimal bigDecimal = new BigDecimal(Double.toString(gigabyte));
            resultStr = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP)
                    .toPlainString()+"GB";
            return resultStr;
        }else {
            BigDecimal bigDecimal = new BigDecimal(teraBytes);
            resultStr = bigDecimal.setScale(2,BigDecimal.ROUND_HALF_UP)
                    .toPlainString()+"TB";
            return resultStr;
        }
    }

    public static String readStreamToString(InputStream in) throws SocketTimeoutException {
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            // Reads 2048 bytes at a time until end of stream, then decodes all of the bytes at
            // once as UTF-8. A character split across two reads is therefore still decoded whole.
            // The input stream is not closed here.
            byte[] buffer = new byte[2048];
            int len = 0;
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            byte[] data = outputStream.toByteArray();
            String content = new String(data, "UTF-8");
            return content;
        } catch (SocketTimeoutException e) {
            // The timeout is rethrown as a new exception without the original cause. Other read
            // errors are logged and end in the empty string below.
            throw new SocketTimeoutException("SocketTimeoutException");
        } catch (IOException e) {
            LogUtils.logException("FileUtil-inputStreamTocontent-IOException-e>", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    LogUtils.logException("FileUtil-getInputStreamContent-IOException-e>", e);
                }
            }
        }
        return "";
    }

    /**
     * 删除文件
     * @param path 文件路径
     */
    public static boolean deleteFile(String path) {
        boolean isDeleteSuccess = false;
        // Returns false for a null or empty path, a missing file, or a failed delete.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                isDeleteSuccess = file.delete();
            }
        }
        return isDeleteSuccess;
    }

    /**
     * 递归删除文件夹以及里面的文件
     * @param file File对象
     */
    public static boolean deleteRecursive(File file) {
        boolean isDeleteSuccess = false;
        if (file != null) {
            // Children are deleted depth-first before their directory, because File.delete removes
            // only empty directories. The first child that cannot be deleted stops the walk and
            // returns false. A null file also gives false.
            if (file.isDirectory()) {
                String[] paths = file.list();
                if (paths != null) {
                    for (String path : paths) {
                        boolean success = deleteRecursive(new File(file, path));
                        if(!success){
                            return isDeleteSuccess;
                        }
                    }
                }
            }
            isDeleteSuccess = file.delete();
        }
        return isDeleteSuccess;
    }

    /**
     * 获取存储卡目录
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 判断路径是否存在，如果不存在则创建
     * @param path 路劲
     * @return true：存在或创建成功，false：创建失败（创建异常)
     */
    public static boolean ensureDir(String path){
        File file = new File(path);
        boolean isCreateSuccess = false;
        if (!file.exists()) {
            // An existing path counts as success without checking that it is a directory.
            isCreateSuccess = file.mkdirs();
        }else {
            isCreateSuccess = true;
        }
        return isCreateSuccess;
    }

    /**
     * 判断存储卡是否可以用
     */
    public static boolean isExternalStorageAvailable(){
        boolean externalStorageAvailable = false;
        // All three checks must pass: the root is readable and the state is exactly MEDIA_MOUNTED,
        // so MEDIA_MOUNTED_READ_ONLY fails.
        boolean readable = Environment.getExternalStorageDirectory().canRead(); // 读
        boolean onlyRead = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED_READ_ONLY); // 是否只读
        boolean mounted = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // SDCard是否可用并且可以按照读写权限连接到应用程序
        externalStorageAvailable = (readable && !onlyRead && mounted);
        return externalStorageAvailable;
    }

}
