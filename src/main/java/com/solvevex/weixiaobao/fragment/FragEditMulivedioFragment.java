/*
 * Shows the multimedia panel of the rich editor and routes each tile tap. Video switches the host
 * editor to another panel, and music opens a picker for a result. The two voice tiles first read
 * the editor's HTML and count voice markers, then open either the voice panel or the WeChat voice
 * picker. The fragment relies on its host being MyRichEditorActivity, whose flags decide which
 * tiles appear and whether voice may be inserted. Results of the pickers come back to that
 * activity, because the requests are started on it.
 */
package com.solvevex.weixiaobao.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.func.mass.WechatVoiceActivity;
import com.solvevex.weixiaobao.newfunc.AddQQMusicActivity;
import com.solvevex.weixiaobao.view.MyRichEditorActivity;

/**
 * <p>Title: FragEditMulivedioFragment</p>
 * <p>Description:多媒体</p>

 */
public class FragEditMulivedioFragment extends Fragment {
    @Bind(R.id.ll_vedio)
    LinearLayout llVedio;
    @Bind(R.id.ll_music)
    LinearLayout llMusic;
    @Bind(R.id.ll_voice)
    LinearLayout llVoice;
    @Bind(R.id.ll_weixin_voice)
    LinearLayout llWeixinVoice;
    @Bind(R.id.view0)
    View view0;

    private MyRichEditorActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_edit_mulivedio, null);
        ButterKnife.bind(this, view);
        // The cast throws ClassCastException if another activity hosts the fragment; the video and
        // both voice branches use this field.
        activity = (MyRichEditorActivity) getActivity();
        // In document editing both voice tiles are hidden and view0 is shown instead, so only
        // video and music stay reachable.
        if(activity.isDocEdit){
            llVoice.setVisibility(View.GONE);
            llWeixinVoice.setVisibility(View.GONE);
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
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.ll_vedio, R.id.ll_music, R.id.ll_weixin_voice,R.id.ll_voice})
    public void onClick(View view) {
        switch (view.getId()) {
            //视频
            case R.id.ll_vedio:
                activity.switchContent(activity.FRAG_VEDIO_INDEX1);
                break;
            //音乐
            case R.id.ll_music:
                // 友盟统计
                MobclickAgent.onEvent(MyApplication.getMyContext(), "Editor_Music");
                Intent musicIntent = new Intent(getActivity(), AddQQMusicActivity.class);
                // Started on the activity rather than the fragment, so the QQ_MUSIC_CODE result
                // arrives in the activity's onActivityResult.
                getActivity().startActivityForResult(musicIntent, MyRichEditorActivity.QQ_MUSIC_CODE);
                break;
            //语音
            case R.id.ll_voice:
                // Local material (isLocalEdit == 1) cannot hold WeChat voice, so the tap ends in a
                // toast and no HTML is read.
                if (activity.isLocalEdit == 1) {
                    Toast.makeText(getActivity(), "本地素材不支持插入微信语音，请前往微信素材中编辑插入", Toast.LENGTH_SHORT).show();
                }else{
                    // The HTML arrives through a callback, so the decision is made only after the
                    // editor hands back its content.
                    activity.execGetHtml(new MyRichEditorActivity.Callback() {
                        @Override
                        public void exec(String content) {
                            if (!content.contains(voiceTag)) {
                                activity.switchContent(activity.FRAG_NEW_VOICE_INDEX);
                            } else {
                                // String.split drops trailing empty strings. For example, HTML
                                // shaped "a T b T c T d" with marker T splits into four pieces and
                                // is refused, while "a T b T c" gives three pieces and opens the
                                // voice panel.
                                String[] pieces = content.split(voiceTag);
                                if (pieces.length > 3) {
                                    Toast.makeText(getActivity(), "每篇图文消息最多能添加三个语音", Toast.LENGTH_SHORT).show();
                                } else {
                                    activity.switchContent(activity.FRAG_NEW_VOICE_INDEX);
                                }
                            }
                        }
                    });
                }
                break;
            //从微信录音
            case R.id.ll_weixin_voice:
                // 友盟统计
                MobclickAgent.onEvent(getActivity(), "ZW_congSCKXZYY");
                if (activity.isLocalEdit == 1){
                    Toast.makeText(getActivity(), "本地素材不支持插入微信语音，请前往微信素材中编辑插入", Toast.LENGTH_SHORT).show();
                }else{
                    activity.execGetHtml(new MyRichEditorActivity.Callback() {
                        @Override
                        public void exec(String content) {
                            // Same marker count as the voice tile; under the limit the WeChat
                            // voice picker is started on the activity for a WEIXIN_VOICE_CODE
                            // result.
                            if (!content.contains(voiceTag)) {
                                Intent intent = new Intent(getActivity(), WechatVoiceActivity.class);
                                intent.putExtra("editor", "editor");
                                getActivity().startActivityForResult(intent, MyRichEditorActivity.WEIXIN_VOICE_CODE);
                            } else {
                                String[] pieces = content.split(voiceTag);
                                if (pieces.length > 3) {
                                    Toast.makeText(getActivity(), "每篇图文消息最多能添加三个语音", Toast.LENGTH_SHORT).show();
                                } else {
                                    Intent intent = new Intent(getActivity(), WechatVoiceActivity.class);
                                    intent.putExtra("editor", "editor");
                                    getActivity().startActivityForResult(intent, MyRichEditorActivity.WEIXIN_VOICE_CODE);
                                }
                            }
                        }
                    });
                }
                break;
        }
    }


    /**
     * Substring searched for in the editor HTML by both voice tiles; its number of occurrences
     * decides whether another voice may be added.
     */
    String voiceTag = "voice_encode_fileid";//语音标签特征

}
