/*
 * Converts base64-encoded images into bitmaps and reports the results through a callback on a
 * newly started thread. Two of the three variants also write the images to disk first. In every
 * convertBase64ToImage variant, base64Arr and paths are parallel lists, and allUris holds every
 * requested image in order. Each allUris entry that matches a web URL takes the next base64/path
 * slot, and any other entry is used directly as a local file path. saveBitmap writes one bitmap in
 * a format chosen from the path suffix, and imageCompress shrinks a bitmap toward a target pixel
 * count.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Patterns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

/**
 * ImageTools是工具类, 主要负责做一些和Image相关的转换
 * 例如将base64转化为图片并保存等
 */
public class ImageTools {

    /**
     * 获取本地图片的path和对应的bitmap数据
     * @param base64Arr - 要进行base64转换的数组对象
     * @param paths - 要保存的图片的路径
     * @param getImagePathAndBitmapCallback - 回调函数
     */
    public static void convertBase64ToImage (final ArrayList<String> base64Arr,final ArrayList<String> paths,final ArrayList<String> allUris,final IGetImagePathAndBitmapCallback getImagePathAndBitmapCallback) {
        // The work runs on a new thread, so the method returns at once and both callback methods
        // run on that background thread, not the caller's.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run () {
                //将base64转化为图片并且进行保存
                try {
                    saveBitmap(base64Arr,paths);
                } catch (Exception e) {
                    if (getImagePathAndBitmapCallback != null) {
                        getImagePathAndBitmapCallback.onError(e.getMessage());
                    }
                    return;
                }
                HashMap<String,String> resultPaths =new HashMap<>();
                HashMap<String,Bitmap> resultBitmap = new HashMap<>();
                int index = 0;
                for (int i = 0;i < allUris.size();i++) {
                    String path;
                    Matcher matcher = Patterns.WEB_URL.matcher(allUris.get(i));
                    if (matcher.matches()) {
                        path = paths.get(index);
                        index ++;
                    } else {
                        path = allUris.get(i);
                    }
                    resultPaths.put(allUris.get(i),path);
                    // decodeFile reads back the file just written, or the local file, so the
                    // bitmap map holds null for any file that cannot be decoded.
                    resultBitmap.put(allUris.get(i),BitmapFactory.decodeFile(path));
                }

                if (getImagePathAndBitmapCallback != null) {
                    getImagePathAndBitmapCallback.onSuccess(resultPaths,resultBitmap);
                }

            }
        });
        thread.start();
    }

    /**
     * 获取本地图片的path, 不返回bitmap对应的数据
     * @param base64Arr - 要进行base64转换的数组对象
     * @param paths - 要保存的图片的路径
     * @param getImagePathCallback - 回调函数
     */
    public static void convertBase64ToImage (final ArrayList<String> base64Arr,final ArrayList<String> paths,final ArrayList<String> allUris,final IGetImagePathCallback getImagePathCallback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run () {
                //将base64转化为图片并且进行保存
                try {
                    saveBitmap(base64Arr,paths);
                } catch (Exception e) {
                    if (getImagePathCallback != null) {
                        getImagePathCallback.onError(e.getMessage());
                    }
                    return;
                }
                int index = 0;
                for (int i = 0;i < allUris.size();i++) {
                    Matcher matcher = Patterns.WEB_URL.matcher(allUris.get(i));
                    if (matcher.matches()) {
                        // The caller's allUris list is changed in place: each web URL is replaced
                        // by its saved path, and that same list object is passed to onSuccess.
                        allUris.set(i,paths.get(index));
                        index ++;
                    }
                }

                if (getImagePathCallback != null) {
                    getImagePathCallback.onSuccess(allUris);
                }
            }
        });
        thread.start();
    }

    /**
     * 获取本地图片的bitmap数据, 不返回每张图片在本地的path信息
     * @param base64Arr - 要进行base64转换的数组对象
     * @param paths - 要保存的图片的路径
     * @param getBitmapCallback - 回调函数
     */
    public static void convertBase64ToImage (final ArrayList<String> base64Arr,final ArrayList<String> paths,final ArrayList<String> allUris,final IGetBitmapCallback getBitmapCallback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run () {
                //将base64转化为bitmap
                Bitmap[] bitmapArr = new Bitmap[base64Arr.size()];
                HashMap<String,Bitmap>  bitmapInfoMap = new HashMap<>();
                for (int i = 0;i < base64Arr.size();i++) {
                    try {
                        byte[] bitmapArray = Base64.decode(base64Arr.get(i), Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                        bitmapArr[i] = bitmap;
                    } catch (Exception e) {
                        //返回为null
                        bitmapArr[i] = null;
                    }
                }

                int index = 0;
                for (int i = 0;i < allUris.size();i++) {
                    String uri = allUris.get(i);
                    Matcher matcher = Patterns.WEB_URL.matcher(uri);
                    if (matcher.matches()) {
                        // bitmapArr is indexed by the count of web URLs seen so far, so the n-th
                        // web URL in allUris gets the n-th decoded base64 image.
                        bitmapInfoMap.put(uri,bitmapArr[index]);
                        index ++;
                    } else {
                        try {
                            bitmapInfoMap.put(uri,BitmapFactory.decodeFile(uri));
                        } catch (Exception e) {
                            bitmapInfoMap.put(uri,null);
                        }

                    }
                }
                if (getBitmapCallback != null) {
                    getBitmapCallback.onSuccess(bitmapInfoMap);
                }
            }
        });
        thread.start();
    }

    /**
     * Decodes each base64 entry and writes it to the path at the same index, so paths must be at
     * least as long as base64Arr.
     */
    private static void saveBitmap (ArrayList<String> base64Arr,ArrayList<String> paths) throws IOException {
        for (int i = 0;i < base64Arr.size();i++) {
            byte[] bitmapArray = Base64.decode(base64Arr.get(i),Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray,0,bitmapArray.length);
            String path = paths.get(i);
            try {
                saveBitmap(bitmap,path);
            } catch (Exception e) {
                // On any failure, every path in the list that exists is deleted, including files
                // written earlier in this batch, so a failed batch leaves none of its files before
                // the exception is rethrown.
                for (String currentPath:paths) {
                    File file = new File(currentPath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                throw e;
            }

        }
    }

    public static void saveBitmap(Bitmap bitmap,String filePath) throws IOException {
        FileOutputStream out = null;
        File file =new File(filePath);
        try {
            out = new FileOutputStream(file);
            //进行png和jpg的格式的保存
            if (filePath.endsWith("jpg") || filePath.endsWith("jpeg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else if(filePath.endsWith("webp")) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.flush();
        } catch (Exception e) {
            // A partly written file is removed so no truncated image stays at the path, and then
            // the original exception goes to the caller.
            File file1 = new File(filePath);
            if (file1.exists()) {
                file1.delete();
            }
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failure while closing is only logged, so it never replaces an exception
                    // already thrown from the try block.
                    MSDKLog.e("", "saveBitmap with error: " + e.getMessage());
                }
            }
        }
    }

    /**
     *  得到压缩图片
     * @param bitmap bitmap对象
     * @param size 目标面积(像素数), 其平方根为边长
     * @return bitmap对象
     */
    public static Bitmap imageCompress(Bitmap bitmap, int size) {
        // The bitmap is rescaled only when one side exceeds sqrt(size). For a 400x400 bitmap and
        // size 10000, sqrt is 100 and scale is min(0.25, 0.25) = 0.25, giving 100x100. A bitmap
        // already within the bound is returned as the same object.
        double sqrt = Math.sqrt(size);
        if (bitmap.getWidth() > sqrt || bitmap.getHeight() > sqrt) {
            Matrix matrix = new Matrix();
            float scale = (float) Math.min(sqrt / bitmap.getWidth(), sqrt / bitmap.getHeight());
            matrix.postScale(scale, scale); //长和宽放大缩小的比例
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }



    public interface IGetImagePathAndBitmapCallback {
        void onSuccess (HashMap<String, String > imagePathInfoMap,HashMap<String,Bitmap> bitmapInfoMap);
        void onError (String message);
    }

    public interface IGetImagePathCallback {
        void onSuccess (ArrayList<String> imagePathArr);
        void onError (String message);
    }

    public interface IGetBitmapCallback {
        void onSuccess (HashMap<String,Bitmap> bitmapInfoMap);
        void onError (String message);
    }
}
