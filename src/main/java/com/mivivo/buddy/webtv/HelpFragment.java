/*
 * Shows a fixed help text under a title passed in through newInstance. The title lives in a plain
 * field, so onSaveInstanceState writes it under KEY_CONTENT and onCreate reads it back when the
 * fragment is recreated. A fragment built by the default constructor with no saved state shows
 * "???".
 */
package com.mivivo.buddy.webtv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Help tab: the tab's title over the help text of the login screen.
 */
public class HelpFragment extends Fragment {
    private static final String KEY_CONTENT = "HelpFragment:Content";
    private String mContent = "???";

    public static HelpFragment newInstance(String content) {
        HelpFragment fragment = new HelpFragment();
        // The title is set directly, not through arguments; onSaveInstanceState is what carries it
        // across recreation.
        fragment.mContent = content;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.help_frag, container, false);
        ((TextView) v.findViewById(R.id.help_title)).setText(mContent);
        ((TextView) v.findViewById(R.id.help_text)).setText(R.string.help_text);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString(KEY_CONTENT, mContent);
    }
}
