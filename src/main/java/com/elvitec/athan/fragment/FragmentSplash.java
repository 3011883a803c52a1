/*
 * Shows one drawable, given by resource id, in a Fresco image view, and lets the caller scale the
 * whole page. onCreateView loads the image through a res:/ uri with a placeholder and a failure
 * image, and setScale resizes the inflated view. setScale needs onCreateView to have run, since
 * view is null before that.
 */
package com.elvitec.athan.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.elvitec.athan.R;

public class FragmentSplash extends Fragment {

    private int mImage;
    private View view;

    public static FragmentSplash newInstance(int mImage) {
        FragmentSplash fragmentSplash = new FragmentSplash();
        // The image id is set on the instance and kept in arguments so it survives recreation.
        fragmentSplash.mImage = mImage;
        Bundle args = new Bundle();
        args.putInt("mImage", mImage);
        fragmentSplash.setArguments(args);
        return fragmentSplash;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_splash, null);
        if (getArguments() != null) {
            // The argument takes precedence over the field, and the field's value is only the
            // fallback when the key is absent.
            mImage = getArguments().getInt("mImage", mImage);
        }

        SimpleDraweeView IMAGE = (SimpleDraweeView) view.findViewById(R.id.TUTORIAL_IMAGE);
        GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                .setPlaceholderImage(getResources().getDrawable(R.drawable.main_list_background))
                .setFailureImage(getResources().getDrawable(R.mipmap.ic_launcher));

        IMAGE.setHierarchy(hierarchyBuilder.build());
        // Fresco loads an app resource from a res:/ uri followed by its numeric id. If loading
        // fails, the launcher icon set as the failure image is shown.
        IMAGE.setImageURI(Uri.parse("res:/" + mImage));

        return view;
    }

    public void setScale(float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
