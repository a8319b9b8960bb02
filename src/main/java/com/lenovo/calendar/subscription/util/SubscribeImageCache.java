/*
 * Manages a folder of subscription images on external storage. It builds cache file names from an
 * image kind, an id and the image URL, checks for and writes PNG files, decodes them back at a
 * fixed size, and prunes the folder once its total size passes a limit. Every path helper depends
 * on getCacheDir, which returns an empty string when the folder cannot be found or created;
 * callers then get null or do nothing. The display code calls buildImagePath both to look for a
 * cached file and to save a downloaded one, so both calls must pass the same arguments.
 */
package com.lenovo.calendar.subscription.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lenovo.calendar.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SubscribeImageCache  {



    /**
     * The name comes from the part of the URL after its last slash. Example: kind "channel", top
     * part, id 7, url ".../img/top.jpg" gives suffix ".jpg" and name "top.jpg", so the result is
     * dir + "7_top.jpg.jpg". For channel and content, the top-part and bottom-part flags produce
     * the same name. With no usable directory, or no dot after the last slash, the result is null.
     */
    public static String buildImagePath(String imgType,boolean isThumb,boolean isTopImagTopPart,boolean isTopImageBottomPart ,long id,String url) {
        String result = null;
        String dir = getCacheDir();
        if (!dir.isEmpty()) {
            Logger.debug("downloadImg","createImagPath dir " + dir);
            // Both helpers look only at the text after the last '/'; if it has no dot, both return
            // null and no path is built.
            String suffix = getUrlExtension(url);
            String miniFileName = getFileName(url);
            Logger.debug("downloadImg","createImagPath suffix " + suffix);
            if (suffix != null && miniFileName != null) {
                // falls back to the bare extension when no branch below matches
                result = suffix;
                // Kinds are matched by prefix, so a kind such as "channel_topimg" also takes the
                // channel branch.
                if (imgType.startsWith("channel")) {
                    if (isThumb) {
                        // channel缩略图
                        result = dir + "channel_" + id + suffix;
                    } else if (isTopImagTopPart) {
                        // channel_topimg_t
                        result = dir + id + "_" + miniFileName + suffix;
                    } else if (isTopImageBottomPart) {
                        // channel_topimg_b
                        result = dir + id + "_" + miniFileName + suffix;
                    }
                } else if (imgType.startsWith("content")) {
                    if (isThumb) {
                        result = dir + "content_" + id + suffix;
                    } else if (isTopImagTopPart) {
                        // content_topimg_t
                        result = dir + id + "_" + miniFileName + suffix;
                    } else if (isTopImageBottomPart) {
                        // content_topimg_b
                        result = dir + id + "_" + miniFileName + suffix;
                    }
                } else if (imgType.startsWith("type")) {
                    result = dir + "type_" + id + suffix;
                } else if (imgType.startsWith("noti")) {
                    result = dir + "noti_" + id + suffix;
                }else if (imgType.startsWith("topimg")) {
                    if (isTopImagTopPart) {
                        result = dir + "topimg_default_t" + suffix;
                    } else if (isTopImageBottomPart) {
                        result = dir + "topimg_default_b" + suffix;
                    }

                }

            }

        }
        return result;
    }
    private static String getFileName(String url) {
        // The +1 drops the slash itself; a last segment without a dot becomes null, which makes
        // buildImagePath return null.
        String fileName = url.substring(url.lastIndexOf("/")+1);
        if(!fileName.contains(".")){
            fileName = null;
        }
        return fileName;
    }
    private static String getUrlExtension(String url) {
        // url must contain a '/': otherwise lastIndexOf gives -1 and substring(-1) throws
        // StringIndexOutOfBoundsException.
        String fileName = url.substring(url.lastIndexOf("/"));
        if (fileName.contains(".")) {
            // indexOf takes the first dot, so "/a.b.png" yields ".b.png" rather than ".png".
            return fileName.substring(fileName.indexOf("."));
        }
        return null;
    }
    /**
     * Returns the folder path with a trailing slash and creates the folder on first use; returns
     * "" when mkdirs fails, and every caller treats "" as no cache.
     */
    private static String getCacheDir() {
        String sPath = "";
        String externalPath = Environment.getExternalStorageDirectory().getPath();
        if (externalPath != null) {
            File mCacheDir = new File(externalPath + "/LenovoCalendar/.subscribe/");
            if (!mCacheDir.exists())// 判断文件夹是否存在
            {
                if (mCacheDir.mkdirs())// 如果不存在则创建
                    sPath = externalPath + "/LenovoCalendar/.subscribe/";
            } else {
                sPath = externalPath + "/LenovoCalendar/.subscribe/";
            }
        }
        return sPath;
    }
    public static boolean fileExists(String bpartPath) {
        File file = new File(bpartPath);
        return file.exists();
    }

    /**
     * Writes the bitmap as PNG, which is lossless, so the quality value of 100 has no effect.
     * createNewFile's result is ignored, so an existing file is overwritten. false is returned
     * only when an IOException occurs.
     */
    public static boolean saveBitmap(Bitmap bt, String path) {
        Logger.debug("onReceiver xxx storeBitmapToSd begin " + path);
        File f = new File(path);
        FileOutputStream fOut = null;
        boolean result = true ;
        try {
            f.createNewFile();
            fOut = new FileOutputStream(f);
            bt.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("SubscribeNetworkImgManager", "calling method storeBitmapToSd ", e);
            result = false ;
        }finally {
            try {
                if (fOut != null)fOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Logger.debug("onReceiver xxx storeBitmapToSd end " + path + " result :" + result);
        return result;
    }
    /**
     * Two-pass decode: the first pass reads only the size, the second decodes a subsampled bitmap,
     * and the result is stretched to a square of side maxLenght. Any exception is caught, and null
     * is returned.
     */
    public static Bitmap decodeScaledBitmap(String imgPath,int maxLenght) {
        Bitmap bp = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapFactory.decodeFile(imgPath , opt);
            int imgWidth = opt.outWidth;
            int imgHeight = opt.outHeight;

            float scaleWidth = 0 ;
            float scaleHeight = 0 ;
            // Example: 1000x500 with max 300 gives ratios 3.33 and 1.67, so inSampleSize is 3; the
            // decoder rounds that down to 2, decoding 500x250, which is then stretched to 300x300.
            // Images within the limit keep scale 0, which decodes at full size.
            if(imgWidth > maxLenght || imgHeight > maxLenght){
                scaleWidth = (float)imgWidth/(float)maxLenght;
                scaleHeight = (float)imgHeight/(float)maxLenght;
            }
            opt.inJustDecodeBounds = false;
            float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;
            opt.inSampleSize = (int)scale;
            WeakReference<Bitmap> weak = new WeakReference<Bitmap>(BitmapFactory.decodeFile(imgPath, opt));
            // The output is always maxLenght by maxLenght, so the aspect ratio is not kept. If the
            // second decode returned null, this call throws, and the catch below returns null.
            bp = Bitmap.createScaledBitmap(weak.get(), maxLenght, maxLenght, true);
        } catch(Exception  exption){
            exption.printStackTrace();
            Logger.error("SubscribeNetworkImgManager", "calling method getBitmapFromLocal: path " + imgPath,exption);
        }
        return bp;
    }

    /**
     * Only the channel kind is searched, trying .png, .jpg and .JPEG in that order. If none of
     * them exists, the loop ends holding the .JPEG path, so a non-null result does not prove the
     * file exists. Other kinds return null.
     */
    public static String findCachedImagePath(String imgType, long id) {
        String result = null;
        String [] suffixs = {".png",".jpg",".JPEG"};
        String dir = getCacheDir();
        if(dir.isEmpty()){
            return null;
        }
        if (imgType.startsWith("channel")) {
            for(int i = 0 ; i< suffixs.length ; i++){
                result = dir + "channel_" + id + suffixs[i];
                if(fileExists(result)){
                    break;
                }
            }
        }
        return result;
    }

    public static void clearCacheIfOverLimit(final Context mContext,long cacheLimitSize) {
        String dir = getCacheDir();
        if (dir.isEmpty()) {
            return ;
        }
        File dirFile = new File(dir);
        if(!dirFile.exists()){
            return ;
        }

        // The limit is in bytes, because getFolderSize adds up File.length values.
        if(dirFile.isDirectory() && getFolderSize(dirFile) > cacheLimitSize){
            try{
                File[] deleteContentImgFiles = dirFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        // Content top images are deleted outright, with no rule to keep the newest
                        // one.
                        if(filename.startsWith("content_topimg_t_") || filename.startsWith("content_topimg_b_")){
                            return true;
                        }else{
                            return false;
                        }
                    }
                });
                if(deleteContentImgFiles!= null && deleteContentImgFiles.length > 0){


                    for(File mFile:deleteContentImgFiles){
                        if (mFile.exists())
                        {
                            mFile.delete();
                        }
                    }

                }


                File[] deleteChannelImgFiles =  dirFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if(filename.startsWith("channel_topimg_t") || filename.startsWith("channel_topimg_b")){
                            return true;
                        }else{
                            return false;
                        }
                    }
                });

                if(deleteChannelImgFiles!= null && deleteChannelImgFiles.length > 0){
                    for(File mFile:deleteChannelImgFiles){
                        String fName = mFile.getName();
                        // The prefix length suits both the _t and _b names because they are
                        // equally long. Example: "channel_topimg_t_12_abc.png" leaves
                        // "_12_abc.png"; the next '_' after index 0 is at 3, so cid is "_12_".
                        String id = fName.substring("channel_topimg_t".length());

                        int index = id.indexOf("_", 1);
                        String cid = index > 0 ? id.substring(0, index + 1) : id;
                        // This runs once per listed file, so each id group is visited again. Later
                        // visits find only the kept file and files already deleted, which report
                        // lastModified 0, so they remove nothing more.
                        deleteOlderDuplicates(deleteChannelImgFiles,"channel_topimg_t",cid);
                        deleteOlderDuplicates(deleteChannelImgFiles,"channel_topimg_b",cid);

                    }
                }
            }catch(Exception e){
                e.printStackTrace();
                Logger.debug("error during checkAndClearCache");
            }
        }
    }


    /**
     * Only direct children are counted; files inside a subfolder are not added.
     */
    private static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.length();
            }
        }
        return size;
    }

    /**
     * Among files named prefix + cid, only the one with the newest lastModified is kept. On a tie,
     * the earlier file in the array stays. Example: times 5, 9, 7: at i=1, 9 > 5, so the first
     * file is deleted and index 1 is kept; at i=2, 7 is not > 9, so the third file is deleted.
     */
    private static void deleteOlderDuplicates(File[] deleteChannelImgFiles, String filePrefix ,String cid){
        List<File> tmp = new ArrayList<>();
        for (File dFile : deleteChannelImgFiles) {
            String fname = dFile.getName();
            if(fname.startsWith(filePrefix + cid)){
                tmp.add(dFile);
            }
        }

        if(tmp.size()>1){
            int lastIndex = 0;
            long lastMoified = tmp.get(lastIndex).lastModified();
            for(int i = 1 ; i < tmp.size();i++){
                if(tmp.get(i).lastModified()>lastMoified){
                    lastMoified = tmp.get(i).lastModified();
                    tmp.get(lastIndex).delete();
                    lastIndex = i;
                }else{
                    tmp.get(i).delete();
                }
            }

        }
    }
}
