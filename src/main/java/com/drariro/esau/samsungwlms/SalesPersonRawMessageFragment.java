/*
 * Lists a sales person's transaction messages in a ListView with an empty-state text. populateView
 * copies each given record into a fresh list, and refreshHistoryList wraps that list in a new
 * SalesPersonRawMessageAdapter. The adapter's constructor also shows a toast with the count when
 * the list is not empty. onCreateView must run before populateView, since populateView uses the
 * views it binds.
 */
package com.drariro.esau.samsungwlms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drariro.esau.samsungwlms.objects.raw_messages;

import java.util.ArrayList;

public class SalesPersonRawMessageFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private String TAG = this.getClass().getCanonicalName();

    private OnFragmentInteractionListener mListener;

    private ListView salespersonRawMessageListView;
    private TextView salespersonRawMessageTextView;
    private ArrayList<raw_messages> salespersonRawMessageArrayList;
    private SalesPersonRawMessageAdapter salespersonRawMessageAdapter;

    public SalesPersonRawMessageFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method that creates a new SalesPersonRawMessageFragment
     * using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SalesPersonRawMessageFragment.
     */
    public static SalesPersonRawMessageFragment newInstance(String param1, String param2) {
        SalesPersonRawMessageFragment fragment = new SalesPersonRawMessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        View view=inflater.inflate(R.layout.fragment_salesperson_rawmessage, container, false);

        salespersonRawMessageListView = (ListView) view.findViewById(android.R.id.list);
        salespersonRawMessageTextView = (TextView) view.findViewById(android.R.id.empty);
        // ListView also shows or hides this empty view itself whenever its adapter's emptiness
        // changes, alongside the explicit toggles below.
        salespersonRawMessageListView.setEmptyView(salespersonRawMessageTextView);
        // The first adapter gets an empty list, so no count toast appears when the view is built.
        salespersonRawMessageArrayList = new ArrayList<raw_messages>();
        salespersonRawMessageAdapter = new SalesPersonRawMessageAdapter(getActivity(), R.layout.item_serial_history, salespersonRawMessageArrayList);
        salespersonRawMessageListView.setAdapter(salespersonRawMessageAdapter);
        return view;
    }

    /**
     * Null and an empty array are treated alike: the list ends empty and the empty text shows.
     * Each record is rebuilt through the raw_messages constructor rather than added as given.
     */
    public void populateView(raw_messages[] raw_messages_array){
        // A new list replaces the old one on each call, so earlier results never mix with new
        // ones.
        salespersonRawMessageArrayList = new ArrayList<raw_messages>();

        if (raw_messages_array == null || raw_messages_array.length == 0) {
            returnNoOrdersMessage();
        } else {
            removeNoOrdersMessage();
            for (raw_messages item:raw_messages_array) {
                salespersonRawMessageArrayList.add(new raw_messages(
                        item.getRaw_messages_id(),
                        item.getMsisdn(),
                        item.getCountry_name(),
                        item.getDate_added(),
                        item.getDate_reply(),
                        item.getMessage_in(),
                        item.getMessage_out(),
                        item.getTransaction_type()
                ));
            }
        }
        refreshHistoryList();
    }

    private void refreshHistoryList() {
        Log.e(TAG,"refreshHistoryList");
        // A new adapter is needed because each adapter keeps the list it was built with, and the
        // list was just replaced. Building it also shows the count toast, for example "3
        // TRANSACTIONS FOUND." for three records.
        salespersonRawMessageAdapter = new SalesPersonRawMessageAdapter(getActivity(), R.layout.item_serial_history, salespersonRawMessageArrayList);
        salespersonRawMessageListView.setAdapter(salespersonRawMessageAdapter);
        salespersonRawMessageAdapter.notifyDataSetChanged();
    }

    private void removeNoOrdersMessage(){
        // INVISIBLE keeps the text's layout space, unlike GONE.
        salespersonRawMessageTextView.setVisibility(View.INVISIBLE);
    }

    private void returnNoOrdersMessage(){
        salespersonRawMessageTextView.setVisibility(View.VISIBLE);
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }



    /**
     * Binds raw_messages records to rows of R.layout.item_rawmessage. getView inflates that layout
     * itself, so the resource id passed to the constructor is not used for rows.
     */
    public class SalesPersonRawMessageAdapter extends ArrayAdapter<raw_messages> {
        /**
         * This is the same list the base ArrayAdapter holds, and getView reads rows from it.
         */
        private ArrayList<raw_messages> objects;

        public SalesPersonRawMessageAdapter(Context context, int textViewResourceId, ArrayList<raw_messages> objects) {
            super(context, textViewResourceId, objects);
            this.objects=objects;

            int obj_size = objects.size();

            if(obj_size > 0) {
                String toast_message;
                // One record gets the singular wording. Otherwise the count prefixes the plural,
                // so 2 gives "2 TRANSACTIONS FOUND.".
                if (obj_size == 1) {
                    toast_message = "1 TRANSACTION FOUND.";
                } else {
                    toast_message = obj_size + " TRANSACTIONS FOUND.";
                }

                // The toast layout is inflated without a parent and needs the enclosing fragment
                // to have a live activity.
                View layout = getActivity().getLayoutInflater().inflate(R.layout.custom_toast, null);
                TextView toastTextView = (TextView) layout.findViewById(R.id.toastTextView);
                toastTextView.setText(toast_message);

                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();

            }

        }


        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled row views are reused and only a missing one is inflated. The five text
            // fields are then overwritten for this position.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_rawmessage, parent, false);
            }
            raw_messages rawMessage = objects.get(position);


            if (rawMessage != null) {
                TextView msisdn = (TextView) view.findViewById(R.id.rawmessage_msisdn);
                TextView dateadded = (TextView) view.findViewById(R.id.rawmessage_dateadded);
                TextView messagein = (TextView) view.findViewById(R.id.rawmessage_messagein);
                TextView messageout = (TextView) view.findViewById(R.id.rawmessage_messageout);
                TextView transactiontype = (TextView) view.findViewById(R.id.rawmessage_transactiontype);


                msisdn.setText(rawMessage.getMsisdn());
                dateadded.setText(rawMessage.getDate_added());
                messagein.setText(rawMessage.getMessage_in());
                messageout.setText(rawMessage.getMessage_out());
                transactiontype.setText(rawMessage.getTransaction_type());

            }
            return view;
        }


    }
}
