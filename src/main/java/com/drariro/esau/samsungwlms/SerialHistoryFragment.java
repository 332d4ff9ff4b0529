/*
 * Shows a serial's transaction history as a list, with an empty-message view while there is none
 * to show. onCreateView must run first, since it finds the list and message views that
 * populateView uses. populateView builds a new list from the given records, shows or hides the
 * empty message, and replaces the list's adapter. Each adapter built with at least one record
 * shows a custom toast with the record count.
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

import com.drariro.esau.samsungwlms.objects.serial_history;

import java.util.ArrayList;

public class SerialHistoryFragment extends Fragment {
    private String TAG = getClass().getCanonicalName();

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private ListView serialHistoryListView;
    private TextView serialHistoryTextView;

    /**
     * Replaced by a new list on every populateView and handed to a new adapter, never cleared in
     * place.
     */
    private ArrayList<serial_history> serialHistoryArrayList;
    private SerialHistoryAdapter serialHistoryAdapter;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public SerialHistoryFragment() {
        // Required empty public constructor
    }

    public static SerialHistoryFragment newInstance(String param1, String param2) {
        SerialHistoryFragment fragment = new SerialHistoryFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_serial_history, container, false);

        serialHistoryListView = (ListView) view.findViewById(android.R.id.list);
        serialHistoryTextView = (TextView) view.findViewById(android.R.id.empty);
        // The ListView shows this text view by itself whenever its adapter is empty. The
        // visibility calls below also set it directly.
        serialHistoryListView.setEmptyView(serialHistoryTextView);

        // Starts empty, so this first adapter shows no count toast.
        serialHistoryArrayList = new ArrayList<>();
        serialHistoryAdapter = new SerialHistoryAdapter(getActivity(), R.layout.item_serial_history, serialHistoryArrayList);
        serialHistoryListView.setAdapter(serialHistoryAdapter);

        return view;
    }

    public void populateView(serial_history[] serial_history_array) {
        // A new list rather than clear(), so the previous adapter keeps its old list until
        // refreshHistoryList replaces it.
        serialHistoryArrayList = new ArrayList<>();
        // Null and a zero-length array are handled the same way: the empty message is shown and an
        // empty list is set.
        if (serial_history_array != null && serial_history_array.length != 0) {
            removeNoOrdersMessage();
            for (serial_history item : serial_history_array) {
                // Builds a new serial_history from each item's six getters. Country name is
                // carried along, although getView does not display it.
                serialHistoryArrayList.add(new serial_history(
                        item.getSerial(),
                        item.getMsisdn(),
                        item.getCountry_name(),
                        item.getTransaction_type(),
                        item.getRemarks(),
                        item.getTransaction_date()));
            }
        } else returnNoOrdersMessage();
        refreshHistoryList();
    }

    private void refreshHistoryList() {
        Log.e(TAG, "refreshHistoryList");
        // A new adapter on every refresh means the count toast appears once for each non-empty
        // populateView.
        serialHistoryAdapter = new SerialHistoryAdapter(getActivity(), R.layout.item_serial_history, serialHistoryArrayList);
        serialHistoryListView.setAdapter(serialHistoryAdapter);
        serialHistoryAdapter.notifyDataSetChanged();
    }

    private void removeNoOrdersMessage() {
        // INVISIBLE hides the message but keeps its space in the layout.
        serialHistoryTextView.setVisibility(View.INVISIBLE);
    }

    private void returnNoOrdersMessage() {
        serialHistoryTextView.setVisibility(View.VISIBLE);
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

    public class SerialHistoryAdapter extends ArrayAdapter<serial_history> {
        /**
         * Kept so getView can index the same list the adapter was given.
         */
        private ArrayList<serial_history> objects;

        public SerialHistoryAdapter(Context context, int textViewResourceId, ArrayList<serial_history> objects) {
            super(context, textViewResourceId, objects);
            this.objects = objects;

            int obj_size = objects.size();
            // For example, a size of 1 gives "1 IMEI TRANSACTION FOUND.", 3 gives "3 IMEI
            // TRANSACTIONS FOUND.", and 0 shows no toast.
            if (obj_size > 0) {
                String toast_message;
                if (obj_size == 1) toast_message = "1 IMEI TRANSACTION FOUND.";
                else toast_message = obj_size + " IMEI TRANSACTIONS FOUND.";
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated with no parent, because the view is only handed to the Toast.
                View layout = inflater.inflate(R.layout.custom_toast, null);

                TextView toastTextView = (TextView) layout.findViewById(R.id.toastTextView);
                toastTextView.setText(toast_message);

                Toast toast = new Toast(getActivity().getApplicationContext());
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(layout);
                toast.show();
            }
        }

        @Override
        public
        @SuppressLint("InflateParams")
        View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            // A recycled row is reused, and a new one is inflated only when none is offered.
            if (view == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.item_serial_history, parent, false);
            }
            serial_history item = objects.get(position);

            // Entries added by populateView are never null, so for those lists this check always
            // passes.
            if (item != null) {
                TextView history_serial = (TextView) view.findViewById(R.id.serial_history_serial);
                TextView history_msisdn = (TextView) view.findViewById(R.id.serial_history_msisdn);
                TextView history_transactiontype = (TextView) view.findViewById(R.id.serial_history_transactiontype);
                TextView history_remarks = (TextView) view.findViewById(R.id.serial_history_remarks);
                TextView history_transactiondate = (TextView) view.findViewById(R.id.serial_history_transactiondate);

                // Five of the record's fields are shown per row; the country name is not.
                history_serial.setText(item.getSerial());
                history_msisdn.setText(item.getMsisdn());
                history_transactiontype.setText(item.getTransaction_type());
                history_remarks.setText(item.getRemarks());
                history_transactiondate.setText(item.getTransaction_date());
            }
            return view;
        }
    }
}
