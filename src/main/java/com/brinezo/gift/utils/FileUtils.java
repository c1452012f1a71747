/*
 * Writes and reads UTF-8 text in the app's private files area and reads raw resources, all through
 * the shared Context in ContextHelper. saveText and readText form a pair. IO failures are reported
 * only by printing the stack trace.
 */
package com.brinezo.gift.utils;

import android.content.Context;
import android.content.res.Resources;
import android.media.Image;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class FileUtils
{
    public static void saveImage(Image image, String filePath) {
        if (image != null) {
            try {
                FileOutputStream fos = new FileOutputStream(filePath);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveText(String text, String filePath){
        try {
            // A null text is saved as an empty file, so a later readText returns "" rather than
            // null.
            String content = text == null ? "" : text;
            // MODE_PRIVATE replaces any existing file of that name; filePath is a plain file name
            // inside the app's private files directory.
            FileOutputStream fos = ContextHelper.sharedContext.openFileOutput(filePath, Context.MODE_PRIVATE);
            fos.write(content.getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public static String readText(String filePath) {
        try {
            byte[] buffer = new byte[1024];
            int length;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            FileInputStream fis = ContextHelper.sharedContext.openFileInput(filePath);
            // The file is copied in 1024-byte chunks until read returns -1, and only then decoded.
            // Decoding once at the end keeps a multi-byte UTF-8 character from being split across
            // chunks.
            while ((length = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            byte[] found = bos.toByteArray();
            fis.close();
            bos.close();
            return new String(found, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when the file is missing or unreadable, which lets callers tell "no file"
        // from an empty one.
        return null;
    }


    /**
     * Appends a newline after every line, so "a\nb" comes back as "a\nb\n"; on failure it returns
     * the lines read so far, possibly "", never null.
     */
    public static String readResource(int resourceId) {
        Resources resources = ContextHelper.sharedContext.getResources();
        InputStream lStream = null;
        BufferedReader lBuf = null;
        StringBuffer lStringBuild = new StringBuffer();
        try{
            lStream = resources.openRawResource(resourceId);
            lBuf = new BufferedReader(new InputStreamReader(lStream, "UTF-8")) ;
            String lLine;
            while((lLine = lBuf.readLine()) != null) {
                lStringBuild.append(lLine).append("\n");
            }
        } catch (Resources.NotFoundException e) {
            Toast.makeText(ContextHelper.sharedContext, "文本文件不存在", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(ContextHelper.sharedContext, "文本编码出现异常", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(ContextHelper.sharedContext, "文件读取错误", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            try {
                if (lStream != null) {
                    lStream.close();
                }
                if (lBuf != null) {
                    lBuf.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lStringBuild.toString();
    }
}
