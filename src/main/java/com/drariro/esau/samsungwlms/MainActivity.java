/*
 * Main screen after login: a navigation drawer swaps section fragments into one container, and the
 * options menu's first item shows the active country name with a country picker behind it. The
 * country choices come from an array that LoginActivity holds in a static field. Confirming a pick
 * writes the country id and name to default SharedPreferences, retitles the menu item and tells
 * the live section fragments to reset. Barcode scan results that arrive in onActivityResult are
 * handed to the serial and customer fragments. The menu field is set only in onCreateOptionsMenu,
 * so refreshCountryName needs that call to have run first.
 */
package com.drariro.esau.samsungwlms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.drariro.esau.samsungwlms.objects.user_permission_country_replies;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
		    implements NavigationView.OnNavigationItemSelectedListener,
		    		SharedPreferences.OnSharedPreferenceChangeListener 
{
	/**
	 * Time in milliseconds of the last back press made while the drawer was closed. It is static,
	 * so it is shared by every instance of this activity. It starts at 0, so the first press
	 * always shows the toast instead of exiting.
	 */
	private static long back_pressed;
	String TAG = this.getClass().getCanonicalName();
	private View approotview;
	private SharedPreferences sharedpreferences;
	/**
	 * Holds the same array that LoginActivity exposes. showCountrySelectDialog reads element 0, so
	 * the array must hold at least one element when the picker opens.
	 */
	private user_permission_country_replies[] userpermissioncountryreplies;
	private ArrayList<user_permission_country_replies> countrySelectArrayList;
	private ListView countrySelectListView;
	private CountrySelectAdapter countrySelectAdapter;	
	private TextView countrySelectTextView;
	/**
	 * Kept from onCreateOptionsMenu so that refreshCountryName can retitle item 0 later, after the
	 * country changes.
	 */
	private Menu menu;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        setContentView(R.layout.activity_main);        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedpreferences.registerOnSharedPreferenceChangeListener(this);
        
        // Set up the Toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);        

        //Drawer menu
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, 
                drawer, 
                toolbar, 
                R.string.navigation_drawer_open, R.string.navigation_drawer_close){
                	// Hides any open soft keyboard when the drawer closes or opens, so the
                	// keyboard does not stay over the content or the drawer.
                	@Override
                	public void onDrawerClosed(View drawerView) {
                		// Triggered once the drawer closes
                		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                		// hideSoftInputFromWindow needs a window token, and there is none to use
                		// when no view has focus, so the call is skipped.
                		View focusedView = getCurrentFocus();
                		if (focusedView != null) {
                			inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                		}
                		super.onDrawerClosed(drawerView);
                	}
                	@Override
                	public void onDrawerOpened(View drawerView) {
                		// Triggered once the drawer is open
                		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                		View focusedView = getCurrentFocus();
                		if (focusedView != null) {
                			inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                		}
                		super.onDrawerOpened(drawerView);
                	}                	
                };
                
        drawer.setDrawerListener(toggle);
        // Brings the toolbar's drawer icon in line with whether the drawer is currently open.
        toggle.syncState();
        
        //Menu listener
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);        
        // The header is inflated against navigationView only to get its layout params, with attach
        // set to false, because addHeaderView does the attaching.
        View header = LayoutInflater.from(this).inflate(R.layout.nav_header_main, navigationView, false );
        navigationView.addHeaderView(header);
        TextView loginUsernameTextView = (TextView) header.findViewById(R.id.loginUsernameTextView);
        // If no username has been saved this is an empty string, so the label is blank and not
        // null.
        loginUsernameTextView.setText(getUsername().toUpperCase());        
                
        navigationView.getHeaderView(0).setVisibility(View.GONE);
        approotview = drawer.getRootView();
        // Only the reference is copied here, so this activity and LoginActivity share one array.
        userpermissioncountryreplies = LoginActivity.userpermissioncountryreplies;
        
        //Add Intro Text
        String intro_text_1 = "Use the ";
        String intro_text_2 = " icon on the top left to view the navigation menu.";        
        TextView content_main_intro = (TextView) findViewById(R.id.content_main_intro);
        SpannableStringBuilder spannablestringbuilder = new SpannableStringBuilder(intro_text_1+intro_text_2);        
        Bitmap menu_icon = BitmapFactory.decodeResource(getResources(),R.mipmap.menu_icon_intro);
        // intro_text_1 is 8 characters long, so the span covers index 8 to 9. That is the leading
        // space of intro_text_2, and the menu bitmap is drawn in place of that single character.
        spannablestringbuilder.setSpan(new ImageSpan(this, menu_icon), intro_text_1.length(),intro_text_1.length()+1,Spanned.SPAN_INCLUSIVE_INCLUSIVE);        
        content_main_intro.setText(spannablestringbuilder, TextView.BufferType.SPANNABLE);

    }

    @Override
    public void onBackPressed() {        
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
        	// Exits only if the previous press came less than 2000 ms ago. Example: a press at
        	// 10000 shows the toast; a press at 11500 passes, since 12000 > 11500, and exits; a
        	// press at 12500 instead shows the toast again.
        	if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
            else Toast.makeText(this, "Press again to exit App!", Toast.LENGTH_SHORT).show(); 
        	 // Updated after every press made while the drawer is closed, so each press starts a
        	 // new 2000 ms window.
        	 back_pressed = System.currentTimeMillis();
        }        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The field must be set before refreshCountryName runs, because that method reads it. If
        // no country has been saved yet, item 0 gets an empty title.
        this.menu = menu;   
        refreshCountryName();
        return true;
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        boolean status;
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            status = true;
        }        
        else if (id == R.id.action_changecountry) {
        	showCountrySelectDialog();
        	status = true;
        }else status = super.onOptionsItemSelected(item);
        
        return status;
    }

    @Override
    @SuppressWarnings("StatementWithEmptyBody")
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
    	FragmentManager fragmentManager =  getSupportFragmentManager();
        // Each section item puts a freshly created fragment into R.id.container in place of
        // whatever was there. Logout finishes this activity instead. Any other id changes nothing,
        // but the drawer is still closed.
        int id = item.getItemId();        
        if (id == R.id.nav_serial) {
        	fragmentManager.beginTransaction()
            .replace(R.id.container, SerialFragment.newInstance("param1", "param2"))
            .commit();            
        } else if (id == R.id.nav_dealer) {
        	fragmentManager.beginTransaction()
            .replace(R.id.container, DealerFragment.newInstance("param1", "param2"))
            .commit();            
        } else if (id == R.id.nav_salesperson) {
        	fragmentManager.beginTransaction()
            .replace(R.id.container, SalesPersonFragment.newInstance("param1", "param2"))
            .commit();
        } else if (id == R.id.nav_model) {
        	fragmentManager.beginTransaction()
            .replace(R.id.container, ModelFragment.newInstance("param1", "param2"))
            .commit();
        } else if (id == R.id.nav_rawmessage) {
        	fragmentManager.beginTransaction()
            .replace(R.id.container, RawMessagesFragment.newInstance("param1", "param2"))
            .commit();
        } else if (id == R.id.nav_logout) {
        	doLogout();
        }else if (id == R.id.nav_customerregistration) {
        	fragmentManager.beginTransaction()
            .replace(R.id.container, CustomerFragment.newInstance("param1", "param2"))
            .commit();
        }
        
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as the selected item in the drawer.
        return true;
    }

	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			// parseActivityResult returns null for results that do not belong to the scanner, and
			// getContents is null when the scan was cancelled. Only a non-null scanned text is
			// passed on.
			case IntentIntegrator.REQUEST_CODE: {
				  IntentResult scanResult =
				      IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
				  if (scanResult != null) {
				    String result = scanResult.getContents();
				    if (result != null) {
				    	// The two fragments are tried one after the other, each in its own try
				    	// block. An exception from the first, for example when its instance is not
				    	// available, is only logged, and the second fragment still receives the
				    	// serial.
				    	try {
				    		SerialFragment.getFragmentInstance().setScannedSerial(result);
			    		}catch (Exception ex) {
			    			Log.e(TAG, "SerialFragment not available");
			    		}
				    	try {
				    		CustomerFragment.getFragmentInstance().setScannedSerial(result);
			    		}catch (Exception ex) {
			    			Log.e(TAG, "CustomerFragment not available");
			    		}					    					    	
				    }
				  }
			}
		}
		
	}
	  
	  
	
	/**
	 * The support action bar exists because onCreate sets the toolbar as the action bar.
	 */
	public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    } 
    
	
    ///////////////////////////////////////////////
    ///// Get and Set data from default setting////
    ///////////////////////////////////////////////
    protected String getUsername() {
    	// Returns an empty string when no username has been saved.
    	return this.sharedpreferences.getString("username", "");    	
    }     
    public String getDefaultCountryName() {
    	return this.sharedpreferences.getString("pref_defaultcountryname", "");
    }    
    public void setDefaultCountryName(String defaultCountryName) {
        SharedPreferences.Editor editor = this.sharedpreferences.edit();
        editor.putString("pref_defaultcountryname", defaultCountryName);
        // commit writes synchronously on the calling thread. Its boolean result is ignored.
        editor.commit();
    }
    
    public String getDefaultCountry(){
    	return this.sharedpreferences.getString("pref_defaultcountry","");        
    }    
    /**
     * The country id and the country name are kept under separate keys, and the picker writes both
     * together.
     */
    public void setDefaultCountry(String defaultCountry) {
        SharedPreferences.Editor editor = this.sharedpreferences.edit();
        editor.putString("pref_defaultcountry", defaultCountry);
        editor.commit();        
    }
    public String getDeviceID(){
    	return this.sharedpreferences.getString("pref_deviceid","");        
    }
    
    private void refreshCountryName() {    	
    	// Relies on the menu having been inflated, and on index 0 being the item that shows the
    	// country.
    	menu.getItem(0).setTitle(getDefaultCountryName());
    }
    private void doLogout(){
    	// Opens the login screen and finishes this activity, so pressing back from login does not
    	// return here. No saved preferences are cleared.
    	Intent intent = new Intent(this, LoginActivity.class);
    	startActivity(intent);
    	this.finish();
    }
    
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {		
	}
    
    ////////////////////////////////////////////////
    ///////////// CountrySelect Methods ////////////
    ////////////////////////////////////////////////
	
	 public void showCountrySelectDialog() {    
		 // A new dialog and a new list are built on each call. The list, adapter and empty-view
		 // fields are overwritten every time.
		 final Dialog countryselectdialog = new Dialog(this);
		 countryselectdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	     
	     LayoutInflater inflater = (LayoutInflater) this.getSystemService
	        (Context.LAYOUT_INFLATER_SERVICE);
	     // Inflate the layout and add it to the parent view
	     View dialogView = inflater.inflate(R.layout.dialog_countryselect, (ViewGroup) approotview, false);
	     //for countries  
	     countrySelectListView = (ListView) dialogView.findViewById(android.R.id.list);
	     // The ListView shows this view instead of rows whenever the adapter has no items.
	     countrySelectTextView = (TextView) dialogView.findViewById(android.R.id.empty);
	     countrySelectListView.setEmptyView(this.countrySelectTextView);	     
	     countrySelectArrayList = new ArrayList<user_permission_country_replies>();
	     
	     // The string "NA" in the first element's country id means no countries are assigned; only
	     // that first element is checked. In that case the warning alert is shown, and the picker
	     // dialog below still opens with an empty list.
	     if(userpermissioncountryreplies[0].getCountry_id().equals("NA")) {
	    	 returnNoOrdersMessage();	    	 
	    	 Log.e(TAG, "GetUserPermissionCountriesTask: Nothing to display");
	    	 String title = "NO COUNTRY ASSIGNED.";
	    	 String message = "You have not been assigned country of operation. Kindly contact administrator for assistance.";
	    	 alertDialog(this,title,message);
	     }else { 
	    	 removeNoOrdersMessage();
	    	 // Each entry is copied into a new object, so the adapter's list is separate from the
	    	 // shared array, although the field values are the same.
	    	 for (user_permission_country_replies item : userpermissioncountryreplies) {
	    		 countrySelectArrayList.add(
	    				 new user_permission_country_replies(
	    						 item.getCountry_name(),item.getCountry_id(),item.getTime_zone(),item.getCountry_prefix())
	    				 );
	    	 }
	     }
	     
	     this.countrySelectAdapter = new CountrySelectAdapter(this,R.layout.item_country, countrySelectArrayList);
	     countrySelectListView.setAdapter(this.countrySelectAdapter);
	     countrySelectListView.setClickable(true);
	     countrySelectListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	     
	     countrySelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	 	@Override
	    	 	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	    	 		view.setSelected(true);
	    	 		// Returns the adapter's copy at the tapped position, so the id and name saved
	    	 		// below come from that copy.
	    	 		final user_permission_country_replies selected_country = (user_permission_country_replies) countrySelectListView.getItemAtPosition(position);
	    	 		String message = "You Are about To Change Active Country.";
	    	        AlertDialog.Builder adb = new AlertDialog.Builder(MainActivity.this);	    	        
	    	        adb.setTitle("CONFIRM COUNTRY CHANGE");
	    	        adb.setMessage(message);
	    	        adb.setIcon(android.R.drawable.ic_dialog_alert);
	    	        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	            @Override
	    	            public void onClick(DialogInterface dialog, int which) {		            
	    	            	// The order matters: the id and name are saved first, because
	    	            	// refreshCountryName reads the name back from preferences and the
	    	            	// fragments reload under the new country. The confirmation and the
	    	            	// picker are then both dismissed.
	    	            	setDefaultCountry(selected_country.getCountry_id());
	    	            	setDefaultCountryName(selected_country.getCountry_name());
	    	            	refreshCountryName();
	    	            	resetFragmentData();	    	            	
	    	                dialog.dismiss();
	    	                countryselectdialog.dismiss();
	    	            }
	    	        });
	    	        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	    	            @Override
	    	            public void onClick(DialogInterface dialog, int which) {
	    	                // Cancel closes the picker as well, so choosing another country means
	    	                // opening the picker again.
	    	                dialog.dismiss(); 
	    	                countryselectdialog.dismiss();
	    	                }
	    	            });
	    	        adb.show();  
	    	 	}
	     });
	     
	     //Set up the rest of the dialog.
	     countryselectdialog.setCanceledOnTouchOutside(false);
	     countryselectdialog.setContentView(dialogView);
	     countryselectdialog.show();
	}
	 
	 /**
	  * Draws one row per country, with the name and prefix and a striped background. Rows are
	  * recycled through convertView, so the background is set on every call; otherwise a reused
	  * row would keep its old colour. Example: positions 0 and 2 are white and 1 and 3 are light
	  * grey.
	  */
	 public class CountrySelectAdapter extends ArrayAdapter<user_permission_country_replies> {
		    private ArrayList<user_permission_country_replies> objects;
		    public CountrySelectAdapter(Context context, int textViewResourceId,
		                           ArrayList<user_permission_country_replies> objects) {
		        super(context, textViewResourceId, objects);
		        // This is the same list that is passed to super, so getView and the base adapter
		        // index the same entries.
		        this.objects = objects;
		    }
		    @SuppressLint("InflateParams")
			@Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		        View v = convertView;
		        if (v == null) {
		            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		            // Inflated only when there is no row to reuse. Passing parent with attach set
		            // to false gives the row the list's layout params.
		            v = vi.inflate(R.layout.item_country, parent, false);
		        }		        
		        user_permission_country_replies i = objects.get(position);
		        if (i != null) {
		        	TextView countryname = (TextView) v.findViewById(R.id.country_countryname);
		        	TextView countrycode = (TextView) v.findViewById(R.id.country_countrycode);
		        	countryname.setText(i.getCountry_name());
		        	countrycode.setText(i.getCountry_prefix());
		        }
		        if (position % 2 == 0) v.setBackgroundColor(Color.parseColor("#FFFFFF"));
		        else v.setBackgroundColor(Color.parseColor("#EEEEEE"));		    	
		        return v;
		    }
		}
	 
	 private void removeNoOrdersMessage() {
			// INVISIBLE hides the message but keeps its space in the layout. The ListView's
			// empty-view handling may also change this visibility when the adapter's contents
			// change.
			this.countrySelectTextView.setVisibility(View.INVISIBLE);
			
		}
		private void returnNoOrdersMessage() {
			this.countrySelectTextView.setVisibility(View.VISIBLE);
		}
	 
		////////////////////////////////////////////
		//// ResetDisplayData of all fragments ////
		//////////////////////////////////////////// 
		public void resetFragmentData() {
			Log.v(getClass().getSimpleName(),"inside setLastUpdateNotification():");
			// A single try block covers every fragment, so an exception from one skips the resets
			// of the fragments after it and is only logged.
			try {				
				SerialFragment serialfragment = SerialFragment.getFragmentInstance();
				// A null instance means that fragment has not been created, and one that is not
				// added has been replaced by another section; both are skipped.
				if(serialfragment != null && serialfragment.isAdded()) {
					serialfragment.resetDisplayData();
				}				
				// The dealer, salesperson, model and raw-message fragments are reset under the
				// same null and isAdded rule as above.
				DealerFragment dealerfragment = DealerFragment.getFragmentInstance();
				if(dealerfragment != null && dealerfragment.isAdded()) {
					dealerfragment.resetDisplayData();
				}				
				SalesPersonFragment salespersonfragment = SalesPersonFragment.getFragmentInstance();
				if(salespersonfragment != null && salespersonfragment.isAdded()) {
					salespersonfragment.resetDisplayData();
				}				
				ModelFragment modelfragment = ModelFragment.getFragmentInstance();
				if(modelfragment != null && modelfragment.isAdded()) {
					modelfragment.resetDisplayData();
				}				
				RawMessagesFragment rawmessagesfragment = RawMessagesFragment.getFragmentInstance();
				if(rawmessagesfragment != null && rawmessagesfragment.isAdded()) {
					rawmessagesfragment.resetDisplayData();
				}
			}catch(Exception ex) {
				Log.e(TAG, "resetFragmentData|"+ex.toString());
			}
		}
		
		//////////////////////////////////////////
		//////////// AlertDialogs ///////////////
		//////////////////////////////////////////
		
		static void alertDialog(Activity activity, String title, String message) {
			
			// The custom title is inflated with no parent, so it takes no layout params from a
			// container before the dialog adopts it.
			View customTitleView = activity.getLayoutInflater().inflate(R.layout.custom_alert_dialog_title_view, null);
			TextView dialog_title = (TextView) customTitleView.findViewById(R.id.title);
			dialog_title.setText(title);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setCustomTitle(customTitleView);
			// Not cancelable, so back presses and outside touches are ignored. The OK handler does
			// nothing itself, because the builder's buttons already dismiss the dialog when
			// clicked.
			builder.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int id) {
			 }
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
}
