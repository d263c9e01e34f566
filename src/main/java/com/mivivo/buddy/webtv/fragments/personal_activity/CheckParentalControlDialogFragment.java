/*
 * Shows a PIN prompt for parental control and checks the typed PIN against the one kept in
 * Global.shared_preference. A correct PIN is reported to the target fragment through
 * CheckParentalControlDialogListener. A wrong PIN shows a toast and leaves the dialog open. The
 * forgot-PIN button asks for confirmation in an AlertDialog, then runs the forgotPin task, which
 * calls MakeWebRequests.forgotPin off the UI thread and reports the outcome in a toast.
 */
package com.mivivo.buddy.webtv.fragments.personal_activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.objects.ServerResponseObject;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.ForgotPinObject;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;
import com.mivivo.buddy.webtv.web.MakeWebRequests;

public class CheckParentalControlDialogFragment extends DialogFragment 
{
	private EditText user_typed_pin;
	private Button submitBtn, forgotPIN;
	
	public CheckParentalControlDialogFragment()
	{
		
	}
	
	public static CheckParentalControlDialogFragment newInstance(Bundle bundle)
	{
	    CheckParentalControlDialogFragment f = new CheckParentalControlDialogFragment();
	    f.setArguments(bundle);
	
	    return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.check_parental_control_frag, container);
    }
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		getDialog().setTitle(getString(R.string.enteryourpin));
		// Asks for the soft keyboard to open as soon as the dialog appears, so the PIN can be
		// typed at once.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		user_typed_pin = (EditText) view.findViewById(R.id.check_parental_control_frag_actual_pin);
		submitBtn = (Button) view.findViewById(R.id.check_parental_control_frag_btnSubmit);
		forgotPIN = (Button) view.findViewById(R.id.check_parental_control_frag_forgotPIN);

		submitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String pin = user_typed_pin.getText().toString();
				boolean parentalCheck = verifyPin(pin);
				if(parentalCheck)
				{
					// The target fragment must implement CheckParentalControlDialogListener, or
					// this cast throws ClassCastException. The dialog is not dismissed here, so
					// closing it is left to the listener.
					CheckParentalControlDialogListener listener = (CheckParentalControlDialogListener) getTargetFragment();
					listener.onParentalControlCheck();
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.incorrectpin), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		forgotPIN.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
						.setMessage(getString(R.string.forgotpindialog)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
				                    {
										@Override
										public void onClick(DialogInterface dialog, int which)
										{		
										    // Only the yes button starts the reset request; the no
										    // button just closes the alert.
										    new forgotPin().execute();
										}
				                    }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
				                    {
										@Override
										public void onClick(DialogInterface dialog, int which)
										{

										}
				                    });
				
				builder.setCancelable(true).show();
			}
		});
	}
	
	// listener must implement this inteface
	public interface CheckParentalControlDialogListener 
	{
		void onParentalControlCheck();
	}
	
	/**
	 * Returns true only when the typed text equals the stored PIN exactly. The stored PIN is read
	 * only when shared preferences exist and PASSWORD_ENCRYPTED is set. Otherwise, or if reading
	 * throws, pin stays "" and only an empty entry matches. For example, with "1234" stored,
	 * typing "1234" passes and "1234 " fails.
	 */
	private boolean verifyPin(String user_typed_pin)
	{
		String pin = "";
		try
		{
			if(Global.shared_preference != null)
			{
				if(Global.shared_preference.isSet(BraradexCacheKey.PASSWORD_ENCRYPTED))
				{
					pin = Global.shared_preference.getString(BraradexCacheKey.PIN, "");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		log.i("eureka 4  ");
		return user_typed_pin.equals(pin);
	}
	
	/**
	 * Runs the forgot-PIN request in three steps. onPreExecute shows a progress dialog on the UI
	 * thread, doInBackground makes the web call on a worker thread, and onPostExecute hides the
	 * dialog and shows a toast. As an inner class, it uses the fragment's getActivity and
	 * getString.
	 */
	class forgotPin extends AsyncTask<String, String, String>
	{
		private ServerResponseObject<ForgotPinObject> obj;
		private ProgressDialog progress_dialog;
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
            
            progress_dialog = new ProgressDialog(getActivity());
            progress_dialog.setMessage(getString(R.string.downloading));
            progress_dialog.setIndeterminate(true);
            // Not cancelable, so the user can't dismiss it with back; only onPostExecute closes
            // it.
            progress_dialog.setCancelable(false);
            
            if(progress_dialog != null)
            {
            	if(!progress_dialog.isShowing())
            	{
            		progress_dialog.show();
            	}
            }
        }
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				// On failure the error text is returned, so onPostExecute can show it instead of
				// the reset message.
				MakeWebRequests.forgotPin();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return e.toString();
			}
			
			return "";
		}
		
		@Override
		protected void onPostExecute(String background_response)
		{
		     super.onPostExecute(background_response);
		     
		     if (progress_dialog != null)
		     {
		    	 if (progress_dialog.isShowing())
		    	 {
		    		 // Cleared after dismissing, so the task holds no dialog once the request is
		    		 // done.
		    		 progress_dialog.dismiss();
		    		 progress_dialog = null;
		    	 }
		     }
		     
		     // doInBackground returns "" on success, so only the resetpasswordrequested text is shown.
		     if (background_response != null && background_response.length() > 0)
		     {
		    	 Toast.makeText(getActivity(), background_response, Toast.LENGTH_LONG).show();
		    	 return;
		     }
		     Toast.makeText(getActivity(), background_response + getString(R.string.resetpasswordrequested), Toast.LENGTH_LONG).show();
		}
	}
}
