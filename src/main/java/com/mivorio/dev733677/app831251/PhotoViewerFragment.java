/*
 * Builds one gallery page from its arguments bundle: newInstance stores the asset path, title,
 * caption and caption visibility there, then onCreateView inflates the page, fills both texts,
 * applies the caption state and has the loader draw the photo. setCaptionState writes the flag to
 * the arguments before touching any view, so a toggle made while the page has no view still
 * applies when onCreateView next reads it. The caption view reference is held only between
 * onCreateView and onDestroyView.
 */
package com.mivorio.dev733677.app831251;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the gallery: the photo, with its title and caption over it.
 */
public class PhotoViewerFragment extends Fragment
{
	private static final String PHOTO_ASSET = "photoAsset";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTION_STATE = "captionState";

	private PhotoLoader photoLoader;
	private View captionBlock;

	public static PhotoViewerFragment newInstance(String photoAsset, String title, String caption, boolean captionState, PhotoLoader photoLoader)
	{
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString(PHOTO_ASSET, photoAsset);
		args.putString(TITLE, title);
		args.putString(CAPTION, caption);
		args.putBoolean(CAPTION_STATE, captionState);
		fragment.setArguments(args);
		// A plain field, not an argument, so a fragment re-created by the fragment manager starts
		// with it null.
		fragment.photoLoader = photoLoader;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.photo_page, container, false);
		ImageView photoView = view.findViewById(R.id.photo);
		((TextView)view.findViewById(R.id.title)).setText(args.getString(TITLE));
		((TextView)view.findViewById(R.id.caption)).setText(args.getString(CAPTION));
		captionBlock = view.findViewById(R.id.caption_block);
		setCaptionState(args.getBoolean(CAPTION_STATE), false);

		// the activity builds and handles the photo's long-press menu
		getActivity().registerForContextMenu(photoView);

		// Null after re-creation or when none was passed; falls back to the process-wide loader.
		if (photoLoader == null)
		{
			photoLoader = PhotoLoader.getInstance(getActivity());
		}
		photoLoader.load(args.getString(PHOTO_ASSET), photoView);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Cleared so later setCaptionState calls only update the arguments and never touch a
		// detached view.
		captionBlock = null;
	}

	public void setCaptionState(boolean captionState, boolean isUserSetState)
	{
		// kept in the arguments, which the fragment manager saves and restores with the page
		getArguments().putBoolean(CAPTION_STATE, captionState);

		if (captionBlock != null)
		{
			captionBlock.setVisibility(captionState ? View.VISIBLE : View.GONE);
		}
	}
}
