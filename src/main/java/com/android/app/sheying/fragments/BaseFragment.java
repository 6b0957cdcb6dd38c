/*
 * Base for the app's fragments. On each view creation it builds a fresh request factory for the
 * host activity, then asks the subclass for its layout through onMyCreateView. If the subclass
 * throws, the error is printed and the default Fragment view is used instead.
 */
package com.android.app.sheying.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.sheying.net.MyRequestFactory;
import com.network.RequestFactory;
import com.utils.LogUtils;

public abstract class BaseFragment extends Fragment{
    public RequestFactory httpFactory = null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtils.showLog("myFragment", this.toString());
        // Recreated on each onCreateView, so httpFactory stays null until the first view is built.
        httpFactory = new MyRequestFactory(getActivity());
        View  view = null;
        try {
            view=onMyCreateView(inflater,container,savedInstanceState);
        }catch (Exception e){
            e.printStackTrace();
            // The support Fragment's default onCreateView returns null, so after a failure the
            // fragment shows no layout.
            view = super.onCreateView(inflater,container,savedInstanceState);
        }
        return view;
    }

    public abstract View onMyCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * Position value set and read by callers; nothing here uses it.
     */
    private int index;
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Empty hook that subclasses override to refresh their data; ChihFragment reloads both of its
     * child pages here.
     */
    public void onResumeCallBack(){};
}
