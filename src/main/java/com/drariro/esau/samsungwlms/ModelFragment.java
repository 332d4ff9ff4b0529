/*
 * Lets the user type a model code, runs a server search on a background task and lists the
 * matching models with their sale, registration and promotional points. The search button's touch
 * listener and the text field's editor action both call doModelSearch, which checks the text and
 * the network and then starts a new ModelSearchTask. The task calls SysDataRetrieval.doModelSearch
 * off the main thread under a timer, then on the main thread rebuilds modelArrayList from the
 * reply and calls refreshHistoryList, which binds a new ModelAdapter to that list. The task's
 * callbacks write the fragment's fields and call getActivity(), so they depend on the fragment
 * still being attached when they run.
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

import com.drariro.esau.samsungwlms.objects.model_information;
import com.drariro.esau.samsungwlms.services.SysDataRetrieval;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Fragment for searching models and showing their points.
 * Use the {@link ModelFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ModelFragment extends CommonFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Overwritten by every newInstance call and not cleared on detach, so it holds the most
     * recently created fragment whether or not that fragment is on screen.
     */
    private static ModelFragment ModelFragmentInstance;

    // ***** Objects ***** //
    private String TAG = getClass().getCanonicalName();
    /**
     * Backing list for the adapter; resetDisplayData and onPostExecute replace it with a new list
     * rather than clearing it, so the adapter must be rebuilt through refreshHistoryList before
     * the new list is shown.
     */
    private ArrayList<model_information> modelArrayList;
    /**
     * Recreated on every refresh; because its constructor shows the match-count toast, each
     * rebuild over a non-empty list shows that toast again.
     */
    private ModelAdapter modelAdapter;
    /**
     * Assigned when a search starts and set back to null in onCancelled.
     */
    private ModelSearchTask modelsearchtask;

    // ***** LayoutComponents *****//
    private Button modelSearchImageButton;
    private EditText modelDisplayEditText;
    private ListView modelListView;
    private TextView modelTextView;


    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;



    /* ******************************************************************************************************************** */
    /* (1) SetUP */
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ModelFragment.
     */
    public static ModelFragment newInstance(String param1, String param2) {
        // Values travel in the arguments bundle because the framework restores a fragment with the
        // empty constructor and reapplies its arguments, so onCreate can still read them after
        // recreation.
        ModelFragment fragment = new ModelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);

        ModelFragmentInstance = fragment;
        return fragment;
    }



    /**
     * Returns the last instance created by newInstance.
     */
    public static ModelFragment getFragmentInstance() {
        return ModelFragmentInstance;
    }



    /**
     * The framework creates fragments reflectively when restoring them, which needs this public
     * no-argument constructor.
     */
    public ModelFragment() {
        // Required empty public constructor
    }



    /**
     * Reads the fragment arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor instead of
        // newInstance; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }



    /**
     * Creates the fragment view and assigns xml resources to the objects
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View fragmentview =  inflater.inflate(R.layout.fragment_model, container, false);


        // ***** SET UP THE VIEW ***** //
        // Set screen orientation to always be in PORTRAIT
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // set the action bar title
        ((MainActivity)getActivity()).setActionBarTitle("Model");



        // ***** MAKE REFERENCE TO LAYOUT OBJECTS ***** //
        modelDisplayEditText = (EditText) fragmentview.findViewById(R.id.model_display);
        // Pressing the keyboard's action key or Enter in the field starts a search, the same as
        // the button.
        modelDisplayEditText.setOnEditorActionListener(modelDisplayEditTextEditorActionListener);

        modelSearchImageButton = (Button) fragmentview.findViewById(R.id.model_search);
        // A touch listener rather than a click listener, so the pressed colour can be drawn on
        // ACTION_DOWN and the search started on ACTION_UP.
        modelSearchImageButton.setOnTouchListener(modelSearchImageButtonTouchListener);

        modelListView = (ListView) fragmentview.findViewById(android.R.id.list);
        modelTextView = (TextView) fragmentview.findViewById(android.R.id.empty);
        // The list shows modelTextView in place of its rows while the adapter holds no items.
        modelListView.setEmptyView(modelTextView);



        // ***** LIST VIEW OBJECTS ***** //
        modelArrayList = new ArrayList<model_information>();
        // The list is still empty here, so the adapter's constructor shows no toast when the view
        // is first built.
        modelAdapter  = new ModelAdapter(getActivity(), R.layout.item_serial_history, modelArrayList);
        modelListView.setAdapter(modelAdapter);



        return fragmentview;
    }



    /**
     * Rejects codes that are too short or letters-only, otherwise starts a background search when
     * a network is available.
     */
    private void doModelSearch(String model_name) {
        // Hide virtual keyboard
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The ternary avoids calling getWindowToken when no view has focus.
        inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Example: "A" fails on length, "QE" fails because it is only letters, while "55" and
        // "QE55" both pass and go on to the network check.
        if(model_name == null   ||
                model_name.length() < 2 ||
                model_name.matches("[a-zA-Z]+")) {
            String title    = "LONGER MODEL CODE REQUIRED.";
            String message  = "Longer model code hint required to help narrow down search results. Please ensure it is more than 2 characters long.";
            alertDialog(title, message);
            modelDisplayEditText.requestFocus();
        }
        else {
            try {
                if(isNetworkAvailable()) {
                    // A fresh task is created for each search because an AsyncTask instance can be
                    // executed only once.
                    modelsearchtask = new ModelSearchTask();
                    modelsearchtask.execute(model_name);
                }
                else {
                    String title    = "NO INTERNET CONNECTION.";
                    String message  = "Please ensure your internet connection is active for customer registration.";
                    alertDialog(title, message);
                }
            }
            catch(Exception ex) {
                // Any exception while starting the task is only logged; no dialog is shown to the
                // user.
                Log.e(TAG+"|doModelSearch|", ex.toString());
            }
        }
    }



    /**
     * Passes an interaction to the listener, if one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            // Forwards the event only while a listener is set, so calls after onDetach do nothing.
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
        // Drops the listener reference so the detached fragment no longer points at it.
        mListener = null;
    }



    /**
     * Refreshes the history list.
     */
    private void refreshHistoryList() {
        Log.e(TAG, "refreshHistoryList");

        // A new adapter is built instead of notifying the old one, because modelArrayList may have
        // been replaced by a new list that the old adapter does not hold.
        modelAdapter = new ModelAdapter(getActivity(), R.layout.item_serial_history, modelArrayList);
        modelListView.setAdapter(modelAdapter);
        modelAdapter.notifyDataSetChanged();
    }



    /**
     * Removes the data not available message from the list
     * after data is returned.
     */
    private void removeNoOrdersMessage() {
        // INVISIBLE hides the message but keeps its layout space.
        modelTextView.setVisibility(View.INVISIBLE);
    }



    /**
     * Displays to show that no data could be found
     * based on the parameter sent by the user.
     */
    private void returnNoOrdersMessage() {
        modelTextView.setVisibility(View.VISIBLE);
    }



    /**
     * Clears the displayed search results.
     */
    public void resetDisplayData() {
        // Binding an empty list means the rebuilt adapter shows no toast and the list falls back
        // to the empty message.
        modelArrayList = new ArrayList<model_information>();

        returnNoOrdersMessage();
        refreshHistoryList();
    }



    /* ******************************************************************************************************************** */
    /* ******************************************************************************************************************** */
    /* (2) LISTENERS */
    View.OnTouchListener modelSearchImageButtonTouchListener    = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Darkens the button while pressed; on release the border drawable is restored and the
            // current field text is searched.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                modelSearchImageButton.setBackgroundColor(Color.parseColor("#555555"));
            }

            else if (event.getAction() == MotionEvent.ACTION_UP){
                modelSearchImageButton.setBackgroundResource(R.drawable.add_border_line);
                doModelSearch(modelDisplayEditText.getText().toString());
            }

            // Every event is consumed so ACTION_UP reaches this listener; the Button's own click
            // handling therefore does not run.
            return true;
        }
    };



    TextView.OnEditorActionListener modelDisplayEditTextEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Every editor action is consumed; a hardware Enter comes as key down and key up, and
            // only the key down starts a search.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) doModelSearch(modelDisplayEditText.getText().toString());
            return true;
        }
    };





    /* ******************************************************************************************************************** */
    /* ******************************************************************************************************************** */
    /* (3) INTERFACES && ADAPTER */
    /**
     * Interface used to transmit fragment interaction events.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }



    /**
     * Model Adapter for the model list view.
     */
    public class ModelAdapter extends ArrayAdapter<model_information> {
        /**
         * Same list reference passed to the superclass, so getView reads the items the adapter was
         * built with.
         */
        private ArrayList<model_information> objects;



        /**
         * Constructor
         */
        public ModelAdapter(Context context, int textViewResourceId, ArrayList<model_information> objects) {
            super(context, textViewResourceId, objects);

            this.objects    = objects;


            /************************************************************************************************/
            /* SHOW A TOAST TO TELL THE USER THE NUMBER OF DEVICES MATCHING THE SEARCH PARAMETERS SENT BY
            * THE SERVER */
            int obj_size = objects.size();
            // Example: three items give "3 MATCHING RECORDS FOUND.", one item gives the singular
            // text and zero items show no toast.
            if(obj_size > 0) {
                String toast_message;

                if(obj_size == 1)   { toast_message = "1 MATCHING RECORD FOUND."; }
                else                { toast_message = obj_size+" MATCHING RECORDS FOUND."; }

                // Create the custom toast with the custom layout
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated with no parent because the view is handed to the Toast rather than
                // attached to this layout.
                View layout = inflater.inflate(R.layout.custom_toast, null);
                TextView toastTextView = (TextView)layout.findViewById(R.id.toastTextView);
                toastTextView.setText(toast_message);
                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        }



        /**
         * Builds the custom view to be used in the list showing the results that were
         * generated from the server.
         */
        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view   = convertView;

            // Recycled rows are reused; a new item_model row is inflated only when there is no
            // view to recycle.
            if (view == null) {
                LayoutInflater vi   = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view                = vi.inflate(R.layout.item_model, parent, false);
            }

            // STORES A LINE FROM THE DATABASE
            final model_information i = objects.get(position);

            // A null entry leaves the row's text as it was, which for a recycled row is the
            // previous item's text.
            if (i != null) {
                // MAP TEXTVIEW INSTANCE VARIABLES
                TextView model_modelname    = (TextView) view.findViewById(R.id.model_modelname);
                TextView model_modelsegment = (TextView) view.findViewById(R.id.model_modelsegment);
                TextView model_salepoints   = (TextView) view.findViewById(R.id.model_salepoints);
                TextView model_regpoints    = (TextView) view.findViewById(R.id.model_regpoints);
                TextView model_promopoints  = (TextView) view.findViewById(R.id.model_promopoints);

                // SET THE VALUES TO THE CORRESPONDING STRING
                model_modelname.setText(i.getModel_name());
                model_modelsegment.setText(i.getModel_segment());
                model_salepoints.setText(i.getSale_points());
                model_regpoints.setText(i.getRegistration_point());
                model_promopoints.setText(i.getPromotional_point());
            }

            return view;
        }
    }



    /* ******************************************************************************************************************** */
    /* ******************************************************************************************************************** */
    /* ASYNCTASK */
    public class ModelSearchTask extends AsyncTask<String,Void,String> {
        /**
         * serverReply and model_name are set in doInBackground and read in onPostExecute, which
         * AsyncTask runs on the main thread after the background work completes.
         */
        private ProgressDialog progressdialog;
        private model_information serverReply[] = null;
        private String model_name;



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the dialog exists before either
            // callback that dismisses it.
            startAnimation();
        }



        @Override
        public String doInBackground(String ... param) {
            Log.v(TAG, "VerificationTask|doInBackground..");

            // The TaskKiller runs after ASYNCTASK_TIMEOUT milliseconds unless the finally block
            // cancels the timer first.
            Timer timer     = new Timer();
            String ret      = null;
            timer.schedule(new TaskKiller(this, TAG), ASYNCTASK_TIMEOUT);

            try {
                model_name  = param[0];
                // Reaches the activity from the background thread to get the application context
                // and the default country sent with the model code.
                serverReply = SysDataRetrieval.doModelSearch(getActivity().getApplicationContext(), ((MainActivity)getActivity()).getDefaultCountry(), model_name);

                // "true" only marks success; null tells onPostExecute the call threw, separate
                // from a reply that is null or empty.
                ret         = "true";
            }
            catch (Exception e) {
                e.printStackTrace();
                ret  = null;
            }
            finally {
                // Cancelling in finally stops the TaskKiller from firing after the call has
                // returned or thrown.
                timer.cancel();
            }

            return ret;
        }



        @Override
        public void onPostExecute(String reply) {
            stopAnimation();

            // A null reply means the server call threw, while a null or empty serverReply means it
            // returned nothing; both show the same connection dialog and leave the current list
            // untouched.
            if(reply == null) {
                String title    = "FAILED CONNECTION.";
                String message  = "Connection to the server has failed. Please try again later.";
                alertDialog(title, message);
            }

            else if(serverReply == null || serverReply.length == 0) {
                Log.e(TAG, "doModelSearch("+model_name+") returned null");

                String title    = "FAILED CONNECTION.";
                String message  = "Connection to the server has failed. Please try again later.";
                alertDialog(title, message);
            }

            else {
                modelArrayList = new ArrayList<model_information>();

                // The server marks "no match" with a first element whose model id is "NA"; only
                // that element is checked. Example: a reply holding one "NA" item leaves the new
                // list empty and shows the no-match dialog.
                if(serverReply[0].getModel_id().equals("NA")) {
                    returnNoOrdersMessage();
                    Log.e(TAG, "doModelSearch("+model_name+"): Nothing to display");


                    String title    = "NO MATCH FOUND.";
                    String message  = "No model matching search parameter provided.";
                    alertDialog(title, message);
                }
                else{
                    removeNoOrdersMessage();
                    for(model_information item : serverReply) {
                        // Each reply item is copied field by field into a new model_information
                        // before being added to the list.
                        modelArrayList.add(new model_information(item.getSale_points(), item.getCountry_name(), item.getStrategic(), item.getModel_id(), item.getRegistration_point(), item.getModel_name(), item.getModel_segment(), item.getPromotional_point()));
                    }
                }

                // Runs in both branches: after "NA" the list is empty, so no toast appears and the
                // empty message stays; otherwise the toast reports the number of items.
                refreshHistoryList();
            }
        }



        @Override
        protected void onCancelled() {
            super.onCancelled();
            // AsyncTask calls onCancelled instead of onPostExecute once the task is cancelled, so
            // the dialog has to be dismissed here as well.
            modelsearchtask = null;
            stopAnimation();
        }



        /**
         * Shows the progress dialog
         */
        private void startAnimation() {
            progressdialog = new ProgressDialog(getActivity());
            progressdialog.setMessage("Fetching Search Results...");
            progressdialog.setIndeterminate(false);
            progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the user cannot close the dialog while the search runs; only
            // stopAnimation dismisses it.
            progressdialog.setCancelable(false);
            progressdialog.show();
        }



        /**
         * Dismisses the progress dialog
         */
        private void stopAnimation() {
            Log.v(TAG, "stopAnimation..");
            // progressdialog is assigned in onPreExecute, which runs before either onPostExecute
            // or onCancelled can call this.
            progressdialog.dismiss();
        }
    }
}
