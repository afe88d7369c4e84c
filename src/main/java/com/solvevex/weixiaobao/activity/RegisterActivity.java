/*
 * Phone-number sign-up screen. Each of the four input fields pairs with a clear icon that empties
 * it, and text and focus changes toggle that icon. The get-code button sends an SMS code request
 * on a worker thread and, on success, starts a countdown that relabels the button each second and
 * blocks reuse until it ends. The submit button sends all four fields to WxbHttpComponent.signup
 * on another worker thread and closes the screen on success. Results and errors come back as
 * toasts posted to the main looper, analytics calls bracket onResume and onPause, and onDestroy
 * stops the countdown.
 */
package com.solvevex.weixiaobao.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.solvevex.weixiaobao.R;
import com.solvevex.weixiaobao.component.WxbHttpComponent;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private EditText etMobile, etCode, etPassword, etRePassword;
	private ImageView bClearMobile, bClearCode, bClearPassword, bClearRePassword;
	private Button bSubmit;
	private Button bGetCode;
	private TextView tvAgreement;
	/**
	 * Seconds left in the resend countdown. The countdown runnable decrements it before showing it
	 * and sets it back to 60 once it reaches 0.
	 */
	private int iTimeoutSeconds = 60;
	/**
	 * Created on the main thread in initializeEvent, so runnables posted to it from a worker
	 * thread still run on the main thread; onDestroy clears it.
	 */
	private Handler handler;
	/**
	 * True while a send-code request is in flight. It is set on the main thread before the worker
	 * starts and cleared by a main-looper post in the worker's finally block.
	 */
	private boolean bCodeRequesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
        }
        // Zero elevation removes the action bar's shadow; it is applied only on API 21 and above.
        if (bar != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setElevation(0);
        }
		etMobile = (EditText) findViewById(R.id.mobile);
		etCode = (EditText) findViewById(R.id.code);
		etPassword = (EditText) findViewById(R.id.password);
		etRePassword = (EditText) findViewById(R.id.re_password);
		bClearMobile = (ImageView) findViewById(R.id.clear_mobile);
		bClearCode = (ImageView) findViewById(R.id.clear_code);
		bClearPassword = (ImageView) findViewById(R.id.clear_password);
		bClearRePassword = (ImageView) findViewById(R.id.clear_re_password);
		bSubmit = (Button) findViewById(R.id.register_submit);
		bGetCode = (Button) findViewById(R.id.get_code);
		tvAgreement = (TextView)findViewById(R.id.agreement);

        initializeEvent();
	}

	private void initializeEvent() {
		etMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checks the view's own focus rather than the hasFocus argument. Losing focus
				// always hides the icon, while gaining focus shows it only when the field already
				// has text.
				if (!etMobile.hasFocus()) {
					bClearMobile.setVisibility(View.GONE);
				} else {
					if (!etMobile.getText().toString().equals("")) {
						bClearMobile.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		etMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				// Runs on every edit, including setText from code, so the icon follows whether the
				// field is empty even when it is not focused.
				if (!etMobile.getText().toString().equals("")) {
					bClearMobile.setVisibility(View.VISIBLE);
				} else {
					bClearMobile.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// The code, password and repeat-password fields repeat the same focus and text pattern,
		// each with its own clear icon.
		etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!etCode.hasFocus()) {
					bClearCode.setVisibility(View.GONE);
				} else {
					if (!etCode.getText().toString().equals("")) {
						bClearCode.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		etCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				if (!etCode.getText().toString().equals("")) {
					bClearCode.setVisibility(View.VISIBLE);
				} else {
					bClearCode.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!etPassword.hasFocus()) {
					bClearPassword.setVisibility(View.GONE);
				} else {
					if (!etPassword.getText().toString().equals("")) {
						bClearPassword.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		etPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				if (!etPassword.getText().toString().equals("")) {
					bClearPassword.setVisibility(View.VISIBLE);
				} else {
					bClearPassword.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		etRePassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!etRePassword.hasFocus()) {
					bClearRePassword.setVisibility(View.GONE);
				} else {
					if (!etRePassword.getText().toString().equals("")) {
						bClearRePassword.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		etRePassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				if (!etRePassword.getText().toString().equals("")) {
					bClearRePassword.setVisibility(View.VISIBLE);
				} else {
					bClearRePassword.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		bClearMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text also fires the watcher above, which hides the icon as well.
				etMobile.setText("");
				bClearMobile.setVisibility(View.GONE);
			}
		});

		bClearCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etCode.setText("");
				bClearCode.setVisibility(View.GONE);
			}
		});

		bClearPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etPassword.setText("");
				bClearPassword.setVisibility(View.GONE);
			}
		});

		bClearRePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etRePassword.setText("");
				bClearRePassword.setVisibility(View.GONE);
			}
		});

        //handler用于倒计时
        handler = new Handler();
        // One tick of the countdown. Starting from 60, the first tick shows 59 and reposts itself
        // every 1000 ms. The tick that reaches 0 restores the button's label and background and
        // resets the counter to 60, so the label counts 59 down to 1.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                iTimeoutSeconds--;
                if (iTimeoutSeconds > 0) {
                    bGetCode.setText(iTimeoutSeconds + "秒后重新获取");
                    bGetCode.setBackgroundColor(Color.parseColor("#999999"));
                    handler.postDelayed(this, 1000);
                } else {
                    bGetCode.setText("获取验证码");
                    bGetCode.setBackgroundResource(R.drawable.btn_green_bg_s);
                    iTimeoutSeconds = 60;
                }
            }
        };

		bGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if (etMobile.getText().toString().trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!bCodeRequesting && bGetCode.getText().toString().equals("获取验证码")) {
                    int check_permission = ContextCompat.checkSelfPermission(RegisterActivity.this, Manifest.permission.READ_PHONE_STATE);
                    // Without READ_PHONE_STATE this tap only requests it, with request code 10; no
                    // code is sent on this tap.
                    if (check_permission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(RegisterActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10);
                    } else {
                        //进行短信接口调用
                        bCodeRequesting = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String mobile = etMobile.getText().toString().trim();
                                    // Numbers that don't start with 1 are dropped with no message,
                                    // and the finally block still clears bCodeRequesting.
                                    if (mobile.startsWith("1")) {
                                        JSONObject responseObject = WxbHttpComponent.getInstance().sendCode(mobile);
                                        if (responseObject.getInt("errcode") == 0) {
                                            // Posting through handler runs the countdown on the
                                            // main thread even though this line executes on the
                                            // worker.
                                            handler.postDelayed(runnable, 0);
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(), "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else {
                                            // A failure response without a msg field shows
                                            // nothing.
                                            if (responseObject.has("msg")) {
                                                final String msg = responseObject.getString("msg");
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // When getMessage returns null a fixed failure text is used
                                    // instead, so the toast has something to show.
                                    final String message = e.getMessage() != null ? e.getMessage() : "发送失败";
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } finally {
                                    // Cleared on the main looper, where the flag is also set and
                                    // read, whichever path the request took.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            bCodeRequesting = false;
                                        }
                                    });
                                }

                            }
                        }).start();

                    }
                }
			}
		});

		bSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission runs no local checks: all four values are trimmed and sent as they
				// are, and the response's errcode decides the outcome.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String mobile = etMobile.getText().toString().trim();
							String smsCode = etCode.getText().toString().trim();
							String password = etPassword.getText().toString().trim();
							String re_password = etRePassword.getText().toString().trim();
							JSONObject responseObject = WxbHttpComponent.getInstance().signup(mobile,smsCode,password,re_password);

							// On errcode 0 the toast uses the application context, so it can still
							// show after finish closes this screen.
							if (responseObject.getInt("errcode") == 0) {
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_SHORT).show();

									}
								});
								finish();
                            } else {
                                if (responseObject.has("msg")) {
                                    final String msg = responseObject.getString("msg");
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
							}
						} catch (Exception e) {
							e.printStackTrace();
                            // A null exception message falls back to a fixed failure text.
                            final String message = e.getMessage() != null ? e.getMessage() : "注册失败";
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		});

        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getApplicationContext(),AgreementActivity.class);
                startActivity(it);
            }
        });
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause under the same page name, so the two calls
        // must stay paired.
        MobclickAgent.onPageStart("PhoneRegisterPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PhoneRegisterPage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removes pending countdown ticks so the runnable stops reposting itself once the screen
        // is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
