/*
 * Shows the reminder settings popup, keeping the REMIND_FLAG preference (1 means on, and it
 * defaults to 1) and the LOCKSCREEN_FRONT preference (defaults to false) in step with a text
 * toggle, a checkbox button and a row that is visible only while reminders are on. onCreate binds
 * the views, attaches the listeners and then calls initValues to paint the stored state. Turning
 * reminders on without the required permissions goes through SettingGuideActivity, and
 * onActivityResult applies the change only if that screen reports success. The back button and the
 * back key both leave through exitSetting, which sets the result code before finishing.
 */
package com.pelrivik.stopsmoking.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.RecycleUtils;
import com.pelrivik.stopsmoking.view.activity.BaseActivity;
import com.pelrivik.stopsmoking.view.activity.SettingGuideActivity;

public class PopupSettingAlarm extends BaseActivity {

	Button btnBack;

	RelativeLayout layoutRemindFront;
	Button btnRemindType, btnRemindFront;

	TextView textTitle, textRemindType, textRemindFront;


	/**
	 * Decides between RESULT_OK and RESULT_CANCELED in exitSetting.
	 */
	boolean is_refresh = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_setting_alarm);
		 
		initView();
		setBtnClickListener();
		// Must run after initView and setBtnClickListener, because it writes into the views they
		// bind.
		initValues();
	}

	/**
	 * Any stored flag other than 1 is painted as off, and the front row is hidden. The checkbox
	 * drawable is refreshed only in the on branch, because the row is not visible otherwise.
	 */
	public void initValues() {
		//알림설정 세팅
		if(MApp.getMAppContext().getDataManager().getPrefInteger(Definition.REMIND_FLAG, 1) == 1) {
			btnRemindType.setText(R.string.on);
			layoutRemindFront.setVisibility(View.VISIBLE);
			if(MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.LOCKSCREEN_FRONT, false))
				btnRemindFront.setBackgroundResource(R.drawable.todo_input_check);
			else
				btnRemindFront.setBackgroundResource(R.drawable.todo_input_uncheck);
		} else {
			btnRemindType.setText(R.string.off);
			layoutRemindFront.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy: the whole view tree from the decor view is passed to
		// RecycleUtils, and then a GC is requested.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so that the fade_out exit animation replaces the default one
		// on every exit path.
		overridePendingTransition(0, R.anim.fade_out);
	}

	private void initView() {
		btnBack = (Button)findViewById(R.id.btnBack);

		layoutRemindFront = (RelativeLayout)findViewById(R.id.layoutRemindFront);

		textTitle = (TextView)findViewById(R.id.textTitle);
		textRemindType = (TextView)findViewById(R.id.textRemindType);
		textRemindFront = (TextView)findViewById(R.id.textRemindFront);

		btnRemindType = (Button)findViewById(R.id.btnRemindType);
		btnRemindFront = (Button)findViewById(R.id.btnRemindFront);

		MApp.getMAppContext().setNormalFontToView(
				textTitle, textRemindType, textRemindFront, btnRemindType);
	}

	public void exitSetting() {
		if(is_refresh) {
			setResult(RESULT_OK);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private void setBtnClickListener() {

		//뒤로가기 버튼
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSetting();
			}
		});

		btnRemindType.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{

				// Both permission checks must pass before reminders may be turned on; otherwise the
				// guide screen opens and the toggle is applied later in onActivityResult instead.
				// Turning them off needs no permission.
				boolean hasAllPermission = checkPermission(1) && checkPermission(2);

				if(!hasAllPermission && MApp.getMAppContext().getDataManager().getPrefInteger(Definition.REMIND_FLAG, 1) != 1) {
					Intent i = new Intent(PopupSettingAlarm.this, SettingGuideActivity.class);
					moveToActivityForResult(i, Definition.REQ_REMIND_GUIDE);
				}
				else
				{
					// Reached when both permission checks pass or when reminders are currently on.
					// A stored 1 is switched to 0, and any other value is switched to 1. For
					// example, a stored 0 with permissions granted becomes 1, shows the front row
					// and shows the remind_on_popup toast.
					if(MApp.getMAppContext().getDataManager().getPrefInteger(Definition.REMIND_FLAG, 1) == 1) {
						MApp.getMAppContext().getDataManager().setPrefInteger(Definition.REMIND_FLAG, 0);
						btnRemindType.setText(R.string.off);
						layoutRemindFront.setVisibility(View.GONE);
						Toast.makeText(PopupSettingAlarm.this, getString(R.string.remind_off), Toast.LENGTH_SHORT).show();
					} else {
						MApp.getMAppContext().getDataManager().setPrefInteger(Definition.REMIND_FLAG, 1);
						btnRemindType.setText(R.string.on);
						layoutRemindFront.setVisibility(View.VISIBLE);
						if(MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.LOCKSCREEN_FRONT, false))
							btnRemindFront.setBackgroundResource(R.drawable.todo_input_check);
						else
							btnRemindFront.setBackgroundResource(R.drawable.todo_input_uncheck);
						Toast.makeText(PopupSettingAlarm.this, getString(R.string.remind_on_popup), Toast.LENGTH_SHORT).show();
					}
				}

			}});

		// Flips LOCKSCREEN_FRONT and swaps the check drawable to match. It can only be tapped
		// while the row is visible, which means while reminders are on.
		btnRemindFront.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if(MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.LOCKSCREEN_FRONT, false)) {
					MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.LOCKSCREEN_FRONT, false);
					btnRemindFront.setBackgroundResource(R.drawable.todo_input_uncheck);
				} else {
					MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.LOCKSCREEN_FRONT, true);
					btnRemindFront.setBackgroundResource(R.drawable.todo_input_check);
				}
			}});
	}

	@Override
	public void moveToActivityForResult(Intent i, int request) {
		// Brings an existing instance of the target to the top instead of stacking a new one, and
		// the result comes back to onActivityResult under the given request code.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(i, request);
	}

	public void moveToPopupForResult(Intent i, int request) {
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(i, request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the down action of the back key is handled here, so the result code is set before
		// the popup closes. Returning true keeps the default back handling from also running.
		if (event.getAction() == KeyEvent.ACTION_DOWN) 
		{

			switch (keyCode) 
			{
			case KeyEvent.KEYCODE_BACK:

				exitSetting();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		// A cancelled guide, or any other result that is not OK, leaves the toggle and the
		// preference unchanged.
		if(result != RESULT_OK)
			return;

		if(request == Definition.REQ_REMIND_GUIDE)
		{
			// If the guide returns false or omits the extra, reminders stay off. If it returns
			// true, they are turned on exactly as the toggle's on branch does, but without the
			// toast.
			boolean is_ok = data.getBooleanExtra("PopupGuideResult", false);

			if(is_ok)
			{
				MApp.getMAppContext().getDataManager().setPrefInteger(Definition.REMIND_FLAG, 1);
				btnRemindType.setText(R.string.on);
				layoutRemindFront.setVisibility(View.VISIBLE);
				if(MApp.getMAppContext().getDataManager().getPrefBoolean(Definition.LOCKSCREEN_FRONT, false))
					btnRemindFront.setBackgroundResource(R.drawable.todo_input_check);
				else
					btnRemindFront.setBackgroundResource(R.drawable.todo_input_uncheck);
			}
		}
	}
}
