/*
 * Shows a dialog with a category's image and its name. newInstance stores the Category as a
 * serializable argument, and onCreateDialog reads it back and fills an inflated dialog_category
 * view with its image resource and readable name.
 */
package com.gallador.mobile.pandumudikpreview.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.constant.Category;

public final class CategoryDialogFragment extends DialogFragment {

    private static final String TAG = CategoryDialogFragment.class.getSimpleName();

    private Category mCategory;

    /**
     * The public no-argument constructor lets the framework re-create the fragment, with its
     * arguments, after a configuration change.
     */
    public CategoryDialogFragment() {
    }

    public static CategoryDialogFragment newInstance(Category address) {
        CategoryDialogFragment locationDialogFragment = new CategoryDialogFragment();
        locationDialogFragment.setCategory(address);
        return locationDialogFragment;
    }

    /** Kept in the arguments, which the system hands back when it re-creates the dialog. */
    private void setCategory(Category category) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("category", category);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads from the arguments, not from a field, so a re-created fragment still finds its
        // category. The fragment must be built through newInstance, or getArguments returns null
        // here.
        mCategory = (Category) getArguments().getSerializable("category");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_category, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.categoyImageView);
        TextView textView = (TextView) view.findViewById(R.id.categoryTextView);

        imageView.setImageResource(mCategory.getResouce());
        // Shows the enum constant's name with underscores turned into spaces, so a constant named
        // A_B displays as "A B".
        textView.setText(mCategory.name().replace("_", " "));

        builder.setView(view);
        return builder.create();
    }
}
