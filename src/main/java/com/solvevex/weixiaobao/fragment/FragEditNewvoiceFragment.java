/*
 * Records a voice clip from the microphone to an AMR file on external storage, plays it back, and
 * hands its path to the editor activity. A three-value status (wait, doing, finish) decides what
 * the single main button does: it runs startRecord, stopRecord or playRecord. The status also sets
 * the button's label and colour and whether the redo and use buttons show. recorder, player,
 * soundFile and the countdown timer myCount are shared fields; each path creates some of them, and
 * playback, cleanup and view teardown release whatever is still live. The chronometer shows and
 * caps elapsed recording time, and during playback the countdown timer writes the remaining time
 * into it.
 */
package com.solvevex.weixiaobao.fragment;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.MyApplication;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.entity.EBEditorFile;
import com.solvevex.weixiaobao.utils.SPUtils;
import com.solvevex.weixiaobao.utils.ToolUtil;
import com.solvevex.weixiaobao.view.MyRichEditorActivity;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;

public class FragEditNewvoiceFragment extends Fragment{

	@Bind(R.id.tv_voice_time)
	Chronometer chronometer;
	@Bind(R.id.tv_voice_setting)
	TextView btnOpreate;
	@Bind(R.id.tv_reget_voice)
	TextView tvRegetVoice;
	@Bind(R.id.tv_use_voice)
	TextView tvUseVoice;
	@Bind(R.id.iv_back0)
	ImageView ivBack0;
	@Bind(R.id.gif_read_load)
	ImageView gifReadLoad;
	
	/**
	 * The three states; status only ever holds one of them.
	 */
	private final int CONST_STATUS_WAIT = 0;
	private final int CONST_STATUS_DOING = 1;
	private final int CONST_STATUS_FINISH = 2;

	private int status = CONST_STATUS_WAIT;

	private MediaRecorder recorder=null;
	// 语音文件
	private File soundFile;
	private long fileTitle;
	private MediaPlayer player;

	// 录音允许的最大长度，毫秒
	private long voicePlayLength=1000*60*30;

	private MyCountDownTimer myCount;

	//保存的地址
	String SAVE_CONTENT = "SAVE_CONTENT1";

	boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_edit_newvoice, null);
		ButterKnife.bind(this, view);
		isFirst = false;
		// The GIF is loaded once and stays hidden until recording or playback starts.
		Glide.with(this).load(R.drawable.gif_is_recoding).asGif().dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(gifReadLoad);
		gifReadLoad.setVisibility(View.GONE);
		chronometer
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					public void onChronometerTick(Chronometer meter) {
						// Elapsed time is measured from the base that startRecord resets, so after
						// 1,800,000 ms the recording stops by itself; stopRecord does nothing
						// outside the doing state.
						long time = SystemClock.elapsedRealtime() - meter.getBase();
						if (time >= voicePlayLength) {
							stopRecord();
						}
					}
				});
		return view;
	}

	//当页面隐藏时会执行
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}

	/**
	 * 可以在这里进行findViewById直接取出控件
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.bind(this, view);
	}

	@OnClick({R.id.iv_back0, R.id.tv_voice_setting, R.id.tv_reget_voice, R.id.tv_use_voice})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back0:
				// cleanStatus does not stop the recorder, so back is ignored while recording;
				// otherwise the file is deleted before switching.
				if(status != CONST_STATUS_DOING) {
					cleanStatus();
					((MyRichEditorActivity) getActivity()).switchContent(((MyRichEditorActivity)getActivity()).FRAG_VEDIO_INDEX);
				}
				break;
			case R.id.tv_voice_setting:
				//判断是否有写文件的权限
				if(status == CONST_STATUS_WAIT) {
					File sd = Environment.getExternalStorageDirectory();  //获取SD卡路径
					if(!sd.canWrite()) {  //判断SD卡是否可写
						ToolUtil.getReadFilePermission(getActivity());
					}else{
						startRecord();
					}
					MobclickAgent.onEvent(MyApplication.getMyContext(), "XJYY_kaishiluyin");
				}else if(status == CONST_STATUS_DOING) {
					stopRecord();
				}else if(status == CONST_STATUS_FINISH) {
					playRecord();
					MobclickAgent.onEvent(MyApplication.getMyContext(), "XJYY_chonglu");
				}
				break;
			case R.id.tv_reget_voice:
				restartRecord();
				break;
			case R.id.tv_use_voice:
				// soundFile is null when stopRecord's stop failed, and then this click does
				// nothing.
				if(soundFile != null) {
					if (status == CONST_STATUS_FINISH) {
						SPUtils.put(getActivity(), SAVE_CONTENT, soundFile.getAbsolutePath());
						((MyRichEditorActivity) getActivity()).switchContent(((MyRichEditorActivity)getActivity()).FRAG_NAME_VOICE_INDEX);
					} else {
						Toast.makeText(getActivity(), "录音尚未完成", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;

		}
	}

	/**
	 * Deletes the file and returns the button and status to wait; the recorder and player are left
	 * as they are.
	 */
	private void cleanStatus() {
		if(soundFile != null) {
			try {
				soundFile.delete();
				soundFile = null;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		tvUseVoice.setVisibility(View.GONE);
		tvRegetVoice.setVisibility(View.GONE);
		btnOpreate.setText("点击录音");
		btnOpreate.setBackgroundResource(R.drawable.edit_choose_red);
		status = CONST_STATUS_WAIT;
		resetMyCount();
	}

	private void startRecord() {
		try {
			//开始录音前判断是否有录音权限
			if(!ToolUtil.getRecordVoicePermission(getActivity())) {
				btnOpreate.setText("点击停止");
				btnOpreate.setBackgroundResource(R.drawable.edit_choose_blue);
				// Status becomes doing before the recorder exists; if prepare or start fails,
				// cleanStatus sets it back to wait.
				status = CONST_STATUS_DOING;
				//初始化操作
				if (recorder == null) {
					String sdCard;
					sdCard = Environment.getExternalStorageDirectory().getPath();
					File dir = new File(sdCard, "sounds");
					if (!dir.exists())
						dir.mkdirs();
					// The file is named after the current time in milliseconds, so each new
					// recorder writes a new file in the sounds folder.
					fileTitle = System.currentTimeMillis();
					soundFile = new File(dir, fileTitle + ".amr");
					if (!soundFile.exists()) {
						try {
							soundFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					recorder = new MediaRecorder();
					// 设置录音的声音来源
					recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					// 设置录制的声音的输出格式（必须在设置声音编码格式之前设置）
					recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
					// 设置声音编码的格式
					recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);
					recorder.setOutputFile(soundFile.getAbsolutePath());
					try {
						recorder.prepare();
						recorder.start();
					} catch (Exception e) {
						e.printStackTrace();
						recorder.release();
						recorder = null;
						cleanStatus();
						return;
					}
				}
				// Playback and its countdown stop first, so onTick does not overwrite the
				// chronometer while it counts up.
				stopPlayer();
				resetMyCount();
				if(chronometer.getVisibility() == View.GONE) {
					chronometer.setVisibility(View.VISIBLE);
					gifReadLoad.setVisibility(View.VISIBLE);
				}
				tvRegetVoice.setVisibility(View.GONE);
				tvUseVoice.setVisibility(View.GONE);
				// 开始设置录音时间
				chronometer.setBase(SystemClock.elapsedRealtime()); // 计时器清零
				chronometer.start();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRecord() {
		try {
			// The guard makes a second call harmless, for example a tick-triggered stop after a
			// click stop.
			if (status == CONST_STATUS_DOING) {
				btnOpreate.setText("点击试听");
				status = CONST_STATUS_FINISH;
				if (recorder != null) {
					// 再次点击按钮后停止录音
					recorder.setOnErrorListener(null);
					try {
						recorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
						// MediaRecorder.stop throws when no valid data was recorded; the unusable
						// file is dropped, so play then shows the failure toast.
						soundFile.delete();
						soundFile = null;
					} finally {
						recorder.release();
						recorder = null;
					}
				}

				chronometer.stop();
				chronometer.setVisibility(View.GONE);
				gifReadLoad.setVisibility(View.GONE);

				tvRegetVoice.setVisibility(View.VISIBLE);
				tvUseVoice.setVisibility(View.VISIBLE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the current file and starts over; startRecord builds a new recorder only when
	 * recorder is null.
	 */
	private void restartRecord() {
		if(soundFile != null) {
			try {
				soundFile.delete();
				soundFile = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		startRecord();
	}

	private void playRecord() {

		if (soundFile == null) {
			Toast.makeText(getActivity(), "播放失败", Toast.LENGTH_SHORT).show();
		} else {
			// Clearing the previous player and timer first keeps at most one of each.
			stopPlayer();
			resetMyCount();
			player = new MediaPlayer();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					chronometer.setVisibility(View.GONE);
					gifReadLoad.setVisibility(View.GONE);
					resetMyCount();
				}
			});
			try {
				String path = soundFile.getAbsolutePath();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(path);
				player.prepare();
				player.start();
				if(chronometer.getVisibility() == View.GONE) {
					chronometer.setVisibility(View.VISIBLE);
					gifReadLoad.setVisibility(View.VISIBLE);
				}
				// Counts down over the clip's duration in 1000 ms steps, writing the remaining
				// time into the chronometer, which is a TextView.
				myCount = new MyCountDownTimer(player.getDuration(), 1000, chronometer);
				myCount.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void stopPlayer() {
		if (player != null) {
			if(player.isPlaying()) {
				player.stop();
			}
			player.reset();
			player.release();
			player = null;
		}
	}


	private class MyCountDownTimer extends CountDownTimer {
		private long myMillisInFuture;
		private TextView showMillsTextView;

		public MyCountDownTimer(long millisInFuture, long countDownInterval, TextView showMillsTextView) {
			super(millisInFuture, countDownInterval);
			this.showMillsTextView = showMillsTextView;
			this.myMillisInFuture = millisInFuture;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			showMillsTextView.setText(formatDuration(millisUntilFinished));
		}

		@Override
		public void onFinish() {
			resetMyCount();
		}

		/**
		 * Uses the total length, not the remaining time, so the hour field stays for the whole
		 * countdown; 3,725,000 ms total gives hour 1, so it is shown.
		 */
		private boolean showHour() {
			long hour = myMillisInFuture / (60 * 60 * 1000);
			return hour > 0;
		}

		/**
		 * Two-digit fields: 3,725,000 ms gives seconds 3725%60=5, minutes 62%60=2, hours 1, so
		 * "01:02:05" when the hour field is shown, and 65,000 ms gives "01:05" when it is not.
		 */
		private String formatDuration(long mills) {
			long perMills = 1000;
			long perMinute = perMills * 60;
			long perHour = perMinute * 60;

			long seconds = (mills / perMills) % 60;
			long minutes = (mills / perMinute) % 60;
			long hours = mills / perHour;

			StringBuilder builder = new StringBuilder();
			if (showHour()) {
				builder.append(hours == 0 ? "00" : hours < 10 ? "0" + hours : String.valueOf(hours));
				builder.append(":");
			}
			builder.append(minutes == 0 ? "00" : minutes < 10 ? "0" + minutes : String.valueOf(minutes));
			builder.append(":");
			builder.append(seconds == 0 ? "00" : seconds < 10 ? "0" + seconds : String.valueOf(seconds));
			return builder.toString();
		}
	}

	/**
	 * myCount is cleared in finally, so later null checks treat the timer as gone even if cancel
	 * throws.
	 */
	private void resetMyCount() {
		if (myCount != null) {
			try {
				myCount.cancel();
			}catch (Exception e) {
				e.printStackTrace();
			}finally {
				myCount = null;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
		if (player != null) {
			if(player.isPlaying()) {
				player.stop();
			}
			player.reset();
			player.release();
			player = null;
		}
		if (recorder != null) {
			recorder.setOnErrorListener(null);
			try {
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
				soundFile.delete();
				soundFile = null;
			} finally {
				recorder.release();
				recorder = null;
			}
		}
		resetMyCount();
	}

	/**
	 * EventBus handler: any EBEditorFile event throws away the current recording and resets the
	 * button to wait.
	 */
	@Subscribe
	public void onEventMainThread(EBEditorFile editorFile) {
		cleanStatus();
	}
}
