/*
 * LinearLayout that inflates custom_menu_item into itself and fills it from a MenuObject. The icon
 * is read from the app's private file named after the object's icon URL. The user drawable is used
 * when that file cannot be opened or decoded. The title is set from the object's title. Every
 * constructor calls init after storing the inflater and context.
 */
package com.mivivo.buddy.webtv;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.mivivo.buddy.webtv.database.objects.MenuObject;
import com.mivivo.buddy.webtv.global.Global;

public class CustomMenuItem extends LinearLayout { 
	   LayoutInflater mInflater;
	   private MenuObject menuObject;
	   private Context mContext;
	    
	    public CustomMenuItem(Context context , MenuObject menuItem ) {
	        super(context); 
	        mInflater = LayoutInflater.from(context);
	        menuObject = menuItem;
	        mContext = context;
	        init();
	    }
	    public CustomMenuItem(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);  
	        mInflater = LayoutInflater.from(context);
	        mContext = context;
	        init();
	    }
	    public CustomMenuItem(Context context, AttributeSet attrs ) {
	        super(context, attrs);  
	        mInflater = LayoutInflater.from(context);
	        mContext = context;
	        init();
	    }
	    public void init()
	    {
	        // With this as root and attachToRoot true, inflate returns this layout, so the lookups
	        // below search its new children.
	        View v = mInflater.inflate( R.layout.custom_menu_item, this, true );

	       	         
	        ImageView image = (ImageView) v.findViewById(R.id.image);
	        InputStream in = null;
	        try {
	        	 
	        	in = mContext.openFileInput(Global.getFilenameFromUrl(menuObject.icon));
	        	Drawable icon = Drawable.createFromStream(in, "Image"); 
	            // createFromStream returns null for undecodable data, which also falls back to the
	            // user drawable.
	            if( icon == null ){ 
	            	image.setBackgroundResource(R.drawable.user);
	            }else{
	            	image.setBackground( icon );
	            } 
	        } catch (Exception g) { 
	        	image.setBackgroundResource(R.drawable.user);
	            // Something went wrong
	            g.printStackTrace();
	        } finally {
	            // The stream is closed whether or not decoding worked; a failed close is only
	            // printed.
	            if (in != null) {
	                try { in.close(); } catch (IOException e) { e.printStackTrace(); }
	            }
	        }
	        TextView title = (TextView)v.findViewById(R.id.title);
	        title.setText( menuObject != null ? menuObject.title : null );

	          
	    } 
	 
	     
}
