package com.mivivo.buddy.webtv.activities;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.util.Util;

/**
 * PIN screen of the live TV and old VOD screens. The answer goes back through the static
 * password_entered: the typed PIN on OK or Enter, "exit" on Cancel, Back or leaving without an
 * answer, and "next" or "previous" on a horizontal fling. The caller compares the PIN itself.
 */
public class PasswordActivity extends CustomActivity {

	public static String password_entered = "";

	private EditText password_field;
	private GestureDetector gestureDetector;

	private static final int[] DIGIT_BUTTONS = { R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3,
			R.id.button_4, R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.password_activity);

		password_entered = "";
		Intent intent = getIntent();
		((TextView) findViewById(R.id.dialog_title)).setText(intent.getStringExtra(Util.PASSWORD_DIALOG_TITLE));
		password_field = (EditText) findViewById(R.id.password_field);

		for (int i = 0; i < DIGIT_BUTTONS.length; i++) {
			final String digit = "" + i;
			findViewById(DIGIT_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					password_field.append(digit);
				}
			});
		}
		((Button) findViewById(R.id.button_delete)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteLastDigit();
			}
		});
		((Button) findViewById(R.id.button_clear)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				password_field.setText("");
			}
		});
		((Button) findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				answer(password_field.getText().toString().trim());
			}
		});
		((Button) findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				answer("exit");
			}
		});

		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			// A swipe to the left asks for the next channel, to the right for the previous one.
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2.getX() == e1.getX())
					return false;
				answer(e2.getX() < e1.getX() ? "next" : "previous");
				return true;
			}
		});
		password_field.requestFocus();
	}

	private void answer(String value) {
		password_entered = value;
		finish();
	}

	private void deleteLastDigit() {
		if (password_field.length() > 0)
			password_field.setText(password_field.getText().toString().substring(0, password_field.length() - 1));
	}

	/**
	 * Leaving the screen without an answer counts as "exit"; the screen never stays in the back
	 * stack.
	 */
	@Override
	protected void onStop() {
		if (password_entered == null || password_entered.equals(""))
			password_entered = "exit";
		super.onStop();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			password_field.append("" + (keyCode - KeyEvent.KEYCODE_0));
			return true;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			answer(password_field.getText().toString().trim());
			return true;
		case KeyEvent.KEYCODE_DEL:
			deleteLastDigit();
			return true;
		case KeyEvent.KEYCODE_BACK:
			answer("exit");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
