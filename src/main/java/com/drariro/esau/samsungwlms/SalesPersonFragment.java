/*
 * Looks up a sales person by mobile number (MSISDN) and shows their details and transaction
 * messages. onCreateView builds a two-tab pager, and the pager's adapter creates and records the
 * detail and message pages in this fragment's fields. The search button and the text field's
 * editor action both call doSalesPersonSearch, which prefixes "+", checks the number and starts a
 * SalesPersonSearchTask. The task fetches the record off the main thread under a timeout, then
 * fills both recorded pages or shows an alert. Those page fields must already be set by the pager
 * before a reply arrives or resetDisplayData runs.
 */
package com.drariro.esau.samsungwlms;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drariro.esau.samsungwlms.objects.raw_messages;
import com.drariro.esau.samsungwlms.objects.salesperson_information;
import com.drariro.esau.samsungwlms.services.SysDataRetrieval;

import java.util.Timer;

public class SalesPersonFragment extends CommonFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds the fragment most recently built by newInstance, and stays null if only the public
     * constructor is used.
     */
    private static SalesPersonFragment SalesPersonFragmentInstance;
    private String mParam1;
    private String mParam2;

    private String TAG = this.getClass().getCanonicalName();

    private OnFragmentInteractionListener mListener;

    private Button salespersonSearchImageButton;
    private EditText salespersonDisplayEditText;

    private SalesPersonSearchTask salespersonsearchtask=null;


    /**
     * Both page fields are assigned only by the pager adapter, in getItem and instantiateItem, and
     * are null until then.
     */
    private SalesPersonDetailFragment salespersondetailfragment;
    private SalesPersonRawMessageFragment salespersonrawmessagefragment;


    public SalesPersonFragment() {
        // Required empty public constructor
    }


    public static SalesPersonFragment newInstance(String param1, String param2) {
        SalesPersonFragment fragment = new SalesPersonFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        // Records the new fragment so getFragmentInstance can return it, and each call overwrites
        // the previous one.
        SalesPersonFragmentInstance = fragment;
        return fragment;
    }

    public static SalesPersonFragment getFragmentInstance() {
        return SalesPersonFragmentInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentview = inflater.inflate(R.layout.fragment_salesperson, container, false);
        // Locks the host activity to portrait while this screen builds its view.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity)getActivity()).setActionBarTitle("Sales Person");

        salespersonDisplayEditText=(EditText) fragmentview.findViewById(R.id.salesperson_display);
        salespersonDisplayEditText.setOnEditorActionListener(salespersonDisplayEditTextEditorActionListener);

        salespersonSearchImageButton=(Button)fragmentview.findViewById(R.id.salesperson_search);
        // A touch listener rather than a click listener drives both the pressed colour and the
        // search.
        salespersonSearchImageButton.setOnTouchListener(salespersonSearchImageButtonTouchListener);

        final TabLayout tabLayout=(TabLayout) fragmentview.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("INFO"));
        tabLayout.addTab(tabLayout.newTab().setText("TRANSACTIONS"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#000000"));
        // Unselected tab text is gray (#AAAAAA) and the selected tab text is black.
        tabLayout.setTabTextColors(Color.parseColor("#AAAAAA"), Color.parseColor("#000000"));



        final ViewPager viewPager=(ViewPager) fragmentview.findViewById(R.id.pager);
        // The pages belong to this screen's child fragment manager. The page count comes
        // from the tab count, which is 2 after the two addTab calls above.
        final PagerAdapter adapter= new SalesPersonPagerAdapter(getChildFragmentManager(),tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the tab selection, and the tab listener below moves the pager on
        // a tap, so the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });



        return fragmentview;
    }

    View.OnTouchListener salespersonSearchImageButtonTouchListener =new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Pressing darkens the button, and releasing restores its bordered background and runs
            // the search with the current text.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                salespersonSearchImageButton.setBackgroundColor(Color.parseColor("#555555"));
            }else if(event.getAction() == MotionEvent.ACTION_UP){
                salespersonSearchImageButton.setBackgroundResource(R.drawable.add_border_line);
                doSalesPersonSearch(salespersonDisplayEditText.getText().toString());
            }
            // Returning true consumes every touch event, so the search fires only from the
            // ACTION_UP branch above.
            return true;
        }
    };


    TextView.OnEditorActionListener salespersonDisplayEditTextEditorActionListener=new TextView.OnEditorActionListener(){
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A hardware Enter comes as key down and key up; only the key down searches.
            if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) doSalesPersonSearch(salespersonDisplayEditText.getText().toString());
            // Returning true marks the editor action as handled, so it gets no default handling.
            return true;
        }
    };


    /**
     * Normalises and checks the number and hides the soft keyboard. It starts a background search
     * only when the number is valid and a network is available. For example, "254712345678"
     * becomes "+254712345678", which is 13 characters of plus and digits, and is searched. "12345"
     * becomes "+12345", which is 6 characters, and shows the invalid alert.
     */
    private void doSalesPersonSearch(String msisdn){
        // An empty string is left as is and fails the length check below, and text already
        // starting with "+" is not prefixed again.
        if(!msisdn.isEmpty() && msisdn.charAt(0)!= '+'){
            msisdn="+"+msisdn;
        }
        InputMethodManager inputManager=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus can be null, so a null token is passed in that case.
        inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The length check counts the added plus sign, so at least 11 digits must be typed.
        // Anything but digits after the plus fails as well.
        if(msisdn == null || msisdn.length()< 12 || !msisdn.matches("\\+[0-9]+") ){
            String title="INVALID MSISDN.";
            String message=msisdn+"\n\nInternational mobile number of 12 digits or shorter required.";
            alertDialog(title,message);
            // Focus returns to the field so the user can correct the number.
            salespersonDisplayEditText.requestFocus();

        }else {
            try {
                // isNetworkAvailable, alertDialog and ASYNCTASK_TIMEOUT are not declared in this
                // class, so they come from CommonFragment.
                if (isNetworkAvailable()) {
                    salespersonsearchtask = new SalesPersonSearchTask();
                    salespersonsearchtask.execute(msisdn);
                } else {
                    Log.d(TAG, "network not available");
                    String title = "NO INTERNET CONNECTION.";
                    String message = "Please ensure your internet connection is active for customer registration.";
                    alertDialog(title, message);
                }
            }catch(Exception ex){
                // Exceptions while starting the task are only logged, so the user sees no alert in
                // that case.
                Log.e(TAG+"|doSalesPersonSearch|",ex.toString());
            }
        }
    }

    /**
     * Runs one lookup: onPreExecute shows a blocking spinner and doInBackground fetches the
     * record. Then either onPostExecute or onCancelled closes the spinner. serverReply is written
     * on the worker thread and read later in onPostExecute.
     */
    public class SalesPersonSearchTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressdialog;
        private salesperson_information serverReply=null;
        private String msisdn;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            startAnimation();

        }
        @Override
        public String doInBackground(String ...param) {
            Log.v(TAG, "VerificationTask|doInBackground..");
            // The timer schedules a TaskKiller for this task after ASYNCTASK_TIMEOUT. The finally
            // block cancels the timer, so it cannot fire once the lookup has returned or thrown.
            Timer timer = new Timer();
            timer.schedule(new TaskKiller(this,TAG), ASYNCTASK_TIMEOUT);
            try {
                msisdn=param[0];
                // The country comes from MainActivity's getDefaultCountry, so the host activity
                // must be a MainActivity.
                serverReply=SysDataRetrieval.doSalesPersonSearch(getActivity().getApplicationContext(),((MainActivity)getActivity()).getDefaultCountry(),msisdn);
            } catch (Exception e) {
                e.printStackTrace();
                // Null tells onPostExecute that the lookup threw. The string "true" only signals
                // that it returned, and serverReply may still be null.
                return null;
            } finally{
                timer.cancel();
            }
            return "true";
        }

        @Override
        public void onPostExecute(String reply) {
            stopAnimation();
            // There are three outcomes: reply null means an exception, serverReply null means the
            // lookup returned nothing, and otherwise there is a record. A record whose
            // sales_person_id is "NA" means no match.
            if(reply == null){
                String title="FAILED CONNECTION.";
                String message="Connection to the server has failed. Please try again later.";
                alertDialog(title,message);

            }else if(serverReply != null) {
                String sales_person_id=serverReply.getSales_person_id();
                String msisdn=serverReply.getMsisdn();
                String name=serverReply.getName();
                String active_date=serverReply.getActive_date();
                String id_card_no=serverReply.getId_card_no();
                String dealer_code=serverReply.getDealer_code();
                String shop_name=serverReply.getShop_name();
                String gender=serverReply.getGender();
                String town=serverReply.getTown();
                String dob=serverReply.getDob();
                String completed=serverReply.getCompleted();
                raw_messages raw_messages_array[]=serverReply.getMessages();

                // A non-null record is expected to carry a non-null sales_person_id here.
                if(sales_person_id.equals("NA")){
                    // The eleven values follow the order of the call below: id, msisdn, name,
                    // active date, ID card number, dealer code, shop name, gender, town, date of
                    // birth, completed.
                    salespersondetailfragment.populateView("NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA");
                    salespersonrawmessagefragment.populateView(null);
                    String title = "NO MATCH FOUND.";
                    String message = "No sales person has MSISDN matching search parameter provided.";
                    alertDialog(title, message);
                }else{
                    salespersondetailfragment.populateView(sales_person_id, msisdn, name, active_date, id_card_no, dealer_code, shop_name, gender, town, dob, completed);
                    salespersonrawmessagefragment.populateView(raw_messages_array);
                }
            }else{
                Log.e(TAG,"doSalesPersonSearch("+msisdn+") returned null");
                String title="FAILED CONNECTION.";
                String message="Connection to the server has failed. Please try again later.";
                alertDialog(title,message);
            }
        }

        @Override
        protected void onCancelled(){
            super.onCancelled();
            salespersonsearchtask=null;
            stopAnimation();
        }

        private void startAnimation(){
            progressdialog=new ProgressDialog(getActivity());
            progressdialog.setMessage("Fetching Search Results...");
            progressdialog.setIndeterminate(false);
            progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The spinner is not cancelable, so it closes only through stopAnimation.
            progressdialog.setCancelable(false);
            progressdialog.show();
        }
        private void stopAnimation(){
            Log.v(TAG, "stopAnimation..");
            progressdialog.dismiss();
        }
    }





    @Override
    public void onResume() {
        super.onResume();
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Puts both pages back to the same "NA" placeholders and empty message list that a no-match
     * reply uses.
     */
    public void resetDisplayData(){
        salespersondetailfragment.populateView("NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA");
        salespersonrawmessagefragment.populateView(null);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * FragmentStatePagerAdapter can destroy and recreate pages, or restore them from saved state
     * without getItem. instantiateItem stores each page it hands out, so the outer fragment always
     * holds the pages shown.
     */
    public class SalesPersonPagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public SalesPersonPagerAdapter(FragmentManager fm, int numOfTabs){
            super(fm);
            this.mNumOfTabs=numOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null, and getCount keeps the pager to the tab
            // count, which is two here.
            Fragment fragment = null;
            switch (position){
                case 0:
                    fragment=salespersondetailfragment=new SalesPersonDetailFragment();
                    break;
                case 1:
                    fragment=salespersonrawmessagefragment=new SalesPersonRawMessageFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Any position other than 0 is treated as the message page.
            if (position == 0) salespersondetailfragment = (SalesPersonDetailFragment) fragment;
            else salespersonrawmessagefragment = (SalesPersonRawMessageFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }




    }

}
