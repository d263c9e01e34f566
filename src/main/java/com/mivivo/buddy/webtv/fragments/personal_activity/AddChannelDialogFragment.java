/*
 * Dialog that collects a new channel's name, description, stream address and category, then hands
 * them to the fragment that opened it. Categories come from DatabaseQueries and fill a spinner
 * that uses a bundled font. The submit button checks that name and stream are filled in and then
 * calls sendBackResult. That method casts getTargetFragment() to AddChannelDialogListener and
 * passes a map of strings, so the caller must set a target fragment that implements the interface
 * before showing the dialog.
 */
package com.mivivo.buddy.webtv.fragments.personal_activity;

import android.app.Activity;
import android.graphics.Color;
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

public class AddChannelDialogFragment extends DialogFragment {

    //interface used to communicate with the target fragment
    public interface AddChannelDialogListener {
        /**
         * The map holds the keys title, description, stream, icon_url (always empty) and genre_id.
         */
        void onFinishAddChannel(HashMap<String,String> info);
    }

    private EditText name;
    private EditText description;
    private EditText stream;
    private Spinner category;
    private Button submitBtn;
    /**
     * Category names in the same order as the list they were built from, so a spinner position is
     * also an index into that list.
     */
    private String[] catString;
    private ArrayAdapter<CharSequence> category_adapter;
    /**
     * Loaded in onViewCreated; sendBackResult uses it to turn the selected spinner position into a
     * category id.
     */
    private ArrayList<ChannelCategoryObject> cat;
    private FragmentActivity thisActivity;

    /**
     * Draws dropdown rows with black text on the system dropdown layout, reusing convertView when
     * one is given.
     */
    class CategoriesCustomizedSpinnerAdapter extends ArrayAdapter<String> {

        private Activity context;
        ArrayList<String> data = null;

        public CategoriesCustomizedSpinnerAdapter(Activity context, int resource,
                                                  ArrayList<String> objects) {
            super(context, resource, objects);
            this.context = context;
            data = objects;
        }

        @Override
        public View getDropDownView (int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            if (row == null)
            {
                LayoutInflater inflater = context.getLayoutInflater();
                //-- this is the default system layout:
                row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            String item = data.get(position);

            // A null entry leaves the row's text unchanged; on a recycled row, that is the
            // previous item's text.
            if (item != null)
            {
                TextView text = (TextView) row.findViewById (android.R.id.text1);

                text.setTextColor (Color.BLACK);
                text.setText(item);
            }

            return row;
        }
    }

    /**
     * Passes an empty arguments bundle, so the dialog starts with no preset data.
     */
    public static AddChannelDialogFragment newInstance() {
        AddChannelDialogFragment frag = new AddChannelDialogFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept so the adapter can be built against the activity later, in onViewCreated.
        thisActivity =
                getActivity();
        //set the activity layout
        return inflater.inflate(R.layout.add_channel_frag, container);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cat = DatabaseQueries.getAllCategoriesObjects();

        getDialog().setTitle(getString(R.string.add_new_channel));
        //show keyboard
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        view.setBackgroundColor(getResources().getColor(R.color.White1));//change window color

        //initialize vars
        name = (EditText) view.findViewById(R.id.add_channel_frag_title);
        description = (EditText) view.findViewById(R.id.add_channel_frag_description);
        stream = (EditText) view.findViewById(R.id.add_channel_frag_stream);
        submitBtn = (Button) view.findViewById(R.id.add_channel_frag_btnSubmit);
        category = (Spinner) view.findViewById(R.id.add_channel_frag_category);
        //get categories from DB
        ArrayList<ChannelCategoryObject> cat = DatabaseQueries.getAllCategoriesObjects();
        catString = new String[cat.size()];
        //transform the values from object to string
        for(int i=0; i<cat.size(); i++)
        {
            catString[i] = cat.get(i).name;
        }
        // Overrides both the closed spinner view and the dropdown rows to apply the same font and
        // color.
        category_adapter = new ArrayAdapter<CharSequence>(
                thisActivity,
                android.R.layout.simple_spinner_item,
                catString){

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                // The font is loaded from the assets each time a row is bound.
                Typeface externalFont=Typeface.createFromAsset(getContext().getAssets(), "fonts/JosefinSans-Bold.ttf");
                ((TextView) v).setTypeface(externalFont);
                ((TextView) v).setTextColor(getResources().getColor(R.color.blue_purple));
                return v;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View v = super.getView(position, convertView, parent);

                Typeface externalFont=Typeface.createFromAsset(getContext().getAssets(), "fonts/JosefinSans-Bold.ttf");
                ((TextView) v).setTypeface(externalFont);
                ((TextView) v).setTextColor(getResources().getColor(R.color.blue_purple));

                return v;
            }
        };
        category_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        category.setAdapter(category_adapter);

        //handle the submit button
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //name and stream are required; if given send back the data
                if(name.getText().toString().length()==0 || stream.getText().toString().length()==0)
                    Toast.makeText(getActivity(), getString(R.string.requiredStream), Toast.LENGTH_LONG).show();
                else
                    sendBackResult();
            }
        });
    }

    public void sendBackResult() {
        // Notice the use of `getTargetFragment` which will be set when the
        // dialog is displayed
        AddChannelDialogListener listener = (AddChannelDialogListener) getTargetFragment();
        //return the values to the target fragment
        HashMap<String, String> input = new HashMap<>();
        input.put("title", name.getText().toString());
        input.put("description", description.getText().toString());
        input.put("stream", stream.getText().toString());
        input.put("icon_url", "");
        // With no categories, getSelectedItemPosition returns -1 and cat.get throws. Otherwise,
        // position 2 sends the id of the third category as a string.
        input.put("genre_id", "" + cat.get(category.getSelectedItemPosition()).id);
        log.i("AddChannelDialogFragment sendBackResult "+category.getSelectedItem().toString() +
                " ID: " + cat.get(category.getSelectedItemPosition()).id);
        //send the hash map
        listener.onFinishAddChannel(input);
    }

}
