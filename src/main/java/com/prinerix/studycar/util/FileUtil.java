package com.prinerix.studycar.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 文件管理类
 */
public class FileUtil
{
    private static File cacheDir;
    private static String cacheDirName = "/Android/data/com.prinerix.studycar/";
    public static File imgCache;


    /**
     * The file fileName in the cache folder, which need not exist yet; null when the folder is
     * missing.
     */
    public static File openCacheFile(String fileName)
    {
        File file = null;

        File sdDir = new File(ComParameter.CACHE_FILE_PATH);
        if (!sdDir.exists())
        {
            file = null;
        }
        else
        {
            file = new File(sdDir, fileName);
        }
        return file;
    }

    /** 删除文件夹里面的文件
     * @param sPath 要清空的目录
     */
    public static void deleteDirectory(String sPath) {
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            // "/a/b" becomes "/a/b/".
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            ToastUtil.showToastInfo("对应文件不存在");
            return;
        }
        File[] files = dirFile.listFiles();
        // Only files are deleted. Subdirectories are emptied recursively but are themselves kept.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                files[i].delete();
            }
            //删除子目录
            else {
                deleteDirectory(files[i].getAbsolutePath());
            }
        }
    }
    public static String saveImageFile(String fileName,Bitmap bitmap) throws IOException
    {
        String strFileName=null;
        File sdDir = new File(ComParameter.CACHE_FILE_PATH);
        if (!sdDir.exists())
        {
            sdDir.mkdirs();
        }
        File saveFile = new File(sdDir, fileName);
        strFileName = saveFile.getPath();
        FileOutputStream fileOutputStream = new FileOutputStream(saveFile);
        // PNG is lossless, so compress ignores the quality argument of 0.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, fileOutputStream);

        fileOutputStream.flush();
        fileOutputStream.close();
        return strFileName;
    }

    public static void cleanImageCache()
    {
        // Breadth-first. A non-empty directory is queued again after its children, so it is
        // deleted on a later pass once empty; a missing one is passed over. imgCache must be set
        // before calling.
        Queue<File> queue = new LinkedList<File>();
        queue.offer(imgCache);
        while (!queue.isEmpty())
        {
            File file = queue.poll();
            //删除文件（空目录也作为文件被删除）
            if (file.isFile() || file.listFiles() == null || file.listFiles().length == 0)
            {
                file.delete();
            }
            else
            {
                for (File inFile : file.listFiles())
                {
                    queue.offer(inFile);
                }
                queue.offer(file);
            }
        }
    }

}
