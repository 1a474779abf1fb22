package com.bralazo.color.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.chuanmo.android.funcolor.R;

/**
 * Pages inflate getLayoutId into rootView and find their views in initView, once per view.
 * context is the host activity, kept from onAttach.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    public Context context;

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        return rootView;
    }

    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }

    /**
     * Shows the title in the page's R.id.title; with showBack, R.id.back closes the host activity.
     */
    protected void setTitle(String title, boolean showBack) {
        ((TextView) rootView.findViewById(R.id.title)).setText(title);
        View back = rootView.findViewById(R.id.back);
        back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
