/*
 * Shows raw messages fetched from a server, either for one phone number typed by the user or for
 * the most recent batch chosen by a sentinel button. The search button, the keyboard action and
 * the sentinel button all lead to doConsumerSearch, which hides the keyboard, validates input,
 * checks the network and starts a ConsumerSearchTask. The task runs
 * SysDataRetrieval.doConsumerSearch off the UI thread under a timeout timer, then on the UI thread
 * swaps in a new consumerArrayList and calls refreshHistoryList. That method binds a fresh
 * ConsumerAdapter, whose constructor toasts the result count. The list is always replaced, never
 * changed in place, so every update must go through refreshHistoryList.
 */
package com.drariro.esau.samsungwlms;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drariro.esau.samsungwlms.objects.raw_messages;
import com.drariro.esau.samsungwlms.services.SysDataRetrieval;

import java.util.ArrayList;
import java.util.Timer;

@SuppressWarnings("unused")
public class RawMessagesFragment extends CommonFragment
{
	/**
	 * Built from the runtime class, so a subclass would log under its own name.
	 */
	private String TAG = getClass().getCanonicalName();
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Passed to doConsumerSearch in place of a phone number and written into the text box; a typed
	 * value equal to it also skips validation.
	 */
	public static final String LAST_100_MESSAGES = "LAST_100_MSGS";
	/**
	 * Set only by newInstance, so getFragmentInstance returns null until newInstance has run and
	 * otherwise returns the most recently created fragment.
	 */
	private static RawMessagesFragment RawMessagesFragmentInstance;
	private String mParam1;
	private String mParam2;
	private OnFragmentInteractionListener mListener;
	private EditText consumerDisplayEditText;
	private Button consumerSearchImageButton;
	private ImageButton last100MessagesImageButton;
	private ListView consumerListView;
	private TextView consumerTextView;
	/**
	 * Replaced by a new list on each result or reset, so the adapter would keep showing the old
	 * list unless it is rebuilt.
	 */
	private ArrayList<raw_messages> consumerArrayList;
	private ConsumerAdapter consumerAdapter;
	/**
	 * The latest task; each search makes a new one, because an AsyncTask can be executed only
	 * once.
	 */
	private ConsumerSearchTask consumersearchtask;
	
	public RawMessagesFragment() {}

	public static RawMessagesFragment newInstance(String param1, String param2) 
	{
		RawMessagesFragment fragment = new RawMessagesFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		RawMessagesFragmentInstance = fragment;
		return fragment;
	}
	
	public static RawMessagesFragment getFragmentInstance()
	{
		return RawMessagesFragmentInstance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null) 
		{
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) 
	{
		View fragmentview = inflater.inflate(R.layout.fragment_rawmessages, container, false);
		// Locks the activity to portrait while this fragment's view exists; the cast on the next
		// line requires the host to be MainActivity.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((MainActivity)getActivity()).setActionBarTitle("Raw Messages");
		consumerDisplayEditText = (EditText) fragmentview.findViewById(R.id.consumer_display);
		consumerDisplayEditText.setOnEditorActionListener(consumerDisplayEditTextEditorActionListener);
		consumerSearchImageButton = (Button) fragmentview.findViewById(R.id.consumer_search);
		consumerSearchImageButton.setOnTouchListener(consumerSearchImageButtonTouchListener);
		last100MessagesImageButton = (ImageButton) fragmentview.findViewById(R.id.consumer_last100);
		last100MessagesImageButton.setOnTouchListener(last100MessagesImageButtonTouchListener);
		consumerListView = (ListView) fragmentview.findViewById(android.R.id.list);
		consumerTextView = (TextView) fragmentview.findViewById(android.R.id.empty);
		// The ListView shows consumerTextView instead of rows whenever the adapter is empty.
		consumerListView.setEmptyView(consumerTextView);
		consumerArrayList = new ArrayList<raw_messages>();
		// Built over an empty list, so the adapter's count toast does not appear on first display.
		consumerAdapter = new ConsumerAdapter(getActivity(), R.layout.item_serial_history, consumerArrayList);
		consumerListView.setAdapter(consumerAdapter);
		return fragmentview;
	}
	
	/**
	 * Darkens the button on press and, on release, restores the border drawable and searches the
	 * typed text; returning true consumes every touch event, so any click listener on the button
	 * would never run.
	 */
	View.OnTouchListener consumerSearchImageButtonTouchListener = new View.OnTouchListener() 
	{
        @Override
        public boolean onTouch(View v, MotionEvent event) 
        {
        		if(event.getAction() == MotionEvent.ACTION_DOWN)
        			consumerSearchImageButton.setBackgroundColor(Color.parseColor("#555555"));
        		else if(event.getAction() == MotionEvent.ACTION_UP)
        		{
        			consumerSearchImageButton.setBackgroundResource(R.drawable.add_border_line);
        			doConsumerSearch(consumerDisplayEditText.getText().toString());
        		}
			return true;
        }
    };
    
    TextView.OnEditorActionListener consumerDisplayEditTextEditorActionListener = 
        new TextView.OnEditorActionListener() 
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        {
        		// Searches on every editor action regardless of actionId; a hardware Enter comes as
        		// key down and key up, and only the key down searches.
        		if(event == null || event.getAction() == KeyEvent.ACTION_DOWN)
        			doConsumerSearch(consumerDisplayEditText.getText().toString());
            return true;
        }
    };
    
    /**
     * Same press feedback as the search button, but it restores a white background and searches
     * with the sentinel instead of the typed text.
     */
    View.OnTouchListener last100MessagesImageButtonTouchListener = new View.OnTouchListener() 
	{
        @Override
        public boolean onTouch(View v, MotionEvent event) 
        {
        		if(event.getAction() == MotionEvent.ACTION_DOWN)
        			last100MessagesImageButton.setBackgroundColor(Color.parseColor("#555555"));
        		else if(event.getAction() == MotionEvent.ACTION_UP)
        		{
        			last100MessagesImageButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        			doConsumerSearch(RawMessagesFragment.LAST_100_MESSAGES);
        		}
			return true;
        }
    };
    
    /**
     * Validation failures and a missing network end in an alert without starting a task; only a
     * valid number or the sentinel reaches ConsumerSearchTask.
     */
    private void doConsumerSearch(String msisdn)
    {
    		/*** HIDE INPUT METHOD ***/
    		InputMethodManager inputManager = (InputMethodManager)
                this.getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE); 
    		// getCurrentFocus() may return null when no view holds focus; a null token is passed then.
    		inputManager.hideSoftInputFromWindow((null == this.getActivity().getCurrentFocus()) ? null : this.getActivity().getCurrentFocus().getWindowToken(), 
    				InputMethodManager.HIDE_NOT_ALWAYS);
    		
    		/*** CHECK IF LAST 100 MESSAGES ****/
        if(!msisdn.equals(LAST_100_MESSAGES))
        {
	    		/*** VALIDATE MSISDN ****/
	    		if(!msisdn.isEmpty() && msisdn.charAt(0) != '+')
	    			msisdn = "+" + msisdn;
	    		// Runs after a "+" is added to any non-empty input, so the 12-character minimum
	    		// counts the "+": "+254700000000" (13) passes and "+25470000000" (12) passes,
	    		// while "+2547000000" (11) fails. The null test comes after msisdn has already
	    		// been dereferenced, so it cannot catch a null. Anything but digits after the "+",
	    		// as in "+2547abcdefgh", fails too.
	    		if(msisdn == null || msisdn.length() < 12 || !msisdn.matches("\\+[0-9]+"))
	    		{
	    			String title = "INVALID MSISDN.";
	    			String message = msisdn + "\n\nInternational mobile number of 12 digits or shorter required.";
	    			alertDialog(title, message);
	    			consumerDisplayEditText.requestFocus();
	    			return;
	    		}
        }
        else
        {
        		// Shows the sentinel in the box and moves the cursor to its end, so the box
        		// reflects what was searched.
        		consumerDisplayEditText.setText(LAST_100_MESSAGES);
        		consumerDisplayEditText.setSelection(LAST_100_MESSAGES.length());
        }

		 try 
		 {
			 	/*** CONFIRM NETWORK EXISTS ***/
			 	if(isNetworkAvailable())
		    	{
				 	/*** START USE CASE ****/
				 	consumersearchtask = new ConsumerSearchTask();
			        consumersearchtask.execute(msisdn);
		    	}
		    	else
		    	{
		    		Log.d(TAG, "network not available");
					String title = "NO INTERNET CONNECTION.";
					String message = "Please ensure your internet connection is active for customer registration.";
					alertDialog(title, message);
		    	}
		 } 
		 catch(Exception ex) 
		 {
			 // Exceptions thrown while starting the task are logged and otherwise dropped.
			 Log.e(this.TAG + "|doConsumerSearch|", ex.toString());
		 }
    }

	public void onButtonPressed(Uri uri) 
	{
		if (mListener != null) 
		{
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onAttach(Context context) 
	{
		super.onAttach(context);
	}

	@Override
	public void onDetach() 
	{
		super.onDetach();
		// Cleared so that onButtonPressed does nothing after the fragment leaves its activity.
		mListener = null;
	}

	public interface OnFragmentInteractionListener 
	{
		public void onFragmentInteraction(Uri uri);
	}
	
	/**
	 * Creates a new adapter rather than notifying the old one, because the old adapter still holds
	 * the previous list object; the new adapter's constructor also shows the count toast.
	 */
	private void refreshHistoryList()
	{
		Log.e(TAG, "refreshHistoryList");
		consumerAdapter  = new ConsumerAdapter(getActivity(), R.layout.item_serial_history, consumerArrayList);
		consumerListView.setAdapter(consumerAdapter);
		consumerAdapter.notifyDataSetChanged();	
	}
	
	private void removeNoOrdersMessage()
	{
		consumerTextView.setVisibility(View.INVISIBLE);
	}
	
	private void returnNoOrdersMessage()
	{
		consumerTextView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clears the display; the empty list produces no toast and makes the empty view visible.
	 */
	public void resetDisplayData()
	{
		consumerArrayList = new ArrayList<raw_messages>();
		returnNoOrdersMessage();
		refreshHistoryList();
	}
	
	/**
	 * Reports success as the string "true" and failure as null, while the records travel in the
	 * serverReply field, which onPostExecute reads on the UI thread.
	 */
	public class ConsumerSearchTask extends AsyncTask<String, Void, String>
	{
		private ProgressDialog progressdialog;
		private String msisdn;
		private raw_messages[] serverReply = null;

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			startAnimation();
		}
		
		@Override
		public String doInBackground(String... param) 
		{
			Log.v(TAG, "VerificationTask|doInBackground..");
			String ret = null;
			Timer timer = new Timer();  
			// The timer is cancelled in finally, so TaskKiller runs only if the server call lasts
			// longer than ASYNCTASK_TIMEOUT.
			timer.schedule(new TaskKiller(this, TAG), ASYNCTASK_TIMEOUT); 
			try
			{
				this.msisdn = param[0];
				serverReply = SysDataRetrieval.doConsumerSearch(getActivity(), 
						((MainActivity)getActivity()).getDefaultCountry(), msisdn);
				// Reached only when the retrieval call returns without throwing, even if it
				// returns null or an empty array.
				ret = "true";
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				ret = null;
			}
			finally 
			{
				timer.cancel();
			}
			return ret;
		}

		/**
		 * A null reply means the call threw; a null or empty array gets the same alert; otherwise
		 * the first record decides between no match and data.
		 */
		@Override
		public void onPostExecute(final String reply) 
		{
			stopAnimation();
			if(reply == null)
			{
				String title = "FAILED CONNECTION.";
				String message = "Connection to the server has failed. Please try again later.";
				alertDialog(title, message);		
			}
			else if(serverReply == null || serverReply.length == 0)
			{
				Log.e(TAG, "doConsumerSearch("+msisdn+") returned null");
				String title = "FAILED CONNECTION.";
				String message = "Connection to the server has failed. Please try again later.";
				alertDialog(title, message);		
			}
			else
			{
				// Made before the branch, so a no-match reply still replaces the old rows with an
				// empty list when refreshHistoryList runs.
				consumerArrayList = new ArrayList<raw_messages>();
				// A first record whose id is "NA" is treated as no match, and the remaining
				// records are ignored.
				if(serverReply[0].getRaw_messages_id().equals("NA"))
				{
					returnNoOrdersMessage();
					Log.e(TAG, "ConsumerSearchTask("+msisdn+"): Nothing to display");
					String title = "NO MATCH FOUND.";
					String message = "No MSISDN matching search parameter provided.";
					alertDialog(title, message);
				}
				else
				{
					removeNoOrdersMessage();
					for(raw_messages item : serverReply)
					{
						// Each record is copied field by field into a new object before it is
						// added to the list.
						consumerArrayList.add(new raw_messages(item.getRaw_messages_id(), 
								item.getMsisdn(), item.getCountry_name(), 
								item.getDate_added(), item.getDate_reply(), 
								item.getMessage_in(), item.getMessage_out(), item.getTransaction_type()));
					}
				}
				refreshHistoryList();
			}
		}
		
		/**
		 * AsyncTask skips onPostExecute for a cancelled task, so the progress dialog is dismissed
		 * here instead.
		 */
		@Override
		protected void onCancelled() 
		{
			super.onCancelled();
			consumersearchtask = null;
			stopAnimation();
		}
		
		private void startAnimation()
		{
			progressdialog = new ProgressDialog(getActivity());
			progressdialog.setMessage("Fetching Search Results...");
			progressdialog.setIndeterminate(false);
			progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the spinner closes only through stopAnimation in onPostExecute or
			// onCancelled.
			progressdialog.setCancelable(false);
			progressdialog.show();
		}
		
		private void stopAnimation()
		{
			Log.v(TAG, "stopAnimation..");
			// Needs startAnimation to have run first; onPreExecute guarantees this for both
			// callers.
			progressdialog.dismiss();
		}
	}
	
	/**
	 * Keeps its own reference to the list so getView can read rows by position; the layout id
	 * given to the constructor goes only to the superclass, while getView inflates item_rawmessage
	 * itself.
	 */
	public class ConsumerAdapter extends ArrayAdapter<raw_messages>
	{
		private ArrayList<raw_messages> objects;
		
		public ConsumerAdapter(Context context, int textViewResourceId, ArrayList<raw_messages> objects) 
		{
			super(context, textViewResourceId, objects);
			this.objects = objects;
			int obj_size = objects.size();
			// Pluralises the count: 1 gives "1 MESSAGE FOUND." and 3 gives "3 MESSAGES FOUND."; an
			// empty list shows no toast.
			if(obj_size > 0)
			{
				String toast_message = null;
				if(obj_size == 1)
					toast_message = 
						"1 MESSAGE FOUND.";
				else
					toast_message = obj_size + " MESSAGES FOUND.";
				
				LayoutInflater inflater = getActivity().getLayoutInflater();
				// Inflated with no parent because a custom toast view is not attached to any
				// layout.
				View layout = inflater.inflate(R.layout.custom_toast, null);
				TextView toastTextView = (TextView)layout.findViewById(R.id.toastTextView);
				toastTextView.setText(toast_message);
				Toast toast = new Toast(getActivity().getApplicationContext());
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();	
			}
		}
		
		@SuppressLint("InflateParams")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) 
		{
            // Reuses the recycled row when the ListView passes one and inflates a new row only
            // when convertView is null.
            View v = convertView;
           
            if (v == null) 
            {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_rawmessage, parent, false);
            }
            
            raw_messages rawMessage = objects.get(position);
            
            if (rawMessage != null) 
            {
            		/*** BIND RAW MESSAGES DATA UI ****/
                TextView msisdn = (TextView) v.findViewById(R.id.rawmessage_msisdn);
                TextView dateadded = (TextView) v.findViewById(R.id.rawmessage_dateadded);
                TextView messagein = (TextView) v.findViewById(R.id.rawmessage_messagein);
                TextView messageout = (TextView) v.findViewById(R.id.rawmessage_messageout);
                TextView transactiontype = (TextView) v.findViewById(R.id.rawmessage_transactiontype);
                // Only the number, date added, both message texts and the transaction type are
                // shown; the country, reply date and id are not bound.
                msisdn.setText(rawMessage.getMsisdn());
                dateadded.setText(rawMessage.getDate_added());
                messagein.setText(rawMessage.getMessage_in());
                messageout.setText(rawMessage.getMessage_out());
                transactiontype.setText(rawMessage.getTransaction_type());
            }
           return v;
        }
    }
}
