/*
 * Shows a user settings form for timezone, automatic timezone, player and message preferences,
 * fills it from the server, and sends changes back. onCreateView builds the controls first and
 * then starts GetUserSettings, whose reply fills the spinners and checkboxes through populateForm.
 * The submit button and the password dialog callback both gather the form with getParameters and
 * pass the map to UpdateUserSettings. When the server accepts an update, the password, automatic
 * timezone flag, timezone and player choice are cached in the global preferences and timezone
 * objects, and the form is then reloaded from the server.
 */
package com.mivivo.buddy.webtv.fragments.personal_activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.framework.utilityframe.log.log;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.UserSettingsObject;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.util.Server;
import com.mivivo.buddy.webtv.util.Util;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements the password dialog listener so that the dialog, which gets this fragment as its
 * target, can hand back the new password.
 */
public class SettingsFragment extends Fragment implements
        ChangePasswordDialogFragment.ChangePasswordDialogListener {

	private Spinner timezone,player;
	private CheckBox auto_timezone, get_messages;
	private Button btnSubmit, btnChangePassword;
	/**
	 * Captured in onCreate and used as the context for adapters, dialogs and toasts, so it must be
	 * set before onCreateView runs.
	 */
	private FragmentActivity thisActivity;
	private ArrayAdapter<CharSequence> timezone_adapter,player_adapter;
    /**
     * Holds the most recently shown password dialog so that onFinishChangePassword can dismiss it.
     */
    private ChangePasswordDialogFragment changePasswordDialog;
	private TableRow timezone_row, autotimezone_row;
	public static final String ARG_POSITION = "position";
	/**
	 * Defaults to -1 and is carried across recreation under ARG_POSITION by onCreate and
	 * onSaveInstanceState.
	 */
	int mCurrentPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
		}
		// Records this fragment's simple class name as the running screen in the shared
		// preferences, but only when those preferences exist.
		if (Global.shared_preference != null)
			Global.shared_preference.setValue(BraradexCacheKey.RUNNING_ACTIVITY, this.getClass().getSimpleName());
		thisActivity = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// App id "4" gets the TV layout. Both layouts must contain every view id that
		// initializeInputControls looks up.
		if (Util.AppID.equalsIgnoreCase("4"))
			view = inflater.inflate(R.layout.settings_tv_frag, container, false);
		else
			view = inflater.inflate(R.layout.settings_frag, container, false);
		// Controls and adapters must exist before the load starts, because populateForm reads
		// timezone_adapter and player_adapter and sets the spinners.
		initializeInputControls(view);
		new GetUserSettings().execute();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(ARG_POSITION, mCurrentPosition);
	}

    @Override
    public void onFinishChangePassword(String new_pass) {
		// Starts from the current form values, including the cached password, and then replaces
		// only the password. A successful update therefore caches the new password in encrypted
		// form.
		HashMap<String,String> parameters = getParameters();
		parameters.put("password", new_pass);
		new UpdateUserSettings().execute(parameters);
		// Dismisses the dialog right after queuing the update, without waiting for the server
		// reply.
		changePasswordDialog.dismiss();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	} 

	private void initializeInputControls(View view) {
		timezone = view.findViewById(R.id.settings_frag_timezone);
		player = view.findViewById(R.id.settings_frag_player);
		auto_timezone = view.findViewById(R.id.settings_frag_auto_timezone);
		get_messages = view.findViewById(R.id.settings_frag_get_messages);
		btnSubmit = view.findViewById(R.id.settings_frag_btnSubmit);
		btnChangePassword = view.findViewById(R.id.settings_frag_btnChangePassword);

		timezone_row = view.findViewById(R.id.personal_timezone_row);
		autotimezone_row = view.findViewById(R.id.personal_autotimezone_row);

		// App ids "4" and "2" hide both timezone rows. The spinners still exist, so getParameters
		// still reads a timezone from them.
		if (Util.AppID.equals("4") || Util.AppID.equals("2")) {
			timezone_row.setVisibility(View.GONE);
			autotimezone_row.setVisibility(View.GONE);
		}

		// Each timezone entry, both in the closed spinner and in its dropdown, is drawn in the
		// bundled bold font and the blue_purple color.
		timezone_adapter = new ArrayAdapter<CharSequence>(thisActivity,android.R.layout.simple_spinner_item,
				this.getResources().getStringArray(R.array.planets_array)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// The typeface is loaded from the assets again on every row render.
				Typeface externalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/JosefinSans-Bold.ttf");
				((TextView)v).setTypeface(externalFont);
				((TextView) v).setTextColor(getResources().getColor(R.color.blue_purple));
				return v;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				Typeface externalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/JosefinSans-Bold.ttf");
				((TextView)v).setTypeface(externalFont);
				((TextView) v).setTextColor(getResources().getColor(R.color.blue_purple));
				return v;
			}
		};

		timezone_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timezone.setAdapter(timezone_adapter);

		// Player entries get the same font and color. populateForm finds an entry by the exact
		// player string the server sends.
		player_adapter = new ArrayAdapter<CharSequence>(thisActivity,android.R.layout.simple_spinner_item,
				this.getResources().getStringArray(R.array.players_array)) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				Typeface externalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/JosefinSans-Bold.ttf");
				((TextView)v).setTypeface(externalFont);
				((TextView) v).setTextColor(getResources().getColor(R.color.blue_purple));
				return v;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				View v = super.getDropDownView(position, convertView, parent);
				Typeface externalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/JosefinSans-Bold.ttf");
				((TextView)v).setTypeface(externalFont);
				((TextView) v).setTextColor(getResources().getColor(R.color.blue_purple));
				return v;
			}
		};

		player_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		player.setAdapter(player_adapter);
		btnChangePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showChangePasswordDialog();
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HashMap<String,String> parameters = getParameters();
				new UpdateUserSettings().execute(parameters);
			}
		});

		auto_timezone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A checked automatic timezone disables manual choice. populateForm applies the
				// same rule after loading.
				timezone.setEnabled(!auto_timezone.isChecked());
			}
		});
	}

	/**
	 * Builds the body for an update from the current widgets and the cached credentials. Every key
	 * is always present; pin, show_adult and password stay empty strings unless an encrypted
	 * password is cached.
	 */
	private HashMap<String,String> getParameters() {
		String auto_timezone_value, get_messages_value,
				show_adult = "",
				password = "",
				pin = "";
		auto_timezone_value = String.valueOf(auto_timezone.isChecked());
		get_messages_value = String.valueOf(get_messages.isChecked());
		try {
			if (Global.shared_preference != null && Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED)) {
				// Decrypts the cached password with the locally stored key. If decryption throws,
				// the catch leaves password, show_adult and pin as empty strings.
				password = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.PASSWORD_ENCRYPTED, ""),
						Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
				show_adult = "" + Global.shared_preference.getBoolean(BraradexCacheKey.SHOWADULT, false);
				pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String,String> parameters = new HashMap<String, String>();
		parameters.put("pin", pin);
		// Drops the first three characters and everything from the first colon onward. For example
		// "UTC+5:00" becomes "+5" and "UTC 0:00" becomes " 0"; UpdateUserSettings later strips the
		// plus sign and spaces to get an integer.
		parameters.put("timezone", timezone.getSelectedItem().toString().substring(3).split(":")[0]);
		parameters.put("auto_timezone", auto_timezone_value);
		parameters.put("show_adult", show_adult);
		// Sends the visible label of the player entry. UpdateUserSettings decides the cached
		// player by spinner position instead.
		parameters.put("player", player.getSelectedItem().toString());
		parameters.put("get_messages", get_messages_value);
		parameters.put("password", password);

		return parameters;
	}

	private void showChangePasswordDialog() {
		FragmentManager fragmentManager = thisActivity.getSupportFragmentManager();
		ChangePasswordDialogFragment changePasswordDialog = this.changePasswordDialog;
		// A new dialog is created on every click. The target fragment with request code 300 is
		// what lets the dialog call onFinishChangePassword.
		this.changePasswordDialog = ChangePasswordDialogFragment.newInstance(new Bundle());
		this.changePasswordDialog.setTargetFragment(SettingsFragment.this, 300);
		this.changePasswordDialog.show(fragmentManager, "change_password_frag");
	}

	private void populateForm(ArrayList<UserSettingsObject> settingsList) {
		// Only the first settings object is used; a reply without one leaves the form as it is.
		if (settingsList == null || settingsList.isEmpty()) {
			return;
		}
		// Overwriting the timezone field changes the stored settings object itself.
		UserSettingsObject settings = settingsList.get(0);
		if (settings.timezone.equals("0")) {
			// The server's "0" is padded to " 0" so the lookup below matches "UTC 0:00", the
			// reverse of the substring step in getParameters.
			settings.timezone = " 0";
		}
		// Rebuilds the label from the offset, so "+5" looks up "UTC+5:00".
		// ArrayAdapter.getPosition returns -1 when no entry matches.
		int timezoneSpinnerPosition = timezone_adapter.getPosition("UTC" + settings.timezone + ":00");
		timezone.setSelection(timezoneSpinnerPosition);
		int playerSpinnerPosition = player_adapter.getPosition(settings.player);
		log.i("SettingsFragment populateForm settings.player: " + settings.player + " playerSpinnerPosition: " +playerSpinnerPosition);
		player.setSelection(playerSpinnerPosition);
		auto_timezone.setChecked(settings.auto_timezone);
		get_messages.setChecked(settings.get_messages);
		timezone.setEnabled(!auto_timezone.isChecked());
	}

	/**
	 * Fetches the user's settings and fills the form. A blocking progress dialog stays open until
	 * a reply or an error arrives.
	 */
	class GetUserSettings extends AsyncTask<HashMap, String, String> {

		ProgressDialog progressDialog;
		/**
		 * Filled by a successful reply and read again in onError, which fills the form only when
		 * this list is already set.
		 */
		ArrayList<UserSettingsObject> settingsList;
		int status;
		String message;

		public GetUserSettings() {
			// Builds the dialog when the task is constructed, so thisActivity must already be set.
			this.progressDialog = new ProgressDialog(thisActivity);
		}

		protected void onPreExecute() {
			progressDialog.setMessage(getString(R.string.downloading));
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the form cannot be used until one of the listeners below
			// dismisses the dialog.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(HashMap... args) {
			AndroidNetworking.enableLogging();
			// The task's arguments are ignored; the body holds only the base request parameters
			// from MakeWebRequests.
			HashMap<String,String> parameters = MakeWebRequests.httpRequestParameters1();
			// Responses may be reused from cache for up to 86400 seconds, which is one day.
			AndroidNetworking.post(Server.AppHost + "/apiv2/customer_app/settings")
					.setUserAgent(System.getProperty("http.agent"))
					.addBodyParameter(parameters)
					.setTag("UserSettings")
					.setPriority(Priority.HIGH)
					.setMaxAgeCacheControl(86400, TimeUnit.SECONDS)
					.build()
					.setAnalyticsListener(new AnalyticsListener() {
						@Override
						public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
							log.i("UserSettings timeTakenInMillis : " + timeTakenInMillis);
							log.i("UserSettings bytesSent : " + bytesSent);
							log.i("UserSettings bytesReceived : " + bytesReceived);
							log.i("UserSettings isFromCache : " + isFromCache);
						}
					}).getAsJSONObject(new JSONObjectRequestListener() {
				@Override
				public void onResponse(JSONObject response) {
					GsonBuilder gson = new GsonBuilder();
					Type collectionType;
					// The first parse reads only the status code and the extra_data message. The
					// second parse reads the same JSON again with a typed list of settings.
					collectionType = new TypeToken<ServerResponseObject>(){}.getType();
					//noinspection unchecked
					ServerResponseObject res = gson.create().fromJson(String.valueOf(response), collectionType);
					message = res.extra_data;
					status = res.status_code;
					collectionType = new TypeToken<ServerResponseObject<UserSettingsObject>>(){}.getType();
					//noinspection unchecked
					ServerResponseObject<UserSettingsObject> json= gson.create().fromJson(String.valueOf(response),collectionType);
					log.i("response i personal/get user settings" + response);
					settingsList = json.response_object;
					// populateForm returns without change when the list is null or empty.
					populateForm(settingsList);
					// The dialog is closed here rather than in onPostExecute, because
					// doInBackground returns as soon as the request is queued.
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				}

				@Override
				public void onError(ANError error) {
					// handle error
					if(message != null && !message.equalsIgnoreCase("") && status != 0){
						Toast.makeText(thisActivity, status+" : "+message, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(thisActivity, thisActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
					}
					if (settingsList != null)
						populateForm(settingsList);
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				}
			});
			// Returns right after queuing. All results are handled in the listener callbacks.
			return null;
		}
	}

	/**
	 * Sends the given settings, then, if the server takes them, caches password, timezone and
	 * player choice locally; either way it reloads the form.
	 */
	class UpdateUserSettings extends AsyncTask<HashMap, String, String> {
		/**
		 * Both fields are set from the parsed reply in onResponse and read by onError for its
		 * toast.
		 */
		String message;
		int status;

		@Override
		protected String doInBackground(HashMap... args) {
			try {
				// Keeps a reference to the caller's map so the success branch can read back
				// exactly what was sent.
				final HashMap params = args[0];
				HashMap<String,String> parameters = MakeWebRequests.httpRequestParameters1();
				// Merges the base request parameters into the caller's map itself. Any key present
				// in both takes the base value.
				args[0].putAll(parameters);
				AndroidNetworking.post(Server.AppHost + "/apiv2/customer_app/update_user_settings")
						.setUserAgent(System.getProperty("http.agent"))
						.addBodyParameter(args[0])
						.setTag("UpdateUserSettings")
						.setPriority(Priority.HIGH)
						.build()
						.setAnalyticsListener(new AnalyticsListener() {
							@Override
							public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
								log.i("UpdateUserSettings timeTakenInMillis : " + timeTakenInMillis);
								log.i("UpdateUserSettings bytesSent : " + bytesSent);
								log.i("UpdateUserSettings bytesReceived : " + bytesReceived);
								log.i("UpdateUserSettings isFromCache : " + isFromCache);
							}
						}).getAsJSONObject(new JSONObjectRequestListener() {
					@Override
					public void onResponse(JSONObject response) {
						GsonBuilder gson = new GsonBuilder();
						Type collectionType;
						collectionType = new TypeToken<ServerResponseObject>(){}.getType();
						//noinspection unchecked
						ServerResponseObject res = gson.create().fromJson(String.valueOf(response), collectionType);
						message = res.extra_data;
						status = res.status_code;
						collectionType = new TypeToken<ServerResponseObject<UserSettingsObject>>(){}.getType();
						//noinspection unchecked
						ServerResponseObject<UserSettingsObject> object = gson.create().fromJson(String.valueOf(response), collectionType);
						log.i("response i personal/update user settings" + response);
						// Only an update that the server takes is cached locally.
						if (status < 300) {
							try {
								// Caches the password that was just sent, encrypted with the local
								// key. After a password change this is the new password; after a
								// plain submit it is the decrypted cached one.
								Global.shared_preference.setValue(BraradexCacheKey.PASSWORD_ENCRYPTED, Encryption.Encrypt(params.get("password").toString(),
										Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, "")));
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							Global.auto_timezone = Boolean.parseBoolean(params.get("auto_timezone").toString());
							// Turns the sent offset into an integer, for example "+5" becomes 5, "
							// 0" becomes 0 and "-3" stays -3.
							int timez = Integer.parseInt(params.get("timezone").toString().replace("+", "").trim());
							Global.timeZone.setTimeZone(timez);

							// Spinner position 0 is cached as the default player; any other
							// position is stored as the "ExoPlayer" choice.
							if(player.getSelectedItemPosition()==0) {
								Global.shared_preference.setValue(BraradexCacheKey.DefaultPlayer, true);
								Global.shared_preference.setValue(BraradexCacheKey.PLAYER,"Default");
							}
							else {
								Global.shared_preference.setValue(BraradexCacheKey.DefaultPlayer, false);
								Global.shared_preference.setValue(BraradexCacheKey.PLAYER,"ExoPlayer");
							}
						}

						// The message and the reload need the activity for their dialog and strings,
						// so they run only while this fragment is still attached.
						if (isAdded()) {
							// A status below 300 shows the success string; otherwise the server's
							// extra_data message is shown. The reload then refreshes the form from
							// the server.
							Toast.makeText(thisActivity, status+" : "+(status < 300 ? getString(R.string.editsuccesstext) : message), Toast.LENGTH_LONG).show();
							new GetUserSettings().execute();
						}
					}

					@Override
					public void onError(ANError error) {
						// handle error
						if(message != null && !message.equalsIgnoreCase("") && status != 0){
							Toast.makeText(thisActivity, status+" : "+message, Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(thisActivity, thisActivity.getString(R.string.network), Toast.LENGTH_LONG).show();
						}
						// Reloads the form after a failed update as well, but only while the
						// fragment is attached.
						if (isAdded())
							new GetUserSettings().execute();
					}
				});
			} catch (Exception e) {
				// Catches exceptions thrown while building or queuing the request. In that case no
				// toast appears and the form is not reloaded.
				e.printStackTrace();
			}
			return null;
		}
	}
}
