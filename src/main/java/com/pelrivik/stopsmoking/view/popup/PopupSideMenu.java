/*
 * Runs the side menu. Its items open other popups for a result, toggle the health-info preference,
 * share the app or compose an inquiry, while a dimmed "blank" area fades in on resume and fades
 * out before the menu closes. The caller receives RESULT_OK with a SIDE_MENU_RESULT extra:
 * SIDE_MENU_REFRESH when is_refresh was set by the health toggle or by a return from the reward
 * ad, or SIDE_MENU_BACKGROUND when the background item is chosen. Otherwise the caller receives
 * RESULT_CANCELED. checkReward reads the stored ad-removal time and sets is_reward_ad_off, which
 * decides whether the remove-ads item opens PopupRewardAd or only shows a toast.
 */
package com.pelrivik.stopsmoking.view.popup;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.RecycleUtils;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.view.activity.BaseActivity;

import java.util.Date;

public class PopupSideMenu extends BaseActivity {
	public static final String TAG = "PopupSideMenu";
	/**
	 * Extra key under which the caller reads which action closed the menu: 0 for a background
	 * change, 1 for a refresh.
	 */
	public static final String SIDE_MENU_RESULT = "SideMenuResult";
	public static final int SIDE_MENU_BACKGROUND = 0;
	public static final int SIDE_MENU_REFRESH = 1;

	RelativeLayout layoutMainProfile, layoutRemoveAds;
	View blank;
	TextView textNickname, textChangeInfo, textBackground, textChangeNickname, textPrivateAgreement,
			textServiceAgreement, textFriend, textQnA, textRemind, textHealthInfo, textRemoveAds;

	/**
	 * Mirrors the HEALTH_INFO preference, which defaults to true. The click handler re-reads the
	 * preference rather than trusting this field.
	 */
	boolean is_health_info = false;
	/**
	 * Once set, exitSideMenu returns RESULT_OK with SIDE_MENU_REFRESH. The background item returns
	 * its own result without consulting this flag.
	 */
	boolean is_refresh = false;
	/**
	 * True while checkReward finds ad-removal hours remaining. It blocks opening PopupRewardAd
	 * again.
	 */
	boolean is_reward_ad_off = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_side_menu);

		initView();
		setBtnClickListener();

		// Called before the nickname and health text are set, so the remove-ads row is painted
		// from the stored time on every creation.
		checkReward();

		textNickname.setText(MApp.getMAppContext().getDataManager().getPrefString(Definition.NICKNAME, ""));
		is_health_info = MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.HEALTH_INFO, true);
		if (is_health_info)
			textHealthInfo.setText(getString(R.string.setting_change_health_on));
		else
			textHealthInfo.setText(getString(R.string.setting_change_health_off));
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.side_exit);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The blank area is faded back in only when it is INVISIBLE. It is made VISIBLE at
		// animation start so that the fade can be seen.
		if (blank.getVisibility() == View.INVISIBLE) {
			Animation anim_blank = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
			anim_blank.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					blank.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			blank.startAnimation(anim_blank);
		}
	}

	public void exitSideMenu() {
		// The refresh extra goes only with RESULT_OK. Without a change, RESULT_CANCELED is sent
		// with no Intent.
		if (is_refresh) {
			Intent i = new Intent();
			i.putExtra(SIDE_MENU_RESULT, SIDE_MENU_REFRESH);
			setResult(RESULT_OK, i);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private void initView() {
		layoutMainProfile = (RelativeLayout) findViewById(R.id.layoutMainProfile);
		blank = findViewById(R.id.layoutSpare);
		textNickname = (TextView) findViewById(R.id.textNickname);
		textChangeInfo = (TextView) findViewById(R.id.textChangeInfo);
		textBackground = (TextView) findViewById(R.id.textBackground);
		textChangeNickname = (TextView) findViewById(R.id.textChangeNickname);
		textPrivateAgreement = (TextView) findViewById(R.id.textPrivateAgreement);
		textServiceAgreement = (TextView) findViewById(R.id.textServiceAgreement);
		textQnA = (TextView) findViewById(R.id.textQnA);
		textFriend = (TextView) findViewById(R.id.textFriend);
		textRemind = (TextView) findViewById(R.id.textRemind);
		textHealthInfo = (TextView) findViewById(R.id.textHealthInfo);
		textRemoveAds = (TextView) findViewById(R.id.textRemoveAds);
		layoutRemoveAds = (RelativeLayout) findViewById(R.id.layoutRemoveAds);

		MApp.getMAppContext().setNormalFontToView(
				textRemoveAds, textNickname, textRemind, textChangeInfo, textBackground, textChangeNickname,
				textPrivateAgreement, textServiceAgreement, textQnA, textFriend, textHealthInfo
		);
	}

	private void setBtnClickListener() {
		// Tapping outside the menu fades the blank area out first. It is hidden and exitSideMenu
		// is called only in onAnimationEnd, so the fade finishes before the activity closes.
		blank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation anim_blank = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
				anim_blank.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						blank.setVisibility(View.INVISIBLE);
						exitSideMenu();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				blank.startAnimation(anim_blank);
			}
		});

		//광고 지우기 버튼
		layoutRemoveAds.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_reward_ad_off)
					Toast.makeText(PopupSideMenu.this, getString(R.string.ad_remove_off), Toast.LENGTH_SHORT).show();
				else
					moveToActivityForResult(PopupRewardAd.class, Definition.REQ_REWARD_ADS);
			}
		});

		//알림설정 버튼
		textRemind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without notification permission, PopupPermissionNoti is shown first. Its answer
				// arrives under REQ_NOTIFICATION_PERMISSION, and on a yes agreedNotiPermission
				// re-clicks this item.
				boolean hasPermission = checkNotiPermission();

				if (!hasPermission) {
					moveToActivityForResult(PopupSideMenu.this, PopupPermissionNoti.class, Definition.REQ_NOTIFICATION_PERMISSION);
				}
				else
				{
					moveToActivityForResult(PopupSettingAlarm.class, Definition.REQ_POPUP_SETTING_ALARM);
				}
			}
		});

		//건강정보 분석버튼
		textHealthInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any tap marks the menu for refresh, even if the setting is later toggled back.
				// For example, two taps restore the original value but still return
				// SIDE_MENU_REFRESH.
				is_refresh = true;
				is_health_info = MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.HEALTH_INFO, true);
				is_health_info = !is_health_info;

				if (is_health_info) {
					textHealthInfo.setText(getString(R.string.setting_change_health_on));
				} else {
					textHealthInfo.setText(getString(R.string.setting_change_health_off));
				}
				MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.HEALTH_INFO, is_health_info);
			}
		});

		//배경 변경
		textBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same fade-out as closing, but finishes directly with
				// SIDE_MENU_BACKGROUND instead of going through exitSideMenu. A pending refresh is
				// therefore reported as a background change.
				Animation anim_blank = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
				anim_blank.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						blank.setVisibility(View.INVISIBLE);
						Intent i = new Intent();
						i.putExtra(SIDE_MENU_RESULT, SIDE_MENU_BACKGROUND);
						setResult(RESULT_OK, i);
						PopupSideMenu.this.finish();
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				blank.startAnimation(anim_blank);
			}
		});

		//별명변경
		textChangeNickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToActivityForResult(PopupChangeNickname.class, Definition.REQ_CHANGE_NICKNAME_ACTIVITY);
			}
		});

		//정보변경
		textChangeInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0 has no case in onActivityResult, so whatever this popup returns
				// is ignored here.
				moveToActivityForResult(PopupChangeInfo.class, 0);
			}
		});

		//개인정보 보호정책
		textPrivateAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToNoticeActivity(getString(R.string.register_agreement_private),
						getString(R.string.agreement_private), getString(R.string.close), true, 0);
			}
		});

		//서비스 약관
		textServiceAgreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToNoticeActivity(getString(R.string.register_agreement_service),
						getString(R.string.agreement_service), getString(R.string.close), true, 0);
			}
		});


		//친구 추천
		textFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the text from getMessage through a system chooser as plain text.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getMessage());
				Intent chooser = Intent.createChooser(intent, getString(R.string.app_name) + " 추천하기");
				startActivity(chooser);
			}
		});

		//문의하기
		textQnA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
				String device_version = Build.VERSION.RELEASE;
				String device_model = Build.MODEL;
				// Prefixes the inquiry body with the nickname, the app version, the device model
				// and the OS release string, so that replies have that context.
				String message = "========================\n" +
						"[기본정보]\n" +
						"닉네임 : " + MApp.getMAppContext().getDataManager().getPrefString(Definition.NICKNAME, "") + "\n" +
						"앱버전 : " + UtilManager.getInstance().getAppVersionString(PopupSideMenu.this) + "\n" +
						"기기 모델명 : " + device_model + "\n" +
						"SDK 버전 : " + device_version + "\n" +
						"========================\n\n";
				intent.putExtra(Intent.EXTRA_SUBJECT, "[금연카운터] 문의하기");
				intent.putExtra(Intent.EXTRA_TEXT, message + "자세한 문의 내용을 적어주세요.\n");
				startActivity(Intent.createChooser(intent, "문의하기"));
			}
		});
	}

	/**
	 * Joins the nickname, the recommendation text and the URL with no separator. An empty nickname
	 * makes the message start directly with the recommendation text.
	 */
	public String getMessage() {
		String message_nickname = MApp.getMAppContext().getDataManager().getPrefString(Definition.NICKNAME, "");
		return message_nickname + getString(R.string.recommend_text) + getString(R.string.recommend_url);
	}

	public void moveToActivityForResult(Class<?> n, int flag) {
		Intent i = new Intent(PopupSideMenu.this, n);
		// Starts the target for a result with the fade_in enter animation. The request code given
		// here selects the case in onActivityResult.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(i, flag);
		overridePendingTransition(R.anim.fade_in, 0);
	}

	/**
	 * Opens PopupNotice with its texts as extras, and is_scrollable is sent under "PopupSize".
	 * Callers here pass request code 0, which onActivityResult does not handle.
	 */
	public void moveToNoticeActivity(String title, String message, String close, boolean is_scrollable, int flag) {
		Intent i = new Intent(PopupSideMenu.this, PopupNotice.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		i.putExtra("PopupTitle", title);
		i.putExtra("PopupMessage", message);
		i.putExtra("PopupCloseButton", close);
		i.putExtra("PopupSize", is_scrollable);
		startActivityForResult(i, flag);
		overridePendingTransition(R.anim.fade_in, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// The back key takes the same fade-out-then-exit path as tapping the blank
					// area. Returning true stops the default back handling from closing the menu
					// without a result.
					Animation anim_blank = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
					anim_blank.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							blank.setVisibility(View.INVISIBLE);
							exitSideMenu();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					blank.startAnimation(anim_blank);
					return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates the notification channels, calls serviceStart, and then re-runs the remind item's
	 * click. That click checks the permission again and opens PopupSettingAlarm if the check now
	 * passes.
	 */
	public void agreedNotiPermission(){
		MApp.getMAppContext().createNotiChannels();


		serviceStart();
		textRemind.callOnClick();
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		// Non-OK results are dropped, so a dismissed permission popup, nickname change or reward
		// ad changes nothing here.
		if (result != RESULT_OK)
			return;

		switch (request) {
			case Definition.REQ_NOTIFICATION_PERMISSION:
				// A missing extra counts as no, which shows the notification guide notice instead.
				boolean isYes = data.getBooleanExtra("PopupSelectResult", false);
				if (isYes) {
					agreedNotiPermission();

				}
				else
				{
					moveToNoticeActivity(getString(R.string.noti_guide_title),
							getString(R.string.noti_guide_message), getString(R.string.close), false, 0);
				}
				break;
			case Definition.REQ_CHANGE_NICKNAME_ACTIVITY:
				textNickname.setText(MApp.getMAppContext().getDataManager().getPrefString(Definition.NICKNAME, ""));
				break;
			case Definition.REQ_REWARD_ADS:
				// Coming back from the reward ad marks the menu for refresh and recomputes the
				// remaining ad-free time.
				is_refresh = true;
				checkReward();
				break;
		}
	}

	/**
	 * Turns the stored AD_REMOVE_TIME into the hours left by subtracting getDiffTime(stored, now)
	 * from 24. For example, a difference of 5 gives 19: the row turns dark gray, shows the 19-hour
	 * text and sets is_reward_ad_off. An empty preference leaves time at 0, and a difference of 24
	 * or more gives 0 or less; both show the pink "remove today" offer.
	 */
	public void checkReward(){
		String remove_time = MApp.getMAppContext().getDataManager().getPrefString(Definition.AD_REMOVE_TIME, "");
		int time = 0;
		if(remove_time.length()>0)
		{
			Date before = UtilManager.stringToDate(remove_time);
			Date current = new Date();

			time = UtilManager.getDiffTime(before, current);
			time = 24 - time;
		}


		UtilManager.ELog(TAG, "remainTime : " + time);

		// Zero counts as expired, so the offer reappears exactly when the difference reaches 24.
		if(time<=0)
		{
			is_reward_ad_off = false;
			textRemoveAds.setText(R.string.ad_remove_today);
			layoutRemoveAds.setBackgroundColor(UtilManager.getColor(this, R.color.color_pink));
		}
		else
		{
			is_reward_ad_off = true;
			String text = getString(R.string.ad_remove) + " (" + time + getString(R.string.ad_remove_remained) + ")";
			textRemoveAds.setText(text);
			layoutRemoveAds.setBackgroundColor(UtilManager.getColor(this, R.color.color_dark_gray));
		}
	}
}
