/*
 * Option panel inside the rich editor that starts picture-source screens. Its host must be a
 * MyRichEditorActivity, which supplies isDocEdit, the request codes and the imageFilePath field.
 * In doc-edit mode two rows are hidden and view0 is shown. Each tap first checks that external
 * storage is writable and asks for the read-file permission when it is not. Otherwise it starts
 * the chosen screen through the host activity, so the result comes back to the activity rather
 * than to this fragment.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.activity.SearchGifPictureActivity;
import com.solvevex.weixiaobao.activity.SelectPictureActivity;
import com.solvevex.weixiaobao.func.mass.WechatImageActivity;
import com.solvevex.weixiaobao.utils.FileUtils;
import com.solvevex.weixiaobao.utils.OnActivityChangeListener;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.MyRichEditorActivity;

import java.io.File;

public class FragEditChoosepicFragment extends Fragment {
	@Bind(R.id.ll_vedio)
	LinearLayout llVedio;
	@Bind(R.id.ll_music)
	LinearLayout llMusic;
	@Bind(R.id.ll_voice)
	LinearLayout llVoice;
	@Bind(R.id.ll_photo)
	LinearLayout llPhoto;
	@Bind(R.id.view0)
	View view0;

	/**
	 * Set only when the attached context implements OnActivityChangeListener; otherwise it stays
	 * null.
	 */
	public OnActivityChangeListener mListener;

    private MyRichEditorActivity activity;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			                 Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.frag_edit_choosepic, null);
		ButterKnife.bind(this,view);

        // This cast throws a ClassCastException if the fragment is attached to any other activity.
        activity = (MyRichEditorActivity) getActivity();
		// In doc-edit mode, the ll_vedio and ll_music rows are hidden and view0 is shown.
		if(activity.isDocEdit){
			llVedio.setVisibility(View.GONE);
			llMusic.setVisibility(View.GONE);
			view0.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the views bound by ButterKnife, so the fields must not be used after this
		// point.
		ButterKnife.unbind(this);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if(context instanceof OnActivityChangeListener) {
			mListener = (OnActivityChangeListener) context;
		}
	}

	@OnClick({R.id.ll_vedio, R.id.ll_music, R.id.ll_voice, R.id.ll_photo})
	public void onClick(View view) {
        File sd = Environment.getExternalStorageDirectory();
        // When storage is not writable, the permission request is the only effect of the tap, and
        // the user has to tap again afterwards.
        if (!sd.canWrite()) {
            ToolUtil.getReadFilePermission(getActivity());
        } else {
            switch (view.getId()) {
                case R.id.ll_vedio:
                    MobclickAgent.onEvent(getActivity(), "Editor_WXPic");
                    // startActivityForResult is called on the activity, so WEIXIN_PICTURE_CODE is
                    // delivered to the activity's onActivityResult.
                    this.getActivity().startActivityForResult(new Intent(getActivity(), WechatImageActivity.class), MyRichEditorActivity.WEIXIN_PICTURE_CODE);
                    break;
                case R.id.ll_music:
                    // The ll_music row opens the GIF search screen, and its result is keyed by
                    // GIF_PICTURE_CODE.
                    this.getActivity().startActivityForResult(new Intent(getActivity(), SearchGifPictureActivity.class), MyRichEditorActivity.GIF_PICTURE_CODE);
                    break;
                case R.id.ll_voice:
                    MobclickAgent.onEvent(getActivity(), "ZW_congXCXZ");
                    // The ll_voice row opens the album picker. A missing activity or a denied
                    // permission only shows a toast.
                    try {
                        Intent intent = new Intent(getActivity(), SelectPictureActivity.class);
                        this.getActivity().startActivityForResult(intent, MyRichEditorActivity.REQUEST_PHOTO_CODE);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
                    } catch (SecurityException e) {
                        Toast.makeText(getActivity(), "访问相册失败，请勿禁用权限", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.ll_photo:
                    //相机
				activity.imageFilePath = FileUtils.toCaptureAction(getActivity(), MyRichEditorActivity.REQUEST_CAPTURE_CODE);
                    break;
            }
        }
	}
}
