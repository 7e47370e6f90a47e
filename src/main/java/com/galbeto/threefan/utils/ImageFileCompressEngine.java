/*
 * Compresses the images PictureSelector hands over with Luban and reports each result back keyed
 * by its source path. Files under Luban's ignore threshold of 100 KB are left out, and output
 * files get a name from DateUtils.getCreateFileName with the prefix CMP_ plus the source
 * extension. A failed compression reports null in place of a path, and with a null listener the
 * results are dropped.
 */
package com.galbeto.threefan.utils;

import android.content.Context;
import android.net.Uri;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;
import top.zibin.luban.OnRenameListener;

/**
 * 图片文件直接压缩 (单压或者批量)
 */
public class ImageFileCompressEngine implements CompressFileEngine {
    @Override
    public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
        Luban.with(context).load(source).ignoreBy(100)
                .setRenameListener(new OnRenameListener() {
                    @Override
                    public String rename(String filePath) {
                        // Takes the extension from the last dot, so "/x/a.png" gives ".png"; a
                        // path with no dot falls back to ".jpg".
                        int indexOf = filePath.lastIndexOf(".");
                        String postfix = indexOf != -1 ? filePath.substring(indexOf) : ".jpg";
                        return com.luck.picture.lib.utils.DateUtils.getCreateFileName("CMP_") + postfix;
                    }
                }).setCompressListener(new OnNewCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String source, File compressFile) {
                if (call != null) {
                    call.onCallback(source, compressFile.getAbsolutePath());
                }
            }
            @Override
            public void onError(String source, Throwable e) {
                if (call != null) {
                    call.onCallback(source, null);
                }
            }
        }).launch();
    }
}
