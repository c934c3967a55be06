/*
 * Shows a popup where the user picks a quit start date and time, sets cigarettes per day with
 * minus and plus buttons, and types a pack price. onCreate loads the stored count and price into
 * the views, and the date and time pickers rewrite selectedTime and both button labels. The
 * confirm button checks the price, saves price, count and start timestamp to preferences, creates
 * or updates a database record keyed by that timestamp, and finishes with RESULT_OK. The cancel
 * button and the back key finish with RESULT_CANCELED.
 */
package com.pelrivik.stopsmoking.view.popup;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.manager.Definition;
import com.pelrivik.stopsmoking.manager.RecycleUtils;
import com.pelrivik.stopsmoking.manager.UtilManager;
import com.pelrivik.stopsmoking.view.activity.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PopupTimeSetting extends BaseActivity {

	TextView textSmokingStart;
	Button btnPopupFirst;
	Button btnPopupSecond;
	Button btnDateSetting;
	Button btnTimeSetting;
	TextView textSmokingNumLabel;
	TextView textSmokingNum;
	TextView textSmokingPriceLabel;
	TextView textSmokingPriceUnit;
	EditText editSmokingPrice;
	Button btnSmokingMinus;
	Button btnSmokingPlus;
	
	/**
	 * Start moment being edited; the pickers replace it, and the confirm handler formats it as
	 * both the stored start date and the record key.
	 */
	Date selectedTime;
	/**
	 * Cigarettes per day and pack price; onCreate overwrites both from preferences (defaults 10
	 * and 4500) before the user sees them.
	 */
	int smoke_num = 0;
	int smoking_price = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_start_input);
		
		initView();
		setBtnClickListener();
		
		// No code before this sets the field, so the popup always opens at the current moment.
		if (selectedTime == null) selectedTime = new Date();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
		try {
			// Formatting and parsing back drops the milliseconds, so 10:15:30.742 becomes
			// 10:15:30.000, and the value matches the second-precision string saved on confirm.
			selectedTime = sdf.parse(sdf.format(selectedTime));
		} catch (ParseException e) {
			selectedTime = new Date();
		}
		
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy. MM. dd", Locale.KOREA);
		SimpleDateFormat sdf_time = new SimpleDateFormat("HH:mm", Locale.KOREA);
		btnDateSetting.setText(sdf_date.format(selectedTime));
		btnTimeSetting.setText(sdf_time.format(selectedTime));
		
		smoke_num = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.SMOKING_NUM_FOR_DAY, 10);
		setSmokingNum();
		
		smoking_price = MApp.getMAppContext().getDataManager().getPrefInteger(Definition.SMOKING_PRICE, 4500);
		editSmokingPrice.setText(String.valueOf(smoking_price));
	}
	
	private void setSmokingNum() {
		// Builds the label as the count followed by the unit suffix, so a count of 12 shows as 12
		// and the suffix.
		String count = smoke_num + " 개비";
		textSmokingNum.setText(count);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the view tree's resources through RecycleUtils before asking the runtime for a
		// collection.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	@Override
	public void finish() {
		super.finish();
	      
	    // 애니메이션처리
	    overridePendingTransition(0, R.anim.fade_out);
	}

	private void initView() {
		textSmokingStart = (TextView)findViewById(R.id.textSmokingStart);
		btnPopupFirst = (Button)findViewById(R.id.btnPopupFirst);
		btnPopupSecond = (Button)findViewById(R.id.btnPopupSecond);
		btnDateSetting = (Button)findViewById(R.id.btnDateSetting);
		btnTimeSetting = (Button)findViewById(R.id.btnTimeSetting);
		textSmokingNumLabel = (TextView)findViewById(R.id.textSmokingNumLabel);
		textSmokingNum = (TextView)findViewById(R.id.textSmokingNum);
		textSmokingPriceLabel = (TextView)findViewById(R.id.textSmokingPriceLabel);
		textSmokingPriceUnit = (TextView)findViewById(R.id.textSmokingPriceUnit);
		editSmokingPrice = (EditText)findViewById(R.id.editSmokingPrice);
		btnSmokingPlus = (Button)findViewById(R.id.btnSmokingPlus);
		btnSmokingMinus = (Button)findViewById(R.id.btnSmokingMinus);
		
		// Only the title gets the bold font; every other label, both popup buttons, the picker
		// buttons, the minus and plus buttons and the price field get the normal font.
		MApp.getMAppContext().setBoldFontToView(textSmokingStart);
		
		MApp.getMAppContext().setNormalFontToView(
				btnPopupFirst, btnPopupSecond, btnDateSetting
				, btnTimeSetting, textSmokingNumLabel, textSmokingNum
				, textSmokingPriceLabel, textSmokingPriceUnit, btnSmokingPlus, btnSmokingMinus, editSmokingPrice
			);
	}
	
	private void setBtnClickListener() {
		btnSmokingMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smoke_num--;
				// Minus stops at 1, so the count never reaches zero or below; plus has no upper
				// limit here.
				if (smoke_num < 1) smoke_num = 1;
				setSmokingNum();
			}
		});

		btnSmokingPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smoke_num++;
				setSmokingNum();
			}
		});
		
		btnPopupFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		btnPopupSecond.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty field, or one longer than 8 characters, is read as 0, which then fails
				// the minimum check below and shows the error toast instead of saving.
				String price = editSmokingPrice.getText().toString();
				if (price == null || price.length() == 0 || price.length() > 8) price = "0";
				int sprice = Integer.parseInt(price);
				
				// Prices under 1000 are rejected and the popup stays open, with nothing saved.
				if (sprice < 1000) {
					Toast.makeText(PopupTimeSetting.this, getString(R.string.register_err_smoking_price), Toast.LENGTH_LONG).show();
					return;
				}
				
				MApp.getMAppContext().getDataManager().setPrefInteger(Definition.SMOKING_PRICE, sprice);
				MApp.getMAppContext().getDataManager().setPrefInteger(Definition.SMOKING_NUM_FOR_DAY, smoke_num);
				
				// Uses the same second-precision pattern as onCreate, so the saved start date and
				// the record key are the identical string.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA);
				MApp.getMAppContext().getDataManager().setPrefString(Definition.SMOKE_START_DATE, sdf.format(selectedTime));
				// A checkRecord result above zero means a record for this exact timestamp exists,
				// and it is updated with null and zero values; otherwise a new record is created
				// for it.
				if (MApp.getMAppContext().getDatabase().checkRecord(sdf.format(selectedTime)) > 0) {
					MApp.getMAppContext().getDatabase().updateRecord(sdf.format(selectedTime), null, 0, 0);
				} else {
					MApp.getMAppContext().getDatabase().createRecord(sdf.format(selectedTime));
				}
				// RESULT_OK is set only after all saves, so the caller sees success only when the
				// price passed the check.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		btnDateSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DatePickerDialog.OnDateSetListener mDateSetListener =
			            new DatePickerDialog.OnDateSetListener() {
			        @Override
			        public void onDateSet(DatePicker datePicker, int year, 
			                              int monthOfYear, int dayOfMonth) {
						// Keeps the hour and minute already chosen and replaces only the date.
						// Seconds and milliseconds come from the fresh Calendar, that is the
						// current clock, because set leaves them untouched.
						Calendar c_origin = Calendar.getInstance();
						c_origin.setTime(selectedTime);
			            Calendar c = Calendar.getInstance();
			            c.set(year, monthOfYear, dayOfMonth, c_origin.get(Calendar.HOUR_OF_DAY), c_origin.get(Calendar.MINUTE));
			            selectedTime = c.getTime();
			            
						SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy. MM. dd", Locale.KOREA);
						// This pattern shows the hour without a leading zero, such as 9:05,
						// whereas the HH:mm pattern in onCreate shows 09:05.
						SimpleDateFormat sdf_time = new SimpleDateFormat("H:mm", Locale.KOREA);
						btnDateSetting.setText(sdf_date.format(selectedTime));
						btnTimeSetting.setText(sdf_time.format(selectedTime));
			        }
			    };
			    
				// The dialog takes a zero-based month (0 is January), so one is subtracted from
				// the UtilManager value, and the dialog opens on the current selection.
				DatePickerDialog dialog=new DatePickerDialog(PopupTimeSetting.this,
						DatePickerDialog.THEME_HOLO_DARK, 
						mDateSetListener, 
						UtilManager.getYear(selectedTime),
						UtilManager.getMonth(selectedTime) - 1, 
						UtilManager.getDay(selectedTime)); 
				dialog.show();
			}
		});
		
		btnTimeSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
					
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Mirrors the date listener: it keeps the year, month and day and replaces
						// the hour and minute, with seconds taken from the current clock.
						Calendar c_origin = Calendar.getInstance();
						c_origin.setTime(selectedTime);
            			Calendar c = Calendar.getInstance();
            			c.set(c_origin.get(Calendar.YEAR), c_origin.get(Calendar.MONTH), c_origin.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
            			selectedTime = c.getTime();
            			
						SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy. MM. dd", Locale.KOREA);
						SimpleDateFormat sdf_time = new SimpleDateFormat("H:mm", Locale.KOREA);
						btnDateSetting.setText(sdf_date.format(selectedTime));
						btnTimeSetting.setText(sdf_time.format(selectedTime));
					}
				};
				
				// The final true argument selects the 24-hour view.
				TimePickerDialog tdialog = new TimePickerDialog(PopupTimeSetting.this, 
						TimePickerDialog.THEME_HOLO_DARK, 
						mTimeSetListener, //리스너 등록
						UtilManager.getHour(selectedTime), 
						UtilManager.getMin(selectedTime),
						true);
				
				tdialog.show();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the cancel button, with RESULT_CANCELED and finish. Returning true
		// stops the default back handling.
		if ( ( event.getAction() == KeyEvent.ACTION_DOWN ) && ( keyCode == KeyEvent.KEYCODE_BACK ) ) {
			setResult(RESULT_CANCELED);
			finish();
		    return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
