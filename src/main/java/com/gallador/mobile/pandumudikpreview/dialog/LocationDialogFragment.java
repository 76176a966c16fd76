/*
 * Shows an address in a styled dialog, prefixed with a map-marker icon. newInstance stores the
 * address string in the fragment's arguments, and onCreateDialog reads it back into an inflated
 * dialog_location view.
 */
package com.gallador.mobile.pandumudikpreview.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.IconTextView;

import com.gallador.mobile.pandumudikpreview.R;
import com.joanzapata.android.iconify.Iconify;

public final class LocationDialogFragment extends DialogFragment {

    private static final String TAG = LocationDialogFragment.class.getSimpleName();

    private String mAddress;

    /**
     * The empty public constructor is what the framework calls when it re-creates the fragment,
     * with the arguments restored afterwards.
     */
    public LocationDialogFragment() {
    }

    public static LocationDialogFragment newInstance(String address) {
        LocationDialogFragment locationDialogFragment = new LocationDialogFragment();
        locationDialogFragment.setAddress(address);
        return locationDialogFragment;
    }

    /** Kept in the arguments, which the system hands back when it re-creates the dialog. */
    private void setAddress(String address) {
        Bundle arguments = new Bundle();
        arguments.putString("address", address);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Must come from arguments set by newInstance. With no arguments, getArguments returns
        // null and this line throws.
        mAddress = getArguments().getString("address");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_location, null);
        IconTextView iconTextView = (IconTextView) view.findViewById(R.id.locationIconTextView);

        // formattedName gives the markup that IconTextView renders as the marker glyph, followed
        // by one space and the address. A null address appears as the text "null" through string
        // concatenation.
        iconTextView.setText(Iconify.IconValue.fa_map_marker.formattedName() + " " + mAddress);
        builder.setView(view);
        return builder.create();
    }
}
