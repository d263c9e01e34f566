/*
 * Shows a title-less screen with an enter button, a channel icon and a channel name, and attaches
 * a click listener to the button. Key handling sends Back to a new PlayerActivity and consumes
 * Menu, Enter, D-pad centre, left and right.
 */
package com.mivivo.buddy.webtv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivo.buddy.webtv.R;

public class ScheduleProgramActivity extends Activity
{
	Button enter_btn;
	ImageView adult_channel_icon;
	TextView adult_channel_name;
	
	public ScheduleProgramActivity()
	{
		super();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_schedule_program);
		
		enter_btn = (Button)findViewById(R.id.enter_btn);
		adult_channel_icon = (ImageView)findViewById(R.id.adult_channel_icon);
		adult_channel_name = (TextView)findViewById(R.id.adult_channel_name);
		
		setupListeners();
	}
	
	public void setupListeners()
	{
		enter_btn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
			}
		});
	}
	
	/**
	 * Back starts PlayerActivity but does not finish this one. Keys not listed return false
	 * directly rather than going through super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent main_intent = new Intent();
			main_intent.setClass(this, PlayerActivity.class);
			startActivity(main_intent);
			handled = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU ||
				keyCode == KeyEvent.KEYCODE_ENTER || 
				keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
				keyCode == KeyEvent.KEYCODE_DPAD_LEFT || 
				keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			handled = true;
		}
		return handled;
	}

}
