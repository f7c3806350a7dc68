/*
 * Fills the version text of the about page from the package manager once the view exists, binding
 * views with ButterKnife for the life of that view.
 */
package com.gartera.massager2.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gartera.massager2.R;

/**
 * The fourth page: the app's name and version.
 */
public class AboutFragment extends Fragment {

    @BindView(R.id.text_version)
    TextView textVersion;
    private Unbinder bind;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views, because the fragment
        // can outlive its view.
        bind = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            String version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            // A versionName of 1.0, for example, shows as Version 1.0.
            textVersion.setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the text is left empty and no version is shown.
            textVersion.setText("");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bind.unbind();
    }
}
