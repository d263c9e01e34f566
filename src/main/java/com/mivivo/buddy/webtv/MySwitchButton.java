/*
 * A Button that keeps its on/off state in the public field on and picks its background from that
 * state once, at construction.
 */
package com.mivivo.buddy.webtv;

import android.content.Context;
import android.widget.Button;

public class MySwitchButton extends Button
{   
    public boolean on;    
    
    public MySwitchButton(Context ctx, boolean ison) 
    {
        super(ctx);
        on = ison;
        if (on)
        { 
            this.setBackgroundResource(R.drawable.ppo);
        }
        else  //off
        {
            this.setBackgroundResource(R.drawable.jjo); 
        } 
    }    
}
