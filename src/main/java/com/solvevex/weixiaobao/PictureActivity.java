/*
 * A picture shown alone on a dark screen: a fan's head, an image of a fan message, an article
 * cover. Extra "src" (in the intent's Bundle) is the picture's address; MP addresses
 * (getimgdata, getheadimg) are fetched with the current account's cookie by
 * WebchatComponent's image loader. A tap anywhere closes the screen.
 */
package com.solvevex.weixiaobao;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.solvevex.weixiaobao.activity.BaseActivity;
import com.solvevex.weixiaobao.component.WebchatComponent;

public class PictureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("查看图片");
        ImageView ivPicture = new ImageView(this);
        ivPicture.setId(R.id.iv_picture);
        ivPicture.setBackgroundColor(Color.BLACK);
        ivPicture.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(ivPicture);
        Bundle extras = getIntent().getExtras();
        String src = extras != null ? extras.getString("src") : null;
        if (TextUtils.isEmpty(src)) {
            ivPicture.setImageResource(R.mipmap.fail);
        } else {
            WebchatComponent.displayImage(this, ivPicture, src, R.mipmap.loading, R.mipmap.fail);
        }
        ivPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
