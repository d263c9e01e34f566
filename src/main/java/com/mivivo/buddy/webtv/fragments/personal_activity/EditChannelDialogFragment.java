/*
 * Shows a dialog for editing one channel, filled in from the arguments channel_title, stream_url,
 * description, genre_id and channel_number. The category spinner lists every category from
 * DatabaseQueries and starts on the one whose id matches genre_id. Submit requires a title and a
 * stream, then sends all fields to the target fragment. Delete sends only the channel number. Both
 * go through the single onFinishEditChannel callback.
 */
package com.mivivo.buddy.webtv.fragments.personal_activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.database.DatabaseQueries;
import com.mivivo.buddy.webtv.database.objects.ChannelCategoryObject;

import java.util.ArrayList;
import java.util.HashMap;

public class EditChannelDialogFragment extends DialogFragment 
{
	private EditText name, description, stream;
	private Spinner category;
	private ArrayAdapter<CharSequence> category_adapter;
	private Button submitBtn, deleteBtn;
	/**
	 * Kept alongside catString, index for index, so a spinner position can be turned back into a
	 * category id in sendBackResult.
	 */
	private ArrayList<ChannelCategoryObject> cat;
	private String[] catString;
	private FragmentActivity thisActivity;
    /**
     * Spinner start position; stays 0, the first category, when no id matches genre_id.
     */
    private int cat_position = 0;
	
	public EditChannelDialogFragment()
	{
		
	}
	
	public static EditChannelDialogFragment newInstance(Bundle args)
	{
		log.i("EditChannelDialogFragment newInstance args: " + args.toString());
		EditChannelDialogFragment newInstance = new EditChannelDialogFragment();
		newInstance.setArguments(args);
		
		return newInstance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
		thisActivity = getActivity();
        return inflater.inflate(R.layout.edit_channel_frag, container);
    }
	
	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		
		getDialog().setTitle(getString(R.string.edit_new_channel));
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		name = (EditText) view.findViewById(R.id.edit_channel_frag_title);
		description = (EditText) view.findViewById(R.id.edit_channel_frag_description);
		stream = (EditText) view.findViewById(R.id.edit_channel_frag_stream);
		submitBtn = (Button) view.findViewById(R.id.edit_channel_frag_btnSubmit);
		deleteBtn = (Button) view.findViewById(R.id.delete_channel_frag_btnSubmit);
		
		name.setText(getArguments().getString("channel_title"));
		stream.setText(getArguments().getString("stream_url"));
		description.setText(getArguments().getString("description"));
		// Puts each cursor after the filled-in text, so typing appends rather than inserting at
		// the start.
		name.setSelection(name.getText().length());
		stream.setSelection(stream.getText().length());
		description.setSelection(description.getText().length());
		
		category = (Spinner) view.findViewById(R.id.edit_channel_frag_category);
        cat = DatabaseQueries.getAllCategoriesObjects();
        catString = new String[cat.size()];
        for(int i=0 ; i<cat.size() ; i++)
        {
            catString[i] = cat.get(i).name;
            // getInt gives 0 when genre_id is absent. The loop doesn't stop at a match, so if ids
            // repeat the later index wins. For example, genre_id 7 with category ids [3, 7, 9]
            // gives cat_position 1.
            if(getArguments().getInt("genre_id") == cat.get(i).id)
            {
            	cat_position = i;
            }
        }
        
        category_adapter = new ArrayAdapter<CharSequence>(thisActivity, android.R.layout.simple_spinner_item, catString)
        {
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent)
    		{
        		View v = super.getView(position, convertView, parent);
    			// The font is loaded from assets on each call. Both overrides give the closed
    			// spinner and its drop-down rows the same font and colour.
    			Typeface externalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/JosefinSans-Bold.ttf");
    			((TextView) v).setTypeface(externalFont);
    			((TextView) v).setTextColor(getResources().getColor(R.color.blue_purple));
    			return v;
    		}
    		
    		@Override
    		public View getDropDownView(int position, View convertView, ViewGroup parent)
    		{
    			View v = super.getDropDownView(position, convertView, parent);
    			Typeface externalFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/JosefinSans-Bold.ttf");
    			((TextView) v).setTypeface(externalFont);
    			((TextView) v).setTextColor(getResources().getColor(R.color.blue_purple));
    			return v;
    		}
        };
        category_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        category.setAdapter(category_adapter);
        category.setSelection(cat_position);
        
		submitBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only title and stream are required; description may be left empty.
				if (name.getText().toString().length() != 0 && stream.getText().toString().length() != 0)
				{
					sendBackResult();
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.requiredStream), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		deleteBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deleteChannel();
			}
		});
	}

	public interface EditChannelDialogListener 
	{
		void onFinishEditChannel(HashMap<String, String> input); // Defines the format of onFinishEditChannel() the target fragment must implement
	}
	
	/**
	 * Every value is a string, so genre_id is turned into text. The spinner position is used as an
	 * index into cat, so the category list must not be empty. The dialog is not dismissed here.
	 */
	public void sendBackResult()
	{
		EditChannelDialogListener listener = (EditChannelDialogListener) getTargetFragment();
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("title", name.getText().toString());
		input.put("description", description.getText().toString());
		input.put("stream_url", stream.getText().toString());
		input.put("channel_number", getArguments().getString("channel_number"));
		// With category ids [3, 7, 9] and the second item selected, position 1 gives genre_id "7".
		input.put("genre_id", "" + cat.get(category.getSelectedItemPosition()).id);
		log.i("EditChannelDialogFragment sendBackResult input: " + input.toString());
		listener.onFinishEditChannel(input);
	}
	
	/**
	 * Delete uses the same callback as edit. Its map holds only channel_number, while an edit map
	 * also has title, description, stream_url and genre_id.
	 */
	public void deleteChannel()
	{
		EditChannelDialogListener listener = (EditChannelDialogListener) getTargetFragment();
		HashMap<String, String> input = new HashMap<String, String>();
		input.put("channel_number", getArguments().getString("channel_number"));
		listener.onFinishEditChannel(input);
	}
}
