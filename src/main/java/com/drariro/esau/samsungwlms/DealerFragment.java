/*
 * Lets the user look up dealers either by dealer code or by shop name and lists the matches. Each
 * search button or keyboard action checks the input length, hides the soft keyboard and starts a
 * new DealerSearchTask. The task calls SysDataRetrieval.doDealerSearch off the UI thread, then
 * replaces dealerInformationArrayList on the UI thread. refreshHistoryList then binds that list
 * through a fresh DealerInformationAdapter. onCreateView must run before any search or
 * resetDisplayData, because the listeners and list helpers use the views it finds.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drariro.esau.samsungwlms.objects.dealer_information;
import com.drariro.esau.samsungwlms.services.SysDataRetrieval;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Fragment for searching dealers by dealer code or shop name.
 * Use the {@link DealerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DealerFragment extends CommonFragment {
    /**
     * Bundle keys shared by newInstance, which stores the two strings, and onCreate, which reads
     * them back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private DealerSearchTask dealersearchtask;
    /**
     * Holds the fragment most recently built by newInstance and is null until that factory runs.
     * Instances made directly through the public constructor do not update it.
     */
    private static DealerFragment DealerFragmentInstance = null;

    private EditText dealercodeDisplayEditText;
    private Button dealercodeSearchImageButton;

    private EditText shopnameDisplayEditText;
    private Button shopnameSearchImageButton;

    private ListView dealerInformationListView;
    private TextView dealerInformationTextView;
    private ArrayList<dealer_information> dealerInformationArrayList;
    private DealerInformationAdapter dealerInformationAdapter;
    /**
     * Computed per instance from the runtime class, so a subclass logs under its own canonical
     * name.
     */
    private String TAG = getClass().getCanonicalName();

    /**
     * Cleared in onDetach. onButtonPressed forwards a Uri only while this is non-null.
     */
    private OnFragmentInteractionListener mListener;

    public DealerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DealerFragment.
     */
    public static DealerFragment newInstance(String param1, String param2) {
        DealerFragment fragment = new DealerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        DealerFragmentInstance = fragment;
        return fragment;
    }

    public static DealerFragment getFragmentInstance() {
        return DealerFragmentInstance;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View fragmentview = inflater.inflate(R.layout.fragment_dealer, container, false);
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).setActionBarTitle("Dealer");
        dealercodeDisplayEditText = (EditText) fragmentview.findViewById(R.id.dealer_dealercode);
        dealercodeDisplayEditText.setOnEditorActionListener(dealercodeDisplayEditTextEditorActionListener);
        dealercodeSearchImageButton = (Button) fragmentview.findViewById(R.id.dealer_dealercode_search);
        dealercodeSearchImageButton.setOnTouchListener(dealercodeSearchImageButtonTouchListener);

        shopnameDisplayEditText = (EditText) fragmentview.findViewById(R.id.dealer_shopname);
        shopnameDisplayEditText.setOnEditorActionListener(shopnameDisplayEditTextEditorActionListener);
        shopnameSearchImageButton = (Button) fragmentview.findViewById(R.id.dealer_shopname_search);
        shopnameSearchImageButton.setOnTouchListener(shopnameSearchImageButtonTouchListener);

        dealerInformationListView = (ListView) fragmentview.findViewById(android.R.id.list);
        dealerInformationTextView = (TextView) fragmentview.findViewById(android.R.id.empty);
        // With this empty view set, the ListView shows dealerInformationTextView in place of rows
        // while its adapter has no items.
        dealerInformationListView.setEmptyView(dealerInformationTextView);
        dealerInformationArrayList = new ArrayList<>();
        // The list starts empty, so the adapter constructor shows no count toast here. The row
        // layout id passed in reaches ArrayAdapter, but getView inflates item_dealer_information
        // itself.
        dealerInformationAdapter = new DealerInformationAdapter(getActivity(), R.layout.item_serial_history, dealerInformationArrayList);
        dealerInformationListView.setAdapter(dealerInformationAdapter);
        return fragmentview;
    }

    TextView.OnEditorActionListener dealercodeDisplayEditTextEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.v(TAG, "dealercodeDisplayEditTextEditorActionListener invoking doDealerSearchUsingDealerCode");
            // event is null for IME actions such as Done. For a hardware Enter key, only
            // ACTION_DOWN starts a search, so one key press does not search twice on down and up.
            // Returning true consumes the action in every case.
            if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) doDealerSearchUsingDealerCode(dealercodeDisplayEditText.getText().toString());
            return true;
        }
    };

    View.OnTouchListener dealercodeSearchImageButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The press shows a grey background, and the release restores the border drawable and
            // starts the search. Returning true consumes every event, so no click listener on this
            // button would fire. Any ACTION_UP this view receives starts a search, with no check
            // that the finger is still inside the button.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                dealercodeSearchImageButton.setBackgroundColor(Color.parseColor("#555555"));
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                dealercodeSearchImageButton.setBackgroundResource(R.drawable.add_border_line);
                doDealerSearchUsingDealerCode(dealercodeDisplayEditText.getText().toString());
            }
            return true;
        }
    };

    TextView.OnEditorActionListener shopnameDisplayEditTextEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            Log.v(TAG, "shopnameDisplayEditTextEditorActionListener invoking doDealerSearchUsingShopName");
            if(event == null || event.getAction() == KeyEvent.ACTION_DOWN) doDealerSearchUsingShopName(shopnameDisplayEditText.getText().toString());
            return true;
        }
    };

    View.OnTouchListener shopnameSearchImageButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Same press and release handling as the dealer code button, but it searches by shop
            // name.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                shopnameSearchImageButton.setBackgroundColor(Color.parseColor("#555555"));
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                shopnameSearchImageButton.setBackgroundResource(R.drawable.add_border_line);
                doDealerSearchUsingShopName(shopnameDisplayEditText.getText().toString());
            }
            return true;
        }
    };

    private void doDealerSearchUsingDealerCode(String dealercode) {
        // The code must have at least 3 characters: "AB" brings up the alert and refocuses the
        // field, while "ABC" searches. The empty shop name marks this as a code search.
        if(dealercode!=null && dealercode.length() >= 3) {
            doDealerSearch(dealercode, "");
        } else {
            String title = "LONGER DEALER CODE REQUIRED.";
            String message = "More dealer code characters required to help narrow down search results. Please ensure it is more than 2 characters long.";
            alertDialog(title, message);
            dealercodeDisplayEditText.requestFocus();
        }
    }

    private void doDealerSearchUsingShopName(String shopname) {
        Log.v(TAG, "doDealerSearchUsingShopName");
        // The shop name needs at least 4 characters: "Abc" is rejected and "Abcd" is searched with
        // an empty dealer code.
        if(shopname!=null && shopname.length() >= 4) {
            doDealerSearch("", shopname);
        } else {
            String title = "LONGER SHOP NAME HINT REQUIRED.";
            String message = "Longer shop name hint required to help narrow down search results. Please ensure it is more than 3 characters long.";
            alertDialog(title, message);
            shopnameDisplayEditText.requestFocus();
        }
    }

    private void doDealerSearch(String dealercode, String shopname) {
        Log.v(TAG, "doDealerSearch");
        InputMethodManager inputManager=(InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token is null when nothing has focus, and that is passed through unchanged.
        inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        try {
            // A new DealerSearchTask is made for each search, because an AsyncTask instance can be
            // executed only once. The two strings become param[0] and param[1] in doInBackground.
            if(isNetworkAvailable()) {
                dealersearchtask = new DealerSearchTask();
                dealersearchtask.execute(dealercode, shopname);
            } else {
                String title = "NO INTERNET CONNECTION.";
                String message = "Please ensure your internet connection is active for customer registration.";
                alertDialog(title, message);
            }
        } catch (Exception ex) {
            Log.e(TAG+"|verifyMobileNumber|", ex.toString());
        }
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
     * Interaction callback from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Shows a modal spinner in onPreExecute and queries the server in doInBackground.
     * onPostExecute then fills the list on the UI thread. doInBackground returns "false" when the
     * query completes and null on any exception, and onPostExecute only tests that result for
     * null.
     */
    public class DealerSearchTask extends AsyncTask<String, Void, String> {
        private ProgressDialog progressdialog;
        /**
         * Written on the background thread and read in onPostExecute, where AsyncTask makes the
         * background writes visible.
         */
        private dealer_information[] serverReply = null;
        private String dealercode, shopname;
        String searchfailinfo = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startAnimation();
        }

        @Override
        public String doInBackground(String... param) {
            String ret = "false";
            Log.v(TAG, "VerificationTask|doInBackground..");
            Timer timer = new Timer();
            // The TaskKiller, given this task, runs after ASYNCTASK_TIMEOUT unless the finally
            // block cancels the timer first. A fast reply therefore never triggers it.
            timer.schedule(new TaskKiller(this, TAG), ASYNCTASK_TIMEOUT);
            try {
                this.dealercode = param[0];
                this.shopname = param[1];
                // getActivity is called from the background thread here, so a detached fragment
                // throws. The exception is caught, and the task reports a connection failure.
                serverReply = SysDataRetrieval.doDealerSearch(getActivity().getApplicationContext(), ((MainActivity) getActivity()).getDefaultCountry(), this.dealercode, this.shopname);
                // A null reply throws here on .length, which also leads to the null return and the
                // "FAILED CONNECTION." alert.
                Log.v(TAG, "doInBackground|serverReply|" + serverReply.length);
                // An empty dealer code means the search came from the shop name path, as
                // doDealerSearchUsingShopName passes "" for the code.
                if(dealercode.equals("")) {
                    searchfailinfo = " Of Shop Name '" + shopname;
                } else {
                    searchfailinfo = " Of Dealer Code '" + dealercode;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                timer.cancel(); //cancel the timer
            }
            return ret;
        }

        @Override
        public void onPostExecute(String reply) {
            stopAnimation();
            // There are three outcomes: a null result means an exception in doInBackground, a
            // non-empty array is shown, and an empty or null array alerts as a connection failure.
            if(reply==null) {
                //connection failure
                String title = "FAILED CONNECTION.";
                String message = "Connection to the server has failed. Please try again later.";
                alertDialog(title, message);
            } else if(serverReply!=null && serverReply.length!=0) {
                // The field now points at a new list, while the current adapter still holds the
                // old one. refreshHistoryList below builds a fresh adapter around this list.
                dealerInformationArrayList = new ArrayList<dealer_information>();
                // A first element with dealer id "NA" marks no match. Only element 0 is checked,
                // and the new list is left empty.
                if(serverReply[0].getDealer_id().equals("NA")) {
                    //scenario of empty list
                    returnNoOrdersMessage();
                    Log.e(TAG, "doDealerSearch("+this.dealercode+","+this.shopname+"): Nothing to display");
                    String title = "NO MATCH FOUND.";
                    String message = "No dealer matching search parameter provided.";
                    alertDialog(title, message);
                } else {
                    //scenario of list having results
                    removeNoOrdersMessage();
                    // Each reply item is rebuilt through the eleven-argument constructor before it
                    // is added to the displayed list.
                    for (dealer_information item : serverReply) {
                        dealerInformationArrayList.add(new dealer_information(item.getOwner(), item.getDeleted(), item.getTown(),
                                item.getDealer_code(), item.getBox_no(), item.getBranch(), item.getShop_name(), item.getDealer_id(),
                                item.getDealer_group(), item.getMsisdn(), item.getAddress()));
                    }
                }
                // This runs for both matches and no match, so a no-match reply also clears rows
                // left from the previous search.
                refreshHistoryList();
            } else {
                //scenario of null or empty reply, hence returning failure
                Log.e(TAG, "doDealerSearch("+this.dealercode+","+this.shopname+") returned null");
                String title = "FAILED CONNECTION.";
                String message = "Connection to the server has failed. Please try again later.";
                alertDialog(title, message);
            }
        }

        /**
         * This runs in place of onPostExecute after cancellation, so the spinner is dismissed here
         * and the list is left as it was.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            dealersearchtask = null;
            stopAnimation();
        }

        private void startAnimation() {
            progressdialog = new ProgressDialog(getActivity());
            progressdialog.setMessage("Fetching Search Results...");
            progressdialog.setIndeterminate(false);
            progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user cannot dismiss the spinner. Only stopAnimation, from onPostExecute or
            // onCancelled, removes it.
            progressdialog.setCancelable(false);
            progressdialog.show();
        }

        private void stopAnimation() {
            Log.v(TAG, "stopAnimation..");
            // progressdialog is set in onPreExecute, which runs before either caller of this
            // method.
            progressdialog.dismiss();
        }
    }

    /**
     * Binds dealer_information rows to item_dealer_information views. Its constructor shows a
     * custom long toast with the match count whenever the list is non-empty. For example, 1 shows
     * "1 MATCHING RECORD FOUND." and 5 shows "5 MATCHING RECORDS FOUND.". Because
     * refreshHistoryList creates a new adapter for each result, each successful search shows one
     * toast.
     */
    public class DealerInformationAdapter extends ArrayAdapter<dealer_information> {

        /**
         * The same list object handed to the ArrayAdapter superclass, and getView reads rows from
         * it by position.
         */
        private ArrayList<dealer_information> objects;

        public DealerInformationAdapter(Context context, int textViewResourceId, ArrayList<dealer_information> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;
            int obj_size = objects.size();
            if(obj_size > 0) {
                String toast_message = "";
                if(obj_size==1) {
                    toast_message = obj_size + " MATCHING RECORD FOUND.";
                } else {
                    toast_message = obj_size + " MATCHING RECORDS FOUND.";
                }
                View layout = getActivity().getLayoutInflater().inflate(R.layout.custom_toast, null);
                TextView toastTextView = (TextView) layout.findViewById(R.id.toastTextView);
                toastTextView.setText(toast_message);
                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            // A recycled row view is reused as is, and a new one is inflated only when none is
            // supplied.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_dealer_information, parent, false);
            }

            dealer_information i = objects.get(position);

            if (i != null) {
                TextView dealer_information_owner = (TextView) view.findViewById(R.id.dealer_information_owner);
                TextView dealer_information_town = (TextView) view.findViewById(R.id.dealer_information_town);
                TextView dealer_information_dealercode = (TextView) view.findViewById(R.id.dealer_information_dealercode);
                TextView dealer_information_branch = (TextView) view.findViewById(R.id.dealer_information_branch);
                TextView dealer_information_shopname = (TextView) view.findViewById(R.id.dealer_information_shopname);
                TextView dealer_information_dealergroup = (TextView) view.findViewById(R.id.dealer_information_dealergroup);
                TextView dealer_information_msisdn = (TextView) view.findViewById(R.id.dealer_information_msisdn);
                TextView dealer_information_address = (TextView) view.findViewById(R.id.dealer_information_address);

                dealer_information_owner.setText(i.getOwner());
                dealer_information_town.setText(i.getTown());
                dealer_information_dealercode.setText(i.getDealer_code());
                // A branch of "N/A" in any letter case shows blank. Any other branch gets a
                // trailing slash, so "East" shows "East/".
                if(!i.getBranch().equalsIgnoreCase("N/A")) {
                    dealer_information_branch.setText(i.getBranch() + "/");
                } else {
                    dealer_information_branch.setText("");
                }
                dealer_information_shopname.setText(i.getShop_name());
                dealer_information_dealergroup.setText(i.getDealer_group());
                dealer_information_msisdn.setText(i.getMsisdn());
                dealer_information_address.setText(i.getAddress());
            }
            return view;
        }
    }

    /**
     * A new adapter is built here because dealerInformationArrayList is replaced with a new object
     * on each search or reset. The old adapter would still be bound to the previous list.
     */
    private void refreshHistoryList() {
        Log.e(TAG, "refreshHistoryList");
        dealerInformationAdapter = new DealerInformationAdapter(getActivity(), R.layout.item_serial_history, dealerInformationArrayList);
        dealerInformationListView.setAdapter(dealerInformationAdapter);
        dealerInformationAdapter.notifyDataSetChanged();
    }

    private void removeNoOrdersMessage() {
        dealerInformationTextView.setVisibility(View.INVISIBLE);
    }

    private void returnNoOrdersMessage() {
        dealerInformationTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the results with an empty list, shows the empty message and rebinds the ListView.
     * It touches views, so it needs onCreateView to have run.
     */
    public void resetDisplayData() {
        dealerInformationArrayList = new ArrayList<dealer_information>();
        returnNoOrdersMessage();
        refreshHistoryList();
    }
}
