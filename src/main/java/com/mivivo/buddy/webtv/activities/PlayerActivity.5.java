package com.mivivo.buddy.webtv.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import com.framework.utilityframe.log.log;
import com.framework.utilityframe.utility.utility;
import com.mivivo.buddy.webtv.CustomVideoView;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.TVChannelObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.SendAnalyticsLogs;

public class PlayerActivity extends CustomActivity implements GestureDetector.OnGestureListener
{
	public CustomVideoView surface_view;
	private Dialog password_prompt_dialog;
	private Gallery ChannelGallery;
	private Dialog close_player_prompt_dialog;
	private TextView close_player_message, adult_channel_name, channel_number;
	private Button ok_btn, enter_btn;
	private ImageView adult_channel_icon;
	private AlertDialog.Builder close_player_alert;
	/**
	 * Static, so the value is shared by every PlayerActivity instance and survives recreation of
	 * the activity.
	 */
	public static int current_category_id;
	public boolean shortPress;
	private boolean close_player;
	private TVChannelObject first_channel;
	private String pin;
	private boolean show_new_close_player_dialog;
	/**
	 * Static and true by default. It is passed to every getNextChannel call made from this dialog.
	 */
	public static boolean is_adult_content = true;

	/**
	 * Carries the target channel, a label for where the change came from, and whether PlayChannel
	 * should show the pin prompt.
	 */
	public class CustomVideoViewChangeChannel {
		protected TVChannelObject channel;
		protected String access_way;
		protected Boolean show_prompt_dialog;

		public CustomVideoViewChangeChannel(TVChannelObject channel, String access_way, Boolean show_prompt_dialog) {
			this.channel = channel;
			this.access_way = access_way;
			this.show_prompt_dialog = show_prompt_dialog;
		}
	}

	/**
	 * Sends the channel-change analytics off the UI thread. The result is always 0 and is never
	 * used.
	 */
	public class SendLog extends AsyncTask<Integer, Integer, Integer>
	{
		long channel_playtime;
		String current_channel;
		String prev_channel;
		String method;

		SendLog(String prevChannel,String aMethod, long aPlaytime, String currChannel)
		{
			method = aMethod;
			channel_playtime = aPlaytime;
			current_channel = currChannel;
			prev_channel = prevChannel;
		}

		protected Integer doInBackground(Integer... params)
		{
			Thread.currentThread().setName("SleepTask");

			SendAnalyticsLogs.logOnLiveTV("channel change", prev_channel, method, channel_playtime, current_channel,"player default");

			return 0;
		}


		protected void onPostExecute(Integer result)
		{

		}
	}

	/***************************************************************************************************************************/

	private class CheckPassword extends AsyncTask<String, String, String>
	{
		@Override
		protected String doInBackground(String... arg0)
		{



			// This runs on a pooled background thread, and the name stays on that thread after the
			// task ends.
			Thread.currentThread().setName("CheckPassword");
			// If no pin is stored, pin keeps its earlier value, which may be null, so the
			// comparisons above treat it as a mismatch.
			if (Global.shared_preference.isSet(BraradexCacheKey.PIN) == true)
			{
				pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			Intent user_login_window = new Intent();
			user_login_window.setClass(PlayerActivity.this, PasswordActivity.class);
			user_login_window.putExtra(Util.PASSWORD_DIALOG_TITLE, PlayerActivity.this.getString(R.string.password));
			PlayerActivity.this.startActivity(user_login_window);
		}
	}

	/***************************************************************************************************************************/

	public void setPasswordPromptDialog()
	{
		password_prompt_dialog = new Dialog(this);
		// requestWindowFeature must come before setContentView, or Android throws.
		password_prompt_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		password_prompt_dialog.setContentView(R.layout.password_prompt_dialog);
		enter_btn = (Button) password_prompt_dialog.findViewById(R.id.enter_btn);
		adult_channel_icon = (ImageView) password_prompt_dialog.findViewById(R.id.adult_channel_icon);
		adult_channel_name = (TextView) password_prompt_dialog.findViewById(R.id.adult_channel_name);
		ImageView nxt_channel= (ImageView) password_prompt_dialog.findViewById(R.id.next_channel);
		ImageView prev_channel= (ImageView) password_prompt_dialog.findViewById(R.id.prev_channel);

		nxt_channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (surface_view != null && surface_view.getCurrentPlayingChannel() != null) {
					// The stored last-viewed number is the starting point for the step. When it is
					// unset, first_channel's number is used here, while the other handlers use
					// "0". Integer.parseInt throws if the stored text is not numeric.
					TVChannelObject next_channel = DatabaseQueries.getNextChannel(Integer.parseInt(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + first_channel.channel_number)),
							current_category_id, true, is_adult_content);
					// With no further channel in this category, the current channel is replayed,
					// so the change and its log still happen.
					if (next_channel == null) {
						next_channel = surface_view.getCurrentPlayingChannel();
					}

					// The prompt is skipped when the entered password matches the stored pin,
					// ignoring case, or when the channel's pin_protected is anything other than
					// "true"; otherwise PlayChannel is told to show the prompt again.
					if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) == true && PasswordActivity.password_entered != "")
							|| utility.stringCompareIgnoreCase(next_channel.pin_protected, "true") == false) {
						new PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "password_prompt_next_channel", false));
					} else {
						new PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "password_prompt_next_channel", true));
					}
					// The method is logged as "keypad" for both the on-screen arrows and the
					// remote keys.
					new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),
							"keypad", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), next_channel.title).execute(0);
				}
			}
		});

		prev_channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (surface_view != null && surface_view.getCurrentPlayingChannel() != null) {
					TVChannelObject prev_channel = DatabaseQueries.getNextChannel(Integer.parseInt(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")),
							current_category_id, false, is_adult_content);
					if (prev_channel == null) {
						prev_channel = surface_view.getCurrentPlayingChannel();
					}

					if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) == true && PasswordActivity.password_entered != "")
							|| utility.stringCompareIgnoreCase(prev_channel.pin_protected, "true") == false) {
						new PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "password_prompt_prev_channel", false));
					} else {
						new PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "password_prompt_prev_channel", true));
					}
					new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),
							"keypad", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), prev_channel.title).execute(0);
				}
			}
		});


		enter_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				password_prompt_dialog.dismiss();
				// onClick runs on the UI thread, so this renames the main thread.
				Thread.currentThread().setName("Live");
				new CheckPassword().execute("");
			}
		});
		// Back does not dismiss the dialog on its own; the key listener below decides what
		// happens.
		password_prompt_dialog.setCancelable(false);
		// Every key returns true, so the dialog consumes all keys, including ones it ignores. Back
		// has to be handled here because the dialog is not cancelable.
		password_prompt_dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
			{
				log.i("PlayerActivity  password_prompt_dialog.setOnKeyListener  event: " + event);
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					// change to prev channel
					if (surface_view != null && surface_view.getPreviousPlayingChannel() == null)
					{
						log.i("PlayerActivity  password_prompt_dialog.setOnKeyListener KEYCODE_BACK ");
						finish();
					}
					else
					{
						if (password_prompt_dialog.isShowing() == true)
							password_prompt_dialog.dismiss();

						if (ChannelGallery.isShown() == true)
						{
							surface_view.setCurrentPlayingChannel(surface_view.getPreviousPlayingChannel());
						}

						surface_view.setCurrentPlayingChannel(surface_view.getPreviousPlayingChannel());
						// All three last-channel keys must agree, because the next up or down step
						// starts from LAST_CHANNEL_VIEWED.
						Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, surface_view.getCurrentPlayingChannel().title);
						Global.shared_preference.setValue(BraradexCacheKey.PLAYING_CHANNEL, surface_view.getCurrentPlayingChannel().channel_number);
						Global.shared_preference.setValue(BraradexCacheKey.LAST_CHANNEL_VIEWED, "" + surface_view.getCurrentPlayingChannel().channel_number);
						surface_view.requestFocus();
						Thread.currentThread().setName("Live");
					}

				}
				else
				{

					// Arrow and Enter handling runs only while shortPress is false.
					if (shortPress == false)
					{
						// Reacting only to ACTION_DOWN gives one channel step per press, not a
						// second step on key release.
						if (keyCode == KeyEvent.KEYCODE_DPAD_UP & event.getAction() == KeyEvent.ACTION_DOWN)
						{

							if (surface_view != null && surface_view.getCurrentPlayingChannel() != null)
							{
								if (password_prompt_dialog.isShowing() == true)
									password_prompt_dialog.dismiss();
								TVChannelObject next_channel = DatabaseQueries.getNextChannel(Integer.parseInt(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")), current_category_id, true, is_adult_content);
								if (next_channel == null)
								{
									next_channel = surface_view.getCurrentPlayingChannel();
								}

								if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) == true && PasswordActivity.password_entered != "") || utility.stringCompareIgnoreCase(next_channel.pin_protected, "true") == false)
								{
									new PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", false));
								}
								else
								{
									new PlayChannel().execute(new CustomVideoViewChangeChannel(next_channel, "KEYCODE_DPAD_UP", true));
								}
								new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),
										"keypad", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), next_channel.title).execute(0);
							}

						}
						else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN & event.getAction() == KeyEvent.ACTION_DOWN)
						{
							log.i("current playing channel: ",""+ surface_view.getCurrentPlayingChannel().channel_number);
							if (surface_view != null && surface_view.getCurrentPlayingChannel() != null)
							{
								if (password_prompt_dialog.isShowing() == true)
									password_prompt_dialog.dismiss();
								TVChannelObject prev_channel = DatabaseQueries.getNextChannel(Integer.parseInt(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED, "0")), current_category_id, false, is_adult_content);
								if (prev_channel == null)
								{
									prev_channel = surface_view.getCurrentPlayingChannel();
								}

								if ((utility.stringCompareIgnoreCase(pin, PasswordActivity.password_entered) == true && PasswordActivity.password_entered != "") || utility.stringCompareIgnoreCase(prev_channel.pin_protected, "true") == false)
								{
									new PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "KEYCODE_DPAD_DOWN", false));
								}
								else
								{
									new PlayChannel().execute(new CustomVideoViewChangeChannel(prev_channel, "KEYCODE_DPAD_DOWN", true));
								}
								new SendLog(Global.shared_preference.getString(BraradexCacheKey.LAST_CHANNEL_VIEWED_NAME, ""),
										"keypad", Global.shared_preference.getInt(BraradexCacheKey.LAST_CHANNEL_VIEWED_PLAYTIME, 0), prev_channel.title).execute(0);
							}
						}
						else if (keyCode == KeyEvent.KEYCODE_ENTER & event.getAction() == KeyEvent.ACTION_DOWN || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER & event.getAction() == KeyEvent.ACTION_UP))
						{
							password_prompt_dialog.dismiss();
							Thread.currentThread().setName("Live");
							new CheckPassword().execute("");
						}
					}
				}
				return true;
			}
		});
	}

	/***************************************************************************************************************************/

	public void setClosePlayerPromptDialog()
	{

		// show_new_close_player_dialog selects between the custom dialog and an AlertDialog
		// builder.
		if (show_new_close_player_dialog == false)
		{
			close_player_prompt_dialog = new Dialog(this, R.style.PasswordDialog);
			close_player_prompt_dialog.setCancelable(false);
			// This must also come before setContentView.
			close_player_prompt_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			close_player_prompt_dialog.setContentView(R.layout.close_player_prompt_dialog);
			ok_btn = (Button) close_player_prompt_dialog.findViewById(R.id.yes_btn);

			close_player_message = (TextView) close_player_prompt_dialog.findViewById(R.id.close_player_message);

			ok_btn.setFocusable(true);
			// Focus starts on the button, so a remote's OK key presses it.
			ok_btn.requestFocus();
			close_player_message.setText(getString(R.string.closeplayerdesc));

			ok_btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// hide(), unlike dismiss(), keeps the dialog so it can be shown again without
					// being rebuilt.
					close_player = false;
					close_player_prompt_dialog.hide();
				}
			});
		}
		else
		{
			setClosePlayerAlert();
		}

	}

	/***************************************************************************************************************************/

	public void setClosePlayerAlert()
	{
        // This only builds the alert; showing it happens elsewhere. Its single button is labelled
        // cancel and only resets close_player.
        close_player_alert = new AlertDialog.Builder(this, R.style.AlertDialogCustom).setMessage(getString(R.string.closeplayerdesc))
                .setIcon(R.drawable.braradex_logo_icon).setTitle(R.string.closeplayer)
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        close_player = false;
                    }
                }).setCancelable(false);

	}
}
