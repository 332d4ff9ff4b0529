package com.drariro.esau.samsungwlms;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

/**
 * Base of the section screens: their alerts, the network check made before each search, and the
 * time after which TaskKiller cancels a search still running.
 */
public class CommonFragment extends Fragment {
    /**
     * Milliseconds. A search still running 60 seconds after its TaskKiller is armed is cancelled.
     */
    protected static final int ASYNCTASK_TIMEOUT = 60000;

    protected void alertDialog(String title, String message) {
        MainActivity.alertDialog(getActivity(), title, message);
    }

    /**
     * False when there is no active network or it is not connected, so a screen can alert instead
     * of searching.
     */
    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivitymanager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activenetworkinfo = connectivitymanager.getActiveNetworkInfo();
        return activenetworkinfo != null && activenetworkinfo.isConnected();
    }
}
