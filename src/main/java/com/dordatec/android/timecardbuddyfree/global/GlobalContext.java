/*
 * Holds one process-wide Context in an eagerly created singleton; it stays null until initContext
 * runs, and each call replaces it.
 */
package com.dordatec.android.timecardbuddyfree.global;

import android.content.Context;

public class GlobalContext 
{
	public Context context;
	
    private static GlobalContext ourInstance = new GlobalContext();
    public static GlobalContext getInstance() { return ourInstance; }
    
    private GlobalContext() { }
    
    public void initContext( Context context) {this.context = context;}
}
