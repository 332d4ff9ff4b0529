package com.drariro.esau.samsungwlms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * INFO tab of the IMEI screen: the device record found by SerialFragment.
 */
public class SerialDetailFragment extends Fragment {

    public SerialDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_serial_detail, container, false);
    }

    /**
     * Only call this after onCreateView, because it fills the views made there.
     */
    public void populateView(String model, String colour, String importtype, String allocatedcountry, String activatecountry,
                             String serial, String activedate, String regdate, String solddate, String stolendate, String filename) {
        // Position decides the field, so this order must match fragment_serial_detail: model is
        // child 0, serial child 5, regdate child 7 and filename child 10.
        showValues(getView(), model, colour, importtype, allocatedcountry, activatecountry, serial, activedate, regdate, solddate, stolendate, filename);
    }

    /**
     * Puts each value in the TextView at the same position in the layout.
     */
    static void showValues(View view, String... values) {
        // Every child from the first must be a TextView, or the cast throws. Extra values with no
        // child to hold them throw on null. With fewer values, the later views keep their text.
        for (int i = 0; i < values.length; i++) {
            ((TextView) ((ViewGroup) view).getChildAt(i)).setText(values[i]);
        }
    }
}
