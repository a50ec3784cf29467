/*
 * Uploads one image file. doInBackground decodes the file at the constructor's path into a sampled
 * Bitmap, compresses it, turns it into bytes and posts them with the given file name and image
 * type. onPostExecute parses the JSON reply and sends code 17 when status is "1" and code 221 for
 * any other status. An empty or unparsable reply gives code 0.
 */
package com.talletia.weidian.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talletia.weidian.util.BitmapUtils;
import com.talletia.weidian.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class UploadImageTask extends PublicAsyncTask{
   String path;
   String fileName;
   int type;
   
   public UploadImageTask(Context cont , Handler handler, String path, String fileName, int type){
       mContext = cont;
       mHandler = handler;
       this.path = path;
       this.fileName = fileName;
       this.type = type;
   }
   
   @Override
   protected String doInBackground(String... paras) {
       try {
           String result = null;
               Bitmap bmp = BitmapUtils.decodeSampledBitmapFromFilePath(path);
               // If the file cannot be decoded, nothing is uploaded and null is returned, which
               // later yields code 0.
               if (null != bmp) {
            	   System.out.println("==========UploadImageTask");
                   Bitmap bmpCompress = BitmapUtils.compressImage(bmp);
                   byte[] tmpByte = BitmapUtils.bitmap2Bytes(bmpCompress);
                   Map<String, Object> map = new HashMap<String, Object>();
                   map.put("isThumbnail", "1");
                   map.put("imgtype", type);
                   // The decoded original is recycled once the compressed bytes have been
                   // produced.
                   if(!bmp.isRecycled()){
                       bmp.recycle();
                   }
                   result = HttpUtil.getHttpUpload("/common/VPFileUpload.ashx", map, fileName, tmpByte);
               }
           return result;
       } catch (Exception e) {
           e.printStackTrace();
           return null;
       }
   }
   
   @Override
   protected void onPostExecute(String result) {
       super.onPostExecute(result);
       System.out.println("==========" + result);
       if(TextUtils.isEmpty(result)){
           sendMessage(0, null, 0, 0);
       }else{
           try {
               JSONObject json = JSON.parseObject(result);
               // A missing status key makes getString return null and equals throw, so the catch
               // sends code 0, still carrying the raw result.
               if (json.getString("status").equals("1")) {
                   sendMessage(17, result, 0, 0);
               } else {
                   sendMessage(221, result, 0, 0);
               }
           } catch (Exception e) {
               e.printStackTrace();
               sendMessage(0, result, 0, 0);
           }
       }
   }

}
