/*
 * Shows a PIN entry screen whose title comes from the launching intent, and reports the outcome
 * through the static password_entered field rather than an activity result. Digits arrive from key
 * presses in onKeyDown or from typing in the field. OK and Enter store the trimmed text, Back and
 * Home store "exit", and a horizontal fling stores "next" or "previous". password_entered is reset
 * to "" in onCreate, and onStop turns a value that is still empty into "exit", so a screen closed
 * without an answer is told apart from one with a PIN.
 */
package com.mivivo.buddy.webtv.NewVod;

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

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.activities.CustomActivity;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;

public class VodPinActivity extends CustomActivity implements GestureDetector.OnGestureListener {

    private EditText password_field;
    private TextView dialog_title;
    /**
     * Static, so the answer outlives this instance once it finishes; after a run it holds the
     * trimmed PIN, "exit", "next" or "previous".
     */
    public static String password_entered;
    /**
     * Filled from the "password_dialog_title" extra in onCreate; getStringExtra gives null when
     * the extra is absent, and the title view then shows no text.
     */
    public static String password_dialog_title = "";
    public GestureDetector gestureDetector;
    public View.OnTouchListener gestureListener;
    public Button button_ok, button_clear, button_cancel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.i("@@onCreate e PasswordActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Records this screen's simple class name in shared preferences under RUNNING_ACTIVITY as
        // soon as it is created.
        Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, VodPinActivity.class.getSimpleName());
        setContentView(R.layout.vod_pin_activity);

        Intent intent = getIntent();
        VodPinActivity.password_dialog_title = intent.getStringExtra("password_dialog_title");
        password_field = (EditText) findViewById(R.id.password_field);
        dialog_title = (TextView) findViewById(R.id.dialog_title);
        dialog_title.setText(VodPinActivity.password_dialog_title);
        // Cleared on every launch so that onStop can tell whether this run produced an answer; a
        // value left over from an earlier run would otherwise count as one.
        password_entered = "";

        // Touches are fed to MyGestureDetector, not to this class's own OnGestureListener methods,
        // so its onDown and onFling decide what a gesture does.
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }

        };

        button_ok = (Button) findViewById(R.id.button_ok);
        button_clear = (Button) findViewById(R.id.button_clear);
        button_cancel = (Button) findViewById(R.id.button_cancel);

        // Focus goes to the field at once, while the soft keyboard stays hidden by the input mode
        // set above, so the digit keys below fill it directly.
        password_field.requestFocus();
        password_field.setFocusableInTouchMode(true);
        password_field.requestFocusFromTouch();
        button_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                password_field.setText("");
            }
        });
        button_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // trim drops surrounding spaces; an entry of only spaces becomes "", which onStop
                // then turns into "exit".
                VodPinActivity.password_entered = password_field.getText().toString().trim();
                finish();
            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel leaves password_entered at "", so onStop reports it as "exit".
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stopping always finishes the screen, so it never stays in the back stack. Leaving without
     * an answer (Cancel, or going away) gives "exit"; OK, Enter or a fling keep their value.
     */
    @Override
    protected void onStop() {
        if ("".equals(VodPinActivity.password_entered))
            VodPinActivity.password_entered = "exit";
        finish();
        super.onStop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {

        // true marks the key as consumed; only the default branch asks the superclass for its
        // answer.
        boolean result = true;

        switch (keyCode) {
            // Each digit is appended at the end whatever the cursor position, e.g. "12" followed
            // by 5 gives "125".
            case KeyEvent.KEYCODE_0:
                password_field.setText(password_field.getText().toString() + "0");
                break;
            case KeyEvent.KEYCODE_1:
                password_field.setText(password_field.getText().toString() + "1");
                break;
            case KeyEvent.KEYCODE_2:
                password_field.setText(password_field.getText().toString() + "2");
                break;
            case KeyEvent.KEYCODE_3:
                password_field.setText(password_field.getText().toString() + "3");
                break;
            case KeyEvent.KEYCODE_4:
                password_field.setText(password_field.getText().toString() + "4");
                break;
            case KeyEvent.KEYCODE_5:
                password_field.setText(password_field.getText().toString() + "5");
                break;
            case KeyEvent.KEYCODE_6:
                password_field.setText(password_field.getText().toString() + "6");
                break;
            case KeyEvent.KEYCODE_7:
                password_field.setText(password_field.getText().toString() + "7");
                break;
            case KeyEvent.KEYCODE_8:
                password_field.setText(password_field.getText().toString() + "8");
                break;
            case KeyEvent.KEYCODE_9:
                password_field.setText(password_field.getText().toString() + "9");
                break;
            case KeyEvent.KEYCODE_ENTER:
                log.i("--pumpkin enter");
                // Enter on an empty field stores "", which onStop converts to "exit", the same
                // result as Back.
                VodPinActivity.password_entered = password_field.getText().toString().trim();
                finish();
                break;

            case KeyEvent.KEYCODE_DEL:
                // The length check makes DEL on an empty field do nothing; otherwise it drops the
                // last character, e.g. "125" becomes "12".
                if (password_field.length() > 0)
                    password_field.setText(password_field.getText().toString().substring(0, password_field.length() - 1));
                break;
            case KeyEvent.KEYCODE_BACK:
                log.i("--pumpkin back");
                VodPinActivity.password_entered = "exit";
                finish();
                break;
            case KeyEvent.KEYCODE_HOME:
                log.i("--pumpkin home");
                VodPinActivity.password_entered = "exit";
                finish();
                break;

            default:
                log.i("--pumpkin lala");
                // Keys not listed get the Activity's default handling and its return value.
                result = super.onKeyDown(keyCode, msg);
                break;
        }

        return result;
    }


    /**
     * Receives touches that no child view consumed and passes them to the detector.
     */
    public boolean onTouchEvent(MotionEvent me) {
        return gestureDetector.onTouchEvent(me);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                           float arg3) {
        log.i("**jemi tek onFling");
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                            float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        log.i("**jemi tek onSingleTapUp");
        return true;
    }

    /**
     * Supplies only onDown and onFling; every other gesture keeps SimpleOnGestureListener's
     * default behaviour.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            log.i("**jemi tek onDown");
            return true;
        }

        // A swipe to the left selects "next", to the right "previous"
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            // Only the start and end X positions count, not the speed: a fling from x=300 to x=100
            // gives "next", from 100 to 300 gives "previous"; equal X leaves "" and onStop then
            // makes it "exit".
            if (e2.getX() < e1.getX()) {
                VodPinActivity.password_entered = "next";
            } else if (e2.getX() > e1.getX()) {
                VodPinActivity.password_entered = "previous";
            }
            // The screen closes on any fling, including one that set no direction.
            finish();

            return false;
        }

    }
}
