package com.elvitec.athan.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.aa;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.d.o;
import com.facebook.drawee.e.b_2;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elvitec.athan.R;

/**
 * Shows one resource image, which the caller can scale.
 */
public class FragmentSplash extends Fragment {

    private int mImage;
    private View view;

    public static FragmentSplash newInstance(int mImage) {
        FragmentSplash fragmentSplash = new FragmentSplash();
        // The image id is set on the instance directly, not through arguments.
        fragmentSplash.mImage = mImage;
        return fragmentSplash;
    }

    @aa
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_splash, null);

        SimpleDraweeView IMAGE = (SimpleDraweeView) view.findViewById(R.id.TUTORIAL_IMAGE);
        b_2 hierarchyBuilder = new b_2(getResources())
                .a(o.a_2.CENTER_INSIDE)
                .a(getResources().getDrawable(R.drawable.main_list_background))
                .c(getResources().getDrawable(R.mipmap.ic_launcher));

        IMAGE.setHierarchy(hierarchyBuilder.t());
        // The resource id goes into a "res:/" URI, e.g. id 123 gives "res:/123".
        IMAGE.setImageURI(Uri.parse("res:/" + mImage));

        return view;
    }

    /**
     * view is set only in onCreateView; calling this earlier throws a NullPointerException.
     */
    public void setScale(float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
