/*
 * Shows a vertical list of 14 health entries, each a HealthData with an id from 1 to 14, through
 * HealthListAdapter. The back button and the back key both close the screen with a fade-out.
 */
package com.pelrivik.stopsmoking.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.stopsmoking.MApp;
import com.pelrivik.stopsmoking.R;
import com.pelrivik.stopsmoking.container.HealthListAdapter;
import com.pelrivik.stopsmoking.manager.RecycleUtils;
import com.pelrivik.stopsmoking.model.Common.HealthData;

public class HealthInfoActivity extends BaseActivity
{
	Button			btnBack;
	RecyclerView	listHealthInfo;

	HealthListAdapter healthListAdapter;
	LinearLayoutManager linearLayoutManager;
	TextView textTitle;


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_healthinfo );

		// initView must run first because it creates the adapter that loadHealthInfo fills.
		initView();
		setBtnClickListener();

		loadHealthInfo();
	}

	public void loadHealthInfo(){
		// The adapter is cleared first so a second call does not add the entries twice.
		healthListAdapter.clear();

		for(int i=1;i<=14; i++){
			HealthData item = new HealthData();
			item.health_id = i;

			healthListAdapter.addData( item );
		}

		healthListAdapter.notifyDataSetChanged();
	}

	@Override
	public void finish(){
		super.finish();
		overridePendingTransition( 0, R.anim.fade_out );
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Passes the whole view tree to RecycleUtils, then asks for garbage collection.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}




	/* 뷰 링크 & 이벤트 등록*/
	private void initView()
	{
		btnBack = findViewById(R.id.btnBack);
		textTitle = findViewById(R.id.textTitle);
		MApp.getMAppContext().setNormalFontToView(textTitle);
		listHealthInfo = findViewById(R.id.listHealthInfo);

		linearLayoutManager = new LinearLayoutManager(this);
		listHealthInfo.setLayoutManager( linearLayoutManager);

		healthListAdapter = new HealthListAdapter( this );
		listHealthInfo.setAdapter(healthListAdapter);
	}

	private void setBtnClickListener()
	{
		btnBack.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				finish();
			}
		} );

	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Routes the back key through finish for the same fade-out as the back button.
		if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK ){
			finish();

			return true;
		}
		return super.onKeyDown( keyCode, event );
	}



}
