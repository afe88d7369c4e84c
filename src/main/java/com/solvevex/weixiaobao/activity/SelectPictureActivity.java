/*
 * Picks up to nine pictures from the phone's albums for the rich editor and the template screen.
 * The pictures are found through MediaStore (and, where no media provider answers, by walking the
 * usual picture folders of external storage) and grouped by folder; the grid shows one folder at a
 * time (the one with most pictures first; the folder label offers the others). The
 * "SELECT_IMAGE_COUNT" broadcast of SelectPictureAdapter updates the confirm label, and confirming
 * returns RESULT_OK with "images", the absolute paths chosen.
 */
package com.solvevex.weixiaobao.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.adapter.SelectPictureAdapter;
import com.solvevex.weixiaobao.utils.ToastUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectPictureActivity extends BaseActivity {

    private GridView gridView;
    private TextView mChooseDir;
    private TextView mImageCount;
    private SelectPictureAdapter mAdapter;
    /** Folder path -> names of its pictures, newest first. */
    private final Map<String, List<String>> folders = new LinkedHashMap<>();
    private String currentDir;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("选择图片");
        gridView = (GridView) findViewById(R.id.id_gridView);
        mChooseDir = (TextView) findViewById(R.id.id_choose_dir);
        mImageCount = (TextView) findViewById(R.id.id_total_count);

        mImageCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null && mAdapter.getSelectedImages().size() > 0) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra("images", new ArrayList<>(mAdapter.getSelectedImages()));
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    ToastUtils.showToast(SelectPictureActivity.this, "请选择要添加的图片~");
                }
            }
        });
        mChooseDir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolders();
            }
        });

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int count = intent.getIntExtra("count", 0);
                if (count > 0) {
                    mImageCount.setTextColor(ToolUtil.getResourceColor(SelectPictureActivity.this, R.color.gobal_color));
                    mImageCount.setText("（" + count + "）确定");
                } else {
                    mImageCount.setTextColor(ToolUtil.getResourceColor(SelectPictureActivity.this, R.color.color_button_not));
                    mImageCount.setText("确定");
                }
            }
        };
        registerReceiver(mBroadcastReceiver, new IntentFilter("SELECT_IMAGE_COUNT"));

        scanPictures();
        if (folders.isEmpty()) {
            mChooseDir.setText("暂无图片");
            ToastUtils.showToast(this, "手机中没有找到图片");
        } else {
            String biggest = null;
            for (String dir : folders.keySet()) {
                if (biggest == null || folders.get(dir).size() > folders.get(biggest).size()) {
                    biggest = dir;
                }
            }
            showFolder(biggest);
        }
    }

    /** Fills folders from the media provider, or from the picture folders when it gives nothing. */
    private void scanPictures() {
        List<File> files = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    files.add(new File(path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (files.isEmpty()) {
            String[] types = {Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS};
            for (String type : types) {
                walk(Environment.getExternalStoragePublicDirectory(type), files, 0);
            }
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
        }
        for (File file : files) {
            String dir = file.getParent();
            List<String> names = folders.get(dir);
            if (names == null) {
                names = new ArrayList<>();
                folders.put(dir, names);
            }
            names.add(file.getName());
        }
    }

    private void walk(File dir, List<File> out, int depth) {
        File[] children = dir != null ? dir.listFiles() : null;
        if (children == null || depth > 4) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                walk(child, out, depth + 1);
            } else if (isPicture(child.getName())) {
                out.add(child);
            }
        }
    }

    private static boolean isPicture(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif") || n.endsWith(".bmp");
    }

    /** Shows one folder's pictures; a new adapter starts a new selection. */
    private void showFolder(String dir) {
        currentDir = dir;
        List<String> names = new ArrayList<>(folders.get(dir));
        mChooseDir.setText(new File(dir).getName() + "（" + names.size() + "）");
        mImageCount.setTextColor(ToolUtil.getResourceColor(this, R.color.color_button_not));
        mImageCount.setText("确定");
        mAdapter = new SelectPictureAdapter(this, names, R.layout.grid_item, dir);
        gridView.setAdapter(mAdapter);
    }

    private void showFolders() {
        if (folders.size() < 2) {
            return;
        }
        View groupsView = getLayoutInflater().inflate(R.layout.dialog_image_groups, null);
        RadioGroup radioGroup = (RadioGroup) groupsView.findViewById(R.id.radioGroup);
        for (String dir : folders.keySet()) {
            RadioButton button = new RadioButton(this);
            button.setPadding(80, 0, 0, 0);
            button.setText(new File(dir).getName() + "（" + folders.get(dir).size() + "）");
            button.setTag(dir);
            button.setTextSize(18f);
            radioGroup.addView(button, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            if (dir.equals(currentDir)) {
                button.setChecked(true);
            }
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(groupsView).create();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dialog.dismiss();
                showFolder((String) group.findViewById(checkedId).getTag());
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
