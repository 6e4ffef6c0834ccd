/*
 * Opens an image knowledge item. play shows a toast when there is no image URL; otherwise it
 * starts OpenImageActivity with the URL, the knowledge id, the view URL and the source type as
 * extras.
 */
package com.dradador.module.play.excutor.excutorImpl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.play.image.OpenImageActivity;

/**
 * 播放图片格式文件
 */
public class ImagePlayExcutor extends AbsPlayExcutor {
    private String downloadURL;
    private String knowledgeID;
    private String viewUrl;
    private int sourceType;

    /**
     * All values are stored as given. Only downloadURL is checked, and only at play time, so a
     * null id or view URL passes through as a null extra.
     */
    public ImagePlayExcutor(Context context, String downloadURL, String knowledgeID, String viewUrl, int sourceType) {
        super(context);
        this.downloadURL = downloadURL;
        this.knowledgeID = knowledgeID;
        this.viewUrl = viewUrl;
        this.sourceType = sourceType;
    }

    @Override
    public void play() {
        openImage();
    }

    private void openImage() {
        // 没有图片地址时无可显示
        if (TextUtils.isEmpty(downloadURL)) {
            Toast.makeText(context, R.string.unsuportTypeToastContent, Toast.LENGTH_SHORT).show();
            return;
        }
        // 键名与OpenImageActivity读取的一致
        Intent it = new Intent(context, OpenImageActivity.class);
        it.putExtra("Url", downloadURL);
        it.putExtra("knowledgeID", knowledgeID);
        it.putExtra("viewUrl", viewUrl);
        it.putExtra("sourceType", sourceType);
        context.startActivity(it);
    }
}
