/*
 * Drives a three-step assisted customer registration screen: the user types or scans a 15-digit
 * IMEI, then types a mobile number, then types a code sent to that number. One of three
 * LinearLayout panels is visible at a time, and touch listeners move between them once each step
 * passes validation. The accepted serial, number and code are kept in the reg_* fields. The two
 * AsyncTasks read those fields on a background thread and call SysDataRetrieval.
 * RegistrationCheckTask checks the serial and number pair and requests the code, and
 * CustomerRegistrationTask submits the code. The steps must run in that order, since each task
 * reads fields set by the earlier steps.
 */
package com.drariro.esau.samsungwlms;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.drariro.esau.samsungwlms.objects.customer_reg;
import com.drariro.esau.samsungwlms.objects.customer_reg_check;
import com.drariro.esau.samsungwlms.objects.customer_reg_code;
import com.drariro.esau.samsungwlms.services.SysDataRetrieval;

import java.util.Timer;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CustomerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CustomerFragment extends CommonFragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds the most recent fragment built by newInstance so getFragmentInstance can return it; it
     * stays null if fragments are only made through the constructor, and a later newInstance call
     * overwrites it.
     */
    private static CustomerFragment CustomerFragmentInstance;

    private String mParam1;
    private String mParam2;
    /**
     * Log tag taken from the runtime class name; it is also handed to each TaskKiller scheduled by
     * the tasks.
     */
    private String TAG = getClass().getCanonicalName();

    /**
     * Each of these is replaced by a new task every time its step is submitted.
     */
    private RegistrationCheckTask registrationchecktask;
    private CustomerRegistrationTask customerregistrationtask;

    /**
     * The three step panels; the show methods keep exactly one of them visible.
     */
    private LinearLayout linearlayout_serial_verifcation, linearlayout_consumer_verifcation, linearlayout_registration_code_verifcation;
    private ImageButton serial_verification_scan;
    private EditText serial_verification_display, consumer_verifcation_display;
    private TextView consumer_verifcation_country_prefix;
    private Button serial_verification_next_button, consumer_verification_prev_button, consumer_verification_next_button, registration_code_prev_button, registration_code_finish_button;
    private EditText registration_code_display;

    /**
     * Serial must be exactly 15 characters. The mobile number limits include the plus sign added
     * in consumerVerificationNextTouchListener, so 11 or 12 typed digits pass. The timeout is in
     * milliseconds (60 seconds). 42 is the request code matched in onRequestPermissionsResult.
     */
    private int SERIAL_LENGTH = 15, min_lengthmobile_number = 12, max_lengthmobile_number = 13, ASYNCTASK_TIMEOUT = 60000, CAMERA_PERMISSION_CODE = 42;

    /**
     * Set as each step is accepted: reg_serial by verifySerial, reg_customer_mobile_number by the
     * YES button of the confirmation dialog, reg_customer_code by verifyCustomerCode; both tasks
     * read them from their background threads.
     */
    private String reg_serial, reg_customer_mobile_number, reg_customer_code;

    private OnFragmentInteractionListener mListener;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; values are
     * passed through setArguments instead.
     */
    public CustomerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CustomerFragment.
     */
    public static CustomerFragment newInstance(String param1, String param2) {
        CustomerFragment fragment = new CustomerFragment();
        // The two strings go into the argument bundle so they survive recreation and are read back
        // in onCreate.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        CustomerFragmentInstance = fragment;
        return fragment;
    }

    public static CustomerFragment getFragmentInstance(){
        return CustomerFragmentInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentview = inflater.inflate(R.layout.fragment_customer, container, false);

        // Set the screen to portrait
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((MainActivity) getActivity()).setActionBarTitle("Customer Registration");

        // Every panel and control is looked up before showSerialLayout runs, because the show
        // methods and the listeners use these fields.
        linearlayout_serial_verifcation = (LinearLayout) fragmentview.findViewById(R.id.serial_verifcation);

        serial_verification_scan = (ImageButton) fragmentview.findViewById(R.id.serial_verification_scan);
        // Controls respond through touch listeners rather than click listeners; each one darkens
        // the control on press and acts on release.
        serial_verification_scan.setOnTouchListener(serialVerificationScanTouchListener);

        serial_verification_display = (EditText) fragmentview.findViewById(R.id.serial_verification_display);
        // The keyboard action on the serial field only hides the keypad; it does not advance to
        // the next step.
        serial_verification_display.setOnEditorActionListener(serialDoneListener);

        serial_verification_next_button = (Button) fragmentview.findViewById(R.id.serial_verification_next_button);
        serial_verification_next_button.setOnTouchListener(serialVerificationNextTouchListener);

        linearlayout_consumer_verifcation = (LinearLayout) fragmentview.findViewById(R.id.consumer_verifcation);

        consumer_verifcation_country_prefix = (TextView) fragmentview.findViewById(R.id.consumer_verifcation_country_prefix);


        consumer_verifcation_display = (EditText) fragmentview.findViewById(R.id.consumer_verifcation_display);

        consumer_verification_prev_button = (Button) fragmentview.findViewById(R.id.consumer_verification_prev_button);
        consumer_verification_prev_button.setOnTouchListener(consumerVerificationPrevTouchListener);

        consumer_verification_next_button = (Button) fragmentview.findViewById(R.id.consumer_verification_next_button);
        consumer_verification_next_button.setOnTouchListener(consumerVerificationNextTouchListener);

        linearlayout_registration_code_verifcation = (LinearLayout) fragmentview.findViewById(R.id.registration_code_verifcation);

        registration_code_display = (EditText) fragmentview.findViewById(R.id.registration_code_display);

        registration_code_prev_button = (Button) fragmentview.findViewById(R.id.registration_code_prev_button);
        registration_code_prev_button.setOnTouchListener(regCodeVerificationPrevTouchListener);

        registration_code_finish_button = (Button) fragmentview.findViewById(R.id.registration_code_finish_button);
        registration_code_finish_button.setOnTouchListener(regCodeVerificationFinishTouchListener);

        // Each newly created view starts at the serial step.
        showSerialLayout();

        return fragmentview;
    }

    /**
     * Also used after a successful registration so another registration begins at the first step.
     */
    private void showSerialLayout() {
        linearlayout_serial_verifcation.setVisibility(View.VISIBLE);
        linearlayout_consumer_verifcation.setVisibility(View.GONE);
        linearlayout_registration_code_verifcation.setVisibility(View.GONE);
    }

    private void showConsumerLayout() {
        linearlayout_serial_verifcation.setVisibility(View.GONE);
        linearlayout_consumer_verifcation.setVisibility(View.VISIBLE);
        linearlayout_registration_code_verifcation.setVisibility(View.GONE);
    }

    private void showRegistrationCodeLayout() {
        linearlayout_serial_verifcation.setVisibility(View.GONE);
        linearlayout_consumer_verifcation.setVisibility(View.GONE);
        linearlayout_registration_code_verifcation.setVisibility(View.VISIBLE);
    }

    /**
     * On release, scans at once if the camera permission is already held; otherwise it asks for
     * it, and onRequestPermissionsResult starts the scan once the permission is granted.
     */
    View.OnTouchListener serialVerificationScanTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent event){
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                serial_verification_scan.setBackgroundColor(Color.parseColor("#555555"));
            } else if (event.getAction() == MotionEvent.ACTION_UP){
                // The scan button returns to color_white, while the other buttons return to
                // colorPrimary.
                serial_verification_scan.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_white));
                if(! isUseCameraAllowed()){
                    requestCameraPermission();
                }else{
                    Log.e(TAG, "CAMERA permissions already granted");
                    barcodeReader();
                }
            }

            // Returning true on ACTION_DOWN claims the gesture, so this listener also receives the
            // later ACTION_UP for it.
            return true;
        }
    };

    // Hide keypad if serial done button is pressed
    TextView.OnEditorActionListener serialDoneListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
            // Returns true for any actionId, so the field's default handling of the action does
            // not run.
            return true;
        }
    };

    View.OnTouchListener serialVerificationNextTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent event){
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                serial_verification_next_button.setBackgroundColor(Color.parseColor("#555555"));
            } else if (event.getAction() == MotionEvent.ACTION_UP){
                serial_verification_next_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                // Passes the raw text; verifySerial upper-cases and checks it before showing the
                // number step.
                verifySerial(serial_verification_display.getText().toString());
            }

            return true;
        }
    };

    View.OnTouchListener consumerVerificationPrevTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent event){
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                consumer_verification_prev_button.setBackgroundColor(Color.parseColor("#555555"));
            } else if (event.getAction() == MotionEvent.ACTION_UP){
                consumer_verification_prev_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                // Goes back without clearing anything, so reg_serial and the typed number stay as
                // they were.
                showSerialLayout();
            }

            return true;
        }
    };

    View.OnTouchListener consumerVerificationNextTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent event){
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                consumer_verification_next_button.setBackgroundColor(Color.parseColor("#555555"));
            } else if (event.getAction() == MotionEvent.ACTION_UP){
                consumer_verification_next_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                // The country prefix label is not read here. A plus sign is prepended to the typed
                // digits, so 12 typed digits give a 13-character number, the longest
                // verifyCustomerNumber accepts.
                String customer_mobile_number = "+"+ consumer_verifcation_display.getText().toString();
                verifyCustomerNumber(customer_mobile_number);
            }

            return true;
        }
    };

    View.OnTouchListener regCodeVerificationPrevTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent event){
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                registration_code_prev_button.setBackgroundColor(Color.parseColor("#555555"));
            } else if (event.getAction() == MotionEvent.ACTION_UP){
                registration_code_prev_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                // Returns to the number step; the code already typed stays in its field.
                showConsumerLayout();
            }

            return true;
        }
    };

    View.OnTouchListener regCodeVerificationFinishTouchListener = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View view, MotionEvent event){
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                registration_code_finish_button.setBackgroundColor(Color.parseColor("#555555"));
            } else if (event.getAction() == MotionEvent.ACTION_UP){
                registration_code_finish_button.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                // Submission happens only if a non-blank code was typed.
                verifyCustomerCode();
            }

            return true;
        }
    };

    /**
     * Checks the runtime CAMERA permission against the hosting activity.
     */
    private boolean isUseCameraAllowed() {
        int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCameraPermission() {
        // The toast appears only when the system reports that a rationale is due, such as after an
        // earlier denial; the request is made either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            String reason_camera_permission_needed = "Kindly grant SamsungIM+ permission to use your camera to scan barcode.";
            Toast.makeText(getActivity(), reason_camera_permission_needed, Toast.LENGTH_LONG).show();
        }
        // Uses the fragment's own requestPermissions, so the answer reaches this fragment's
        // onRequestPermissionsResult with request code 42.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial, which leaves manual IMEI entry as the only route.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeReader();
            } else {
                String title = "CAMERA PERMISSION DENIED";
                String message = "To assist in customer registration, kindly key in product IMEI then tap CONTINUE.";
                alertDialog(title, message);
            }
        }
    }

    private void barcodeReader(){
        // The integrator is built on the hosting activity, so the scan result is delivered to that
        // activity, not to this fragment; setScannedSerial is the way to put it into the field.
        IntentIntegrator intentintegrator = new IntentIntegrator(getActivity());
        intentintegrator.initiateScan();
    }

    protected void setScannedSerial(String serial){
        Log.e(TAG, "setScannedSerial|"+serial);
        serial_verification_display.setText(serial);
        // Places the cursor after the last character so further typing appends. serial must not be
        // null, since its length is read.
        serial_verification_display.setSelection(serial.length());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Forwards the Uri only when a listener is set; otherwise the call does nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    private void verifySerial(String serial){
        // Verifies that scanned/entered serial is valid
        String s = serial.toUpperCase();
        // Upper-casing does not change digits. The check needs exactly 15 characters, each 0 to 9.
        // For example, 14 digits, or 15 characters that include a space or a letter, are rejected.
        if (s.length() == SERIAL_LENGTH && s.matches("^[0-9]+$")){
            reg_serial = s;
            showConsumerLayout();
        }else{
            String message;
            // A blank or whitespace-only entry gets the missing-IMEI message. Any other rejected
            // entry gets the length message, even if its length is right and only a character is
            // not a digit.
            if (s.trim().length() > 0){
                message = "A valid IMEI is "+SERIAL_LENGTH+" digits long. IMEI entry " +s+ " is invalid.";
            }else{
                message = "No IMEI entry found.";
            }
            String title = "INVALID IMEI.";
            alertDialog(title, message);
        }
    }

    private void verifyCustomerNumber(final String customer_mobile_number){
        // The length counts the plus sign. With limits 12 and 13, a plus sign and 10 digits (11)
        // is too short, 11 or 12 digits pass, and 13 digits (14) is too long.
        int lengthmobile_number = customer_mobile_number.length();
        if(lengthmobile_number >= min_lengthmobile_number){
            if(lengthmobile_number <= max_lengthmobile_number){
                String title = "DETAILS CONFIRMATION.";
                String message = "IMEI: "+reg_serial+"\nPHONE NUMBER: "+customer_mobile_number+"\n\nAre the details above correct?";
                // For custom title
                View customTitleView = getActivity().getLayoutInflater().inflate(R.layout.custom_alert_dialog_title_view, null);
                // The dialog uses this inflated title view in place of a plain setTitle.
                TextView dialog_title= (TextView) customTitleView.findViewById(R.id.title);
                dialog_title.setText(title);

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setCustomTitle(customTitleView);
                // The dialog cannot be cancelled, so the user must answer YES or NO. The number is
                // stored in reg_customer_mobile_number only on YES, just before the check starts.
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                reg_customer_mobile_number = customer_mobile_number;
                                doRegistrationCheck();
                            }
                        })
                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // On NO, the number field is focused again, and the soft keyboard
                                // is forced visible if the field took focus.
                                if(consumer_verifcation_display.requestFocus()){
                                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                }
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }else{
                String title = "INVALID MSISDN.";
                String message = customer_mobile_number+"\n\nInternational mobile number of "+max_lengthmobile_number+" digits or shorter required.";
                alertDialog(title, message);
            }
        }else{
            String title = "INVALID MSISDN.";
            String message = customer_mobile_number+"\n\nInternational mobile number of "+min_lengthmobile_number+" digits or longer required.";
            alertDialog(title, message);
        }
    }

    /**
     * Repeats the length checks on the stored values before any network call. If they fail, it
     * returns without showing a dialog.
     */
    private void doRegistrationCheck(){
        // Check that the mobile number and the serial are of valid length
        if (reg_customer_mobile_number.length() >= min_lengthmobile_number && reg_customer_mobile_number.length() <= max_lengthmobile_number
                && reg_serial.length() >= SERIAL_LENGTH) {
            try{
                // Without a network connection, no task starts and the user stays on the number
                // step.
                if(isNetworkAvailable()){
                    // Start performing assisted registration
                    registrationchecktask = new RegistrationCheckTask();
                    registrationchecktask.execute();
                }else{
                    String title = "NO INTERNET CONNECTION.";
                    String message = "Please ensure your internet connection is active for customer registration.";
                    alertDialog(title, message);
                }
            }catch (Exception ex){
                // An exception while starting the task is only logged; the user sees no dialog.
                Log.e(TAG+"|verifyMobileNumber|", ex.toString());
            }
        }
    }

    private void verifyCustomerCode(){
        // Only a non-blank code is submitted. The stored value is the untrimmed text, so
        // surrounding spaces are sent exactly as typed.
        if(registration_code_display.getText().toString().trim().length() > 0){
            //  Perform customer registration; the server checks the code the customer received
            reg_customer_code = registration_code_display.getText().toString();
            customerregistrationtask = new CustomerRegistrationTask();
            customerregistrationtask.execute();
        }else{
            String title = "REGISTRATION FAILED.";
            // Reached for an empty or whitespace-only entry.
            String message = "Incorrect customer registration code \""+registration_code_display.getText().toString()+"\" for IMEI \""+reg_serial+"\". Please key in correct registration code.";
            alertDialog(title, message);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference when the fragment leaves its activity.
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so no options appear while this fragment is
        // active.
        menu.clear();
    }

    // Asynchronous task to perform registration check for product and customer
    public class RegistrationCheckTask extends AsyncTask<String, Void, String> {

        /**
         * Filled in doInBackground and read in onPostExecute. The code reply stays null unless the
         * check result is "1".
         */
        private customer_reg_check customer_reg_check_reply = null;
        private customer_reg_code customer_reg_code_reply = null;
        private ProgressDialog progressdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before the background work, so the blocking
            // spinner appears first.
            startAnimation();
        }

        @Override
        public String doInBackground(String... params) {
            Log.v(TAG, "RegistrationCheckTask|doInBackground..");
            Timer timer = new Timer();
            // Schedules a TaskKiller for this task after 60 seconds. The finally block cancels the
            // timer when the work ends, so it fires only if the server calls run longer.
            timer.schedule(new TaskKiller(this, TAG), ASYNCTASK_TIMEOUT);
            try {
                // The country comes from MainActivity and is read here on the background thread;
                // the number and serial come from the fields set in the earlier steps.
                String country_id = ((MainActivity) getActivity()).getDefaultCountry();
                SysDataRetrieval dataretrieval = new SysDataRetrieval();

                customer_reg_check_reply = dataretrieval.doCustomerRegistrationCheck(getActivity(), country_id, reg_customer_mobile_number, reg_serial);
                // The code is requested only after a check reply whose result is "1".
                if (customer_reg_check_reply != null && customer_reg_check_reply.getResult().equals("1")) {
                    // Product registration and customer check was successful therefore send code
                    customer_reg_code_reply = dataretrieval.sendRegistrationCodeToCustomer(getActivity(), reg_customer_mobile_number);
                }else{
                    Log.e(TAG, "customer code not requested");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including one from the code request, clears the check reply, so
                // onPostExecute reports a failed connection.
                customer_reg_check_reply = null;
            } finally {
                timer.cancel();
            }
            // The return value is unused; results travel through the reply fields.
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            // Dismisses the spinner before any outcome dialog is shown.
            stopAnimation();
            // No check reply, or a "1" result with no code reply, shows a connection failure. Code
            // status "1" moves to the code step, and any other code status shows the server's
            // message. A "0" result shows its remarks, and any other result shows nothing.
            if (customer_reg_check_reply != null) {
                // Succefully performed the product registration and customer checks
                if (customer_reg_check_reply.getResult().equals("1")) {
                    if(customer_reg_code_reply != null){
                        if(customer_reg_code_reply.getStatus().equals("1")){
                            // Code has been sent to the customer
                            showRegistrationCodeLayout();
                        }else{
                            // Code could not be sent to the customer
                            String title = "REGISTRATION FAILED.";
                            String message = customer_reg_code_reply.getMessage();
                            alertDialog(title, message);
                        }
                    }else{
                        String title = "FAILED CONNECTION.";
                        String message = "Connection to the server has failed. Please try again later.";
                        alertDialog(title, message);
                    }
                } else if (customer_reg_check_reply.getResult().equalsIgnoreCase("0")) {
                    //  Product registration and customer check was NOT successful
                    String title = "REGISTRATION FAILED.";
                    String message = customer_reg_check_reply.getRemarks();
                    alertDialog(title, message);
                }
            } else {
                String title = "FAILED CONNECTION.";
                String message = "Connection to the server has failed. Please try again later.";
                alertDialog(title, message);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            registrationchecktask = null;
            // AsyncTask calls onCancelled instead of onPostExecute after cancellation, so the
            // spinner must be dismissed here as well.
            stopAnimation();
        }

        private void startAnimation() {
            // Use this method to show the progress dialog first, as it is invoked in the UI Thread
            progressdialog = new ProgressDialog(getActivity());
            progressdialog.setMessage("Performing registration check...");
            progressdialog.setIndeterminate(false);
            progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled, so only stopAnimation removes it, from onPostExecute
            // or onCancelled.
            progressdialog.setCancelable(false);
            progressdialog.show();
        }

        private void stopAnimation() {
            Log.v(TAG, "stopAnimation..");
            progressdialog.dismiss();
        }

    }

    // Asynchronous task to complete customer registration
    public class CustomerRegistrationTask extends AsyncTask<String, Void, String> {

        /**
         * Filled in doInBackground and read in onPostExecute; null means the call returned nothing
         * or threw.
         */
        private customer_reg customer_reg_reply = null;
        private ProgressDialog progressdialog;
        private String serial, customer_mobile_number;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            startAnimation();
        }

        @Override
        public String doInBackground(String... params) {
            Log.v(TAG, "CustomerRegistrationTask|doInBackground..");
            Timer timer = new Timer();
            // Same 60-second TaskKiller as the check task, cancelled in finally whether the call
            // returns or throws.
            timer.schedule(new TaskKiller(this, TAG), ASYNCTASK_TIMEOUT);
            try {
                // Device and country come from MainActivity; number, serial and code come from the
                // fields set by the three steps.
                String device_id = ((MainActivity) getActivity()).getDeviceID();

                String country_id = ((MainActivity) getActivity()).getDefaultCountry();
                SysDataRetrieval dataretrieval = new SysDataRetrieval();

                customer_reg_reply = dataretrieval.completeAssistedCustomerRegistration(getActivity(), reg_customer_mobile_number, device_id, reg_serial, reg_customer_code, country_id);
            } catch (Exception e) {
                e.printStackTrace();
                customer_reg_reply = null;
            } finally {
                timer.cancel();
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            stopAnimation();

            if (customer_reg_reply != null) {
                // Status "1" empties all three input fields and returns to the serial step. Status
                // "0" shows the server's message, and any other status shows nothing.
                if (customer_reg_reply.getStatus().equals("1")) {
                    // SUCCESSFUL assisted customer registration
                    serial_verification_display.setText("");
                    consumer_verifcation_display.setText("");
                    registration_code_display.setText("");
                    showSerialLayout();
                    String title = "SUCCESSFUL REGISTRATION.";
                    String message = "Assisted customer registration process is complete";
                    alertDialog(title, message);
                }else if(customer_reg_reply.getStatus().equals("0")){
                    String title = "REGISTRATION FAILED.";
                    String message = customer_reg_reply.getMessage();
                    alertDialog(title, message);
                }
            } else {
                String title = "FAILED CONNECTION.";
                String message = "Connection to the server has failed. Please try again later.";
                alertDialog(title, message);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            registrationchecktask = null;
            // Dismisses the spinner, since onPostExecute does not run after cancellation.
            stopAnimation();
        }

        private void startAnimation() {
            // Use this method to show the progress dialog first, as it is invoked in the UI Thread
            progressdialog = new ProgressDialog(getActivity());
            progressdialog.setMessage("Processing customer registration...");
            progressdialog.setIndeterminate(false);
            progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The dialog cannot be cancelled, so it stays until stopAnimation dismisses it.
            progressdialog.setCancelable(false);
            progressdialog.show();
        }

        private void stopAnimation() {
            Log.v(TAG, "stopAnimation..");
            progressdialog.dismiss();
        }

    }
}
