/*
 * Lists the social channels and opens the one the user taps, trying the native app first where the
 * code allows. The fragment styles the host ActivityMain toolbar and fills a RecyclerView with
 * AdapterFollow. It overrides that adapter's onOpen callback to dispatch on the entry id, falling
 * back to a web address when the app route fails.
 */
package com.elvitec.athan.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.adapter.AdapterFollow;
import com.elvitec.athan.struct.str_follow;

public class FragmentFollowUs extends Fragment
{
    /**
     * The arguments are an empty Bundle; nothing is read back from them.
     */
    public static FragmentFollowUs newInstance()
    {
		Bundle args = new Bundle();

		FragmentFollowUs fragment = new FragmentFollowUs();
		fragment.setArguments(args);

		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_follow_us, null);
		getActivity().setTitle(R.string.follow_title);
		((ActivityMain) getActivity()).getMaterialMenu().setColor(Color.WHITE);
		((ActivityMain) getActivity()).getToolbar().setTitleTextColor(Color.WHITE);
		((ActivityMain) getActivity()).getToolbar().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		((ActivityMain) getActivity()).getStatus().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		((ActivityMain) getActivity()).getMaterialMenu().animateIconState(MaterialMenuDrawable.IconState.ARROW);

		RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.FOLLOW_RECYCLER);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(new AdapterFollow(getActivity())
        {
            @Override
            public void onOpen(str_follow follow)
            {
                // Ids other than the three handled cases do nothing, since the switch has no
                // default branch.
                switch (follow.getId())
                {
                    case ID_FACEBOOK:
                        try
                        {
                            PackageManager pm = getActivity().getPackageManager();
                            // getPackageInfo throws when the Facebook app is not installed. That
                            // exception, or any failure to start the app link, is caught by the
                            // broad catch and opens the web page instead.
                            pm.getPackageInfo("com.facebook.katana", 0);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001")));
                        }
                        catch (Exception e)
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleAppPage")));
                        }
                        break;
                    case ID_YOUTUBE:
                        // Opened directly in whatever handles the web link; no app-specific
                        // attempt is made.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexampleChannelId000000")));
                        break;
                    case ID_TWITTER:
                        try
                        {
                            // The app scheme only resolves if an installed app handles it.
                            // Otherwise startActivity throws ActivityNotFoundException and the web
                            // profile is opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1000000001")));
                        }
                        catch (ActivityNotFoundException e)
                        {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/ExampleAppAccount")));
                        }
                        break;
                }
            }
        });

		return v;
	}
}
