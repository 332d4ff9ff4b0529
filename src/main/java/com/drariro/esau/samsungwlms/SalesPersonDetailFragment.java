package com.drariro.esau.samsungwlms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * INFO tab of the sales person screen: the record found by SalesPersonFragment.
 */
public class SalesPersonDetailFragment extends Fragment {

    public SalesPersonDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_salesperson_detail, container, false);
    }

    /**
     * Only call this after onCreateView, because it fills the views made there.
     */
    public void populateView(String sales_person_id, String msisdn, String name, String active_date, String id_card_no,
                             String dealer_code, String shop_name, String gender, String town, String dob, String completed) {
        // Values fill the layout's children by position, so this argument order must match
        // fragment_salesperson_detail. Here sales_person_id is child 0 and completed is child 10.
        SerialDetailFragment.showValues(getView(), sales_person_id, msisdn, name, active_date, id_card_no, dealer_code, shop_name, gender, town, dob, completed);
    }
}
