package com.mivivo.buddy.webtv.fragments.personal_activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.framework.utilityframe.log.log;
import com.mivivo.buddy.webtv.R;
import com.mivivo.buddy.webtv.adapters.PersonalMenuItemsAdapter;
import com.mivivo.buddy.webtv.database.objects.personal_activity_objects.PersonalMenuItemObject;
import com.mivivo.buddy.webtv.encryption.Encryption;
import com.mivivo.buddy.webtv.global.Global;
import com.mivivo.buddy.webtv.util.BraradexCacheKey;

import java.util.ArrayList;

/**
 * Personal-area menu list. The container activity must implement onItemSelectedListener, and it
 * receives the clicked position.
 */
public class MenuFragment extends ListFragment
{
    private PersonalMenuItemsAdapter menuItemsAdapterNew;
    private PersonalMenuItemObject menuObject;
    private ArrayList<PersonalMenuItemObject> menuItemsArray;
    private static String[] MenuItems, menuItemsIconsArray;
    private ArrayAdapter menuItemsAdapter;
    private int layout_mask;

    // Container Activity must implement this interface
    public interface onItemSelectedListener
    {
        public void onItemSelected(int position);
    }

    // The container Activity must implement this interface so the frag can deliver messages
    private onItemSelectedListener mCallback;

    public MenuFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int layout = R.layout.custom_list_item;
        // Screen size bucket: SMALL=1, NORMAL=2, LARGE=3, XLARGE=4, UNDEFINED=0. Greater than
        // NORMAL means large or xlarge screens.
        layout_mask = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        String username = "User";

        if(layout_mask > Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            // The activated layouts are used only from Honeycomb on. Older devices keep
            // custom_list_item.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                layout = R.layout.custom_list_item_activated;
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                layout = R.layout.custom_list_item_activated_mobile;
            }
        }

        menuItemsArray = new ArrayList<PersonalMenuItemObject>();
        MenuItems = getResources().getStringArray(R.array.personal_activity_menu_items);
        menuItemsIconsArray = getResources().getStringArray(R.array.personal_activity_menu_items_icons);

        // Icons are paired with names by index, so the icons array must be at least as long as
        // MenuItems.
        for(int i = 0; i < MenuItems.length; i++)
        {
            menuObject = new PersonalMenuItemObject();
            menuObject.menuItemName = MenuItems[i];
            menuObject.menuItemIconUrl = menuItemsIconsArray[i];
            menuItemsArray.add(menuObject);
        }

        try
        {
            // If decryption or preference reading throws, username stays "User".
            username = Encryption.Decrypt(Global.shared_preference.getString(BraradexCacheKey.USERNAME_ENCRYPTED, ""), Global.shared_preference.getString(BraradexCacheKey.ENCRYPTED_LOCAL_ENCRYPTION_KEY, ""));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // MenuItems is static, so this replacement is shared by every instance. menuItemsArray was
        // filled earlier, so its first name is replaced here as well.
        if(layout_mask > Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            // Set the first menu item username for tablet view
            MenuItems[0] = username;
            menuItemsArray.get(0).menuItemName = username;
        }

        // String Adapter over MenuItems
        menuItemsAdapter = new ArrayAdapter<String>(getActivity(), layout, android.R.id.text1, MenuItems);
        menuItemsAdapterNew = new PersonalMenuItemsAdapter(getActivity(), menuItemsArray);

        // Assign Menu items to the ListView using a Custom Adapter
        setListAdapter(menuItemsAdapterNew);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ListView listView = getListView();

        // Less than LARGE covers small, normal and undefined sizes.
        if(layout_mask < Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            listView.setBackgroundColor(getResources().getColor(R.color.first_blue));
        }

        listView.setDivider(null);
        listView.setDividerHeight(0);

        if(layout_mask > Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            // The top padding of 100 is in raw pixels, not dp.
            listView.setPadding(0, 100, 0, 0);
            // Changes the existing layout params in place. Before the first layout pass,
            // getWidth() usually logs 0.
            listView.getLayoutParams().width = (int) getResources().getDimension(R.dimen.personal_left_menu_width);
            log.i("MenuFragment onViewCreated listView.getLayoutParams().width: " + listView.getLayoutParams().width);
            log.i("MenuFragment onViewCreated listView.getWidth(): " + listView.getWidth());
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // When in two-pane layout, set the ListView to highlight the selected list item
        // (We do this during onStart because at the point the ListView is available.)
        if (getFragmentManager().findFragmentById(R.id.item_fragment_container) != null)
        {
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            // Highlights item 0 when the fragment starts.
            getListView().setItemChecked(0, true);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception.
        try
        {
            // A failed cast is rethrown with a message naming the activity, so a missing interface
            // fails at attach time rather than on first click.
            mCallback = (onItemSelectedListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnItemSelectedListener");
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Notify the parent activity of selected item
        super.onListItemClick(l, v, position, id);
        mCallback.onItemSelected(position);
        // Keeps the clicked row highlighted. With the default CHOICE_MODE_NONE (single pane), this
        // has no visible effect.
        getListView().setItemChecked(position, true);
    }
}
