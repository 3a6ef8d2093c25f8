/*
 * Hosts a MyOrdersFragment of the orders awaiting review inside R.id.content.
 */
package com.caltavio.app.ui;

import android.os.Bundle;

import com.caltavio.app.R;
import com.caltavio.app.ui.base.BaseActivity;

public class WaitEvaluate2Activity extends BaseActivity {
	 public static final String TAG =
			 WaitEvaluate2Activity.class.getSimpleName();
	 MyOrdersFragment fragment;
	
	 
	 
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wait_evaluate);   
        
        if(fragment==null){
        	fragment = MyOrdersFragment.newInstance(MyOrdersFragment.ORDERS_TYPE_WAIT_EVALUATE);
        }
       
        
        // commitAllowingStateLoss is used, so the replace does not throw if the activity's state
        // has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commitAllowingStateLoss();

        
	 
	  }
	
	
	


}
