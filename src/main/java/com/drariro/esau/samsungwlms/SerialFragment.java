/*
 * Lets the user type or scan a 15-character IMEI, checks it, and looks it up in the background,
 * showing the result in two tabbed child pages. A touch-up on the scan button asks for camera
 * permission if needed and starts the barcode scanner, while setScannedSerial puts a scanned value
 * into the field and searches with it. The search button and the keyboard's editor action read the
 * field instead. Each of the three paths ends in doSerialSearch, which hides the keyboard,
 * validates the text, checks the network and starts a SerialSearchTask. The task fetches data
 * through SysDataRetrieval off the UI thread, then feeds the detail and history pages that the
 * pager adapter records in this fragment's fields. newInstance also stores the newest fragment in
 * a static field for getFragmentInstance.
 */
package com.drariro.esau.samsungwlms;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.drariro.esau.samsungwlms.objects.list_global_search_replies;
import com.drariro.esau.samsungwlms.objects.serial_history;
import com.drariro.esau.samsungwlms.services.SysDataRetrieval;

import java.util.Timer;

public class SerialFragment extends CommonFragment {
    private String TAG = getClass().getCanonicalName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Minimum length only: doSerialSearch rejects shorter text, but longer text passes, so 14
     * characters raise the alert and 16 go on to the lookup. The same value is built into the
     * alert message.
     */
    public static int SERIAL_LENGTH = 15;

    private Context context;

    private SerialDetailFragment serialdetailfragment;
    private SerialHistoryFragment serialtransactionsfragment;

    private EditText serialDisplayEditText;
    private ImageButton serialScanImageButton;
    private Button serialSearchImageButton;

    /**
     * Request code sent with the camera request and matched in onRequestPermissionsResult; a
     * result with any other code is ignored here.
     */
    private int CAMERA_PERMISSION_CODE = 42;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Set only by newInstance, so a fragment built through the constructor alone is not recorded,
     * and getFragmentInstance returns null until newInstance has run once.
     */
    private static SerialFragment SerialFragmentInstance;

    public SerialFragment() {
        // Required empty public constructor
    }

    public static SerialFragment newInstance(String param1, String param2) {
        SerialFragment fragment = new SerialFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        SerialFragmentInstance = fragment;
        return fragment;
    }

    public static SerialFragment getFragmentInstance() {
        return SerialFragmentInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built without newInstance; both params then
        // stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentview = inflater.inflate(R.layout.fragment_serial, container, false);

        //Set fragment layout to PORTRAIT ORIENTATION
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Set action bar title;
        MainActivity mainactivity = (MainActivity) getActivity();
        mainactivity.setActionBarTitle("IMEI");

        // Kept for the background task, which passes it to SysDataRetrieval.
        context = inflater.getContext();

        serialScanImageButton = (ImageButton) fragmentview.findViewById(R.id.serial_scan);
        // Touch listeners rather than click listeners, so each button darkens on press and acts on
        // release.
        serialScanImageButton.setOnTouchListener(serialScanImageButtonTouchListener);

        serialDisplayEditText = (EditText) fragmentview.findViewById(R.id.serial_display);
        serialDisplayEditText.setOnEditorActionListener(serialDisplayEditTextEditorActionListener);

        serialSearchImageButton = (Button) fragmentview.findViewById(R.id.serial_search);
        serialSearchImageButton.setOnTouchListener(serialSearchImageButtonTouchListener);

        TabLayout tabLayout = (TabLayout) fragmentview.findViewById(R.id.tab_layout);
        // Tab order must match the pager positions in SerialPagerAdapter.getItem: tab 0 is the
        // detail page and tab 1 the history page. The tab count of 2 becomes the adapter's page
        // count.
        tabLayout.addTab(tabLayout.newTab().setText("INFO"));
        tabLayout.addTab(tabLayout.newTab().setText("TRANSACTIONS"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#000000"));
        tabLayout.setTabTextColors(Color.parseColor("#AAAAAA"), Color.parseColor("#000000"));

        final ViewPager viewPager = (ViewPager) fragmentview.findViewById(R.id.pager);
        // The child fragment manager makes the two pages children of this fragment.
        PagerAdapter adapter = new SerialPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping the pager moves the tab indicator, and the listener below moves the pager when a
        // tab is tapped, so the two stay in step both ways.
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

    /*
    * To use the device's camera.
    * */

    private boolean isUseCameraAllowed() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        // The toast is only extra text; the permission request below is made whether or not it is
        // shown.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            String reason_camera_permission_needed = "Kindly grant SamsungIM+ permission to use your camera to scan barcode.";
            Toast.makeText(getActivity(), reason_camera_permission_needed, Toast.LENGTH_LONG).show();
        }
        // The fragment's own requestPermissions is used, so the answer arrives in this fragment's
        // onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
    }

    //this method catches the response of the permissions request made.
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == CAMERA_PERMISSION_CODE) {
            // An empty grantResults array counts as a denial, so the user is told to type the IMEI
            // instead.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeReader();
            } else {
                String title = "CAMERA PERMISSION DENIED";
                String message = "To search an IMEI, kindly key in product IMEI then tap SEARCH.";
                alertDialog(title, message);
            }
        }
    }

    private void barcodeReader() {
        // The scanner is started from the host activity, so its result goes back to that activity,
        // not to this fragment.
        IntentIntegrator intentintegrator = new IntentIntegrator(getActivity());
        intentintegrator.initiateScan();
    }

    //this method will inject the scanned serial to the serial input edittext
    protected void setScannedSerial(String serial) {
        // Searching with the same string puts a scanned value through the same checks as a typed
        // one.
        serialDisplayEditText.setText(serial);
        doSerialSearch(serial);
    }

    /*
    * TOUCH EVENT LISTENERS
    * */

    View.OnTouchListener serialScanImageButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Other actions, such as moves, change nothing. Only the release opens the camera or
            // asks for permission.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                serialScanImageButton.setBackgroundColor(Color.parseColor("#555555"));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                serialScanImageButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
                if (!isUseCameraAllowed()) requestCameraPermission();
                else {
                    Log.e(TAG, "CAMERA permissions already granted");
                    barcodeReader();
                }
            }
            // Returning true consumes the gesture, so this view keeps receiving its later events,
            // including the release.
            return true;
        }
    };

    View.OnTouchListener serialSearchImageButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                serialSearchImageButton.setBackgroundColor(Color.parseColor("#555555"));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // The release restores the bordered drawable, not a flat colour like the scan
                // button uses.
                serialSearchImageButton.setBackgroundResource(R.drawable.add_border_line);
                doSerialSearch(serialDisplayEditText.getText().toString());
            }
            return true;
        }
    };

    TextView.OnEditorActionListener serialDisplayEditTextEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Every editor action starts a search, whatever actionId is passed; a hardware Enter
            // comes as key down and key up, and only the key down searches.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) doSerialSearch(serialDisplayEditText.getText().toString());
            return true;
        }
    };

    /*
    * doSerialSearch
    * */

    private void doSerialSearch(String serial) {
        //hide the virtual keyboard
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // No view may have focus; hiding the keyboard is then skipped.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // There are three outcomes. Null or empty text gives "MISSING IMEI". Text shorter than
        // SERIAL_LENGTH, such as a 5-character entry, gives the missing-characters alert. Anything
        // else goes on to the network check.
        if (serial != null && serial.length() != 0) {
            if (serial.length() < SERIAL_LENGTH) {
                String title = "MISSING IMEI CHARACTERS.";
                String message = "IMEI entry is missing some characters. Please ensure it is " + SERIAL_LENGTH + " characters long.";
                alertDialog(title, message);
                serialDisplayEditText.requestFocus();
            } else try {
                if (isNetworkAvailable()) {
                    // A fresh task is made per search because an AsyncTask can be executed only
                    // once. It is kept in a field so onCancelled can clear it.
                    serialsearchtask = new SerialSearchTask();
                    serialsearchtask.execute(serial);
                } else {
                    Log.d(TAG, "network not available");
                    String title = "NO INTERNET CONNECTION.";
                    String message = "Please ensure your internet connection is active for customer registration.";
                    alertDialog(title, message);
                }
            } catch (Exception ex) {
                // Any exception from the network check or from starting the task is only logged;
                // no alert is shown for it.
                Log.e(TAG + "|doSerialSearch|", ex.toString());
            }
        } else {
            String title = "MISSING IMEI.";
            String message = "No IMEI entry found.";
            alertDialog(title, message);
            serialDisplayEditText.requestFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Forwards the uri only while mListener is set; once onDetach nulls it, this does nothing.
     */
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private SerialSearchTask serialsearchtask;

    /**
     * Clears both tabs. It depends on both pager pages already existing, because the fields are
     * only set once the pager has made or restored them.
     */
    public void resetDisplayData() {
        // Eleven empty strings blank the detail page, and null makes the history page show its
        // empty message.
        serialdetailfragment.populateView("", "", "", "", "", "", "", "", "", "", "");
        serialtransactionsfragment.populateView(null);
    }

    /**
     * Takes the serial as its only parameter. The String result only marks success ("true") or
     * failure (null), and the looked-up data travels to the UI thread in serverReply.
     */
    public class SerialSearchTask extends AsyncTask<String, Void, String> {

        private ProgressDialog progressdialog;
        /**
         * Written by doInBackground on the worker thread and read by onPostExecute on the UI
         * thread.
         */
        private list_global_search_replies serverReply = null;
        private String serial;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startAnimation();
        }

        /*
         * Method that does processing in the background
         */

        @Override
        public String doInBackground(String... param) {
            Log.v(TAG, "VerificationTask|doInBackground..");

            Timer timer = new Timer();
            // The timer runs TaskKiller with this task after ASYNCTASK_TIMEOUT. The finally block
            // cancels it once the lookup returns or throws, so it can fire only while the lookup
            // is still running.
            timer.schedule(new TaskKiller(this, TAG), ASYNCTASK_TIMEOUT);

            try {
                serial = param[0];
                serverReply = SysDataRetrieval.doGlobalSearchUsingSerial(context, serial);
                return "true";
            } catch (Exception e) {
                e.printStackTrace();
                // Null tells onPostExecute that the lookup threw.
                return null;
            } finally {
                timer.cancel();
            }

        }

        /*
         * Method for handling processing's result - run in UI thread
         */

        @Override
        public void onPostExecute(String reply) {
            stopAnimation();
            // When reply is null, serverReply was never set and is still null, so the else branch
            // further down also runs and shows its own alert.
            if (reply == null) {
                String title = "FAILED CONNECTION.";
                String message = "Connection to the server has failed. Please try again later.";
                alertDialog(title, message);
            }
            // serverReply can also be null without an exception, when doGlobalSearchUsingSerial
            // itself returns null.
            if (serverReply != null) {
                String model = serverReply.getModel();
                String colour = serverReply.getColour();
                String importtype = serverReply.getImport_type();
                String allocatedcountry = serverReply.getAllocated_country();
                String activatecountry = serverReply.getActivated_country();
                String srl = serverReply.getSerial();
                String activedate = serverReply.getActive_date();
                String regdate = serverReply.getRegistered_date();
                String solddate = serverReply.getSold_date();
                String stolendate = serverReply.getStolen_date();
                String filename = serverReply.getFile_name();
                serial_history[] serial_history_array = serverReply.getSerial_history_array();

                // A model that is null, empty or "NA" in any letter case, such as "na", counts as
                // no match.
                if (model != null && !model.equals("") && !model.equalsIgnoreCase("NA")) {
                    Log.v(TAG, "model|" + model + "|");

                    // Both page fields must already be set by the pager adapter before this runs.
                    serialdetailfragment.populateView(model, colour, importtype, allocatedcountry, activatecountry, srl, activedate, regdate, solddate, stolendate, filename);
                    serialtransactionsfragment.populateView(serial_history_array);
                } else {
                    // Even with no match, the returned fields are still passed to the detail page,
                    // and the history page is cleared with null.
                    serialdetailfragment.populateView(model, colour, importtype, allocatedcountry, activatecountry, srl, activedate, regdate, solddate, stolendate, filename);
                    serialtransactionsfragment.populateView(null);
                    String title = "NO MATCH FOUND.";
                    String message = "No IMEI matching search parameter provided.";
                    alertDialog(title, message);
                }
            } else {
                Log.e(TAG, "doSerialSearch(" + serial + ") returned null");
                String title = "FAILED CONNECTION.";
                String message = "Connection to the server has failed. Please try again later.";
                alertDialog(title, message);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask does not call onPostExecute after a cancel, so the dialog is dismissed and
            // the field cleared here instead.
            serialsearchtask = null;
            stopAnimation();
        }

        private void startAnimation() {
            // The dialog is not cancelable, so the back key cannot close it; only stopAnimation,
            // from onPostExecute or onCancelled, dismisses it.
            progressdialog = new ProgressDialog(getActivity());
            progressdialog.setMessage("Fetching Search Results...");
            progressdialog.setIndeterminate(false);
            progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressdialog.setCancelable(false);
            progressdialog.show();
        }

        /**
         * Depends on startAnimation having run first. Otherwise progressdialog is null.
         */
        private void stopAnimation() {
            Log.v(TAG, "stopAnimation..");
            progressdialog.dismiss();
        }
    }

    public class SerialPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Page count, taken from the tab count when the adapter is built.
         */
        int mNumOfTabs;

        public SerialPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        /**
         * FragmentStatePagerAdapter calls this only when it needs to create a page; a page
         * restored from saved state comes through instantiateItem alone, which sets the outer
         * fields in both cases. They stay null until the pager builds each one.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    serialdetailfragment = new SerialDetailFragment();
                    return serialdetailfragment;
                case 1:
                    serialtransactionsfragment = new SerialHistoryFragment();
                    return serialtransactionsfragment;
                default:
                    // With a count of 2, only positions 0 and 1 are requested.
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Any position other than 0 is treated as the history page, which fits the two-page
            // count.
            if (position == 0) serialdetailfragment = (SerialDetailFragment) fragment;
            else serialtransactionsfragment = (SerialHistoryFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
