/*
 * Shows a hadith card passed in through arguments, with its icon, preview image, credit link and
 * localized text. Sharing needs the storage permission, which is requested first. After the grant,
 * shareFile renders the header layout and the full text into one bitmap. A worker thread writes it
 * as a PNG, wraps it in a FileProvider URI and hands a send intent to ShareUtils on the UI thread,
 * while a blocking progress dialog waits for the work to end. The close icon pops this fragment
 * from the host activity's back stack.
 */
package com.elvitec.athan.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elvitec.athan.R;
import com.elvitec.athan.activity.ActivityMain;
import com.elvitec.athan.struct.str_today_card;
import com.elvitec.athan.util.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class FragmentHadithDay extends Fragment
{
	/**
	 * Captured in onCreateView and read later by shareFile to size and draw the shareable image.
	 */
	private NestedScrollView svScroll;
	private RelativeLayout llShare;
	private TextView tvText;
	private Handler handler = new Handler();
	/**
	 * Request code matched in onRequestPermissionsResult to resume sharing.
	 */
	private final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 55;

	public static FragmentHadithDay newInstance(str_today_card card)
	{
		Bundle args = new Bundle();
		args.putSerializable("card", card);

		FragmentHadithDay fragment = new FragmentHadithDay();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * ask decides whether a missing permission is requested. The permission callback passes false,
	 * so a denial ends the flow instead of asking again in a loop.
	 */
	private void shareFile(boolean ask)
	{
		if (getActivity() == null || getActivity().isFinishing())
			return;
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PERMISSION_GRANTED)
		{
			if (ask)
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_EXTERNAL_STORAGE);
			return;
		}
		try
		{
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Height comes from the scroll view's full content rather than its visible part, so
			// the image holds the whole text; width follows the text view.
			int H = svScroll.getChildAt(0).getHeight();
			int W = tvText.getWidth();

			final Paint paint = new Paint();
			final Bitmap image = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(image);
			// White fill so any area that neither view covers is white rather than transparent.
			canvas.drawColor(Color.parseColor("#FFFFFF"));

			llShare.setDrawingCacheEnabled(true);
			llShare.buildDrawingCache();
			// The header goes at the top, and the text below it at y equal to the header height.
			// Each drawing cache is freed right after it is drawn.
			canvas.drawBitmap(llShare.getDrawingCache(), 0, 0, paint);
			llShare.setDrawingCacheEnabled(false);
			llShare.destroyDrawingCache();

			tvText.setDrawingCacheEnabled(true);
			tvText.buildDrawingCache();
			canvas.drawBitmap(tvText.getDrawingCache(), 0, llShare.getHeight(), paint);
			tvText.setDrawingCacheEnabled(false);
			tvText.destroyDrawingCache();

			final ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.widget_loading));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// File writing and intent building run off the main thread while the non-cancelable
			// dialog blocks the screen.
			new Thread()
			{
				@Override
				public void run()
				{
					super.run();
					try
					{
						File tempDir;
						// Uses external storage when it is mounted, otherwise a folder under the
						// app's private data directory. mkdirs creates any missing parent folders.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
							tempDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.storage_app_dir_share));
						else
							tempDir = new File("/data/data/" + getActivity().getPackageName() + "/files/" + getString(R.string.storage_app_dir_share));
						tempDir.mkdirs();

						File tempFile = new File(tempDir, "share_hadith.png");
						// The file name is fixed, so each share replaces the previous image.
						if (tempFile.exists())
							tempFile.delete();

						FileOutputStream fos = new FileOutputStream(tempFile);
						try
						{
							// PNG is lossless, so the quality value 100 does not change the
							// output.
							image.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
						}
						finally
						{
							fos.close();
						}

						// The bitmap memory is released once it has been written, because the
						// image is not used again.
						image.recycle();

						String shareImagePath = tempFile.getAbsolutePath();
						final Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("image/png");
						// The authority is the package name plus .provider, which must match a
						// FileProvider declared for the app. The grant flags let the receiving app
						// open the content URI.
						Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(shareImagePath));
						share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						share.putExtra(Intent.EXTRA_STREAM, uri);
						share.putExtra(Intent.EXTRA_TEXT, getString(R.string.sent_by));
						share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
						getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// ShareUtils is called through runOnUiThread because it shows UI.
								ShareUtils.shareDialog(getActivity(), share, 0);
							}
						});
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						// Runs whether the write succeeded or failed, so the dialog never stays on
						// screen.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (progressDialog != null && progressDialog.isShowing())
									progressDialog.dismiss();
							}
						});
					}
				}
			}.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The transitions API exists only from Lollipop (API 21), so older versions skip the move
		// animation for shared elements.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Transition trans = TransitionInflater.from(getContext()).inflateTransition(android.R.transition.move);
			setSharedElementEnterTransition(trans);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_hadith, null);
		getActivity().setTitle("");

		// The key must match the one set in newInstance; the card supplies the credit, images and
		// localized body.
		final str_today_card card = (str_today_card) getArguments().getSerializable("card");
		llShare = (RelativeLayout) v.findViewById(R.id.HADITH_SHARE_LAYOUT);
		ImageView ivIcon = (ImageView) v.findViewById(R.id.HADITH_ICON);
		ImageView ivPreview = (ImageView) v.findViewById(R.id.HADITH_PREVIEW);
		ImageView ivClose = (ImageView) v.findViewById(R.id.HADITH_CLOSE);
		TextView tvSubtitle = (TextView) v.findViewById(R.id.HADITH_SUBTITLE);
		tvText = (TextView) v.findViewById(R.id.HADITH_TEXT);
		svScroll = (NestedScrollView) v.findViewById(R.id.HADITH_SCROLL);
		Button btnShare = (Button) v.findViewById(R.id.HADITH_SHARE);

		tvSubtitle.setText(card.getImage_credit_text());
		tvSubtitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Tapping the credit line opens its link in any app that handles ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(card.getImage_credit_link())));
			}
		});
		Glide
			.with(getActivity())
			.load(card.getApp_icon())
			.apply(RequestOptions.circleCropTransform())
			.into(ivIcon);

		Glide
			.with(getActivity())
			.load(card.getImage())
			.into(ivPreview);

		tvText.setText(card.getBody_Locale());

		btnShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareFile(true);
			}
		});

		ivClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((ActivityMain) getActivity()).fragmentPopBackStack();
			}
		});

		return v;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any other request code goes only to the superclass.
		switch (requestCode)
		{
			case PERMISSIONS_WRITE_EXTERNAL_STORAGE:
				shareFile(false);
				break;
		}
	}
}
