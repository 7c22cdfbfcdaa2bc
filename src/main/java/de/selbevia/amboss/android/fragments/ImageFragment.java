package de.selbevia.amboss.android.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.selbevia.amboss.android.R;

import java.io.File;
import java.util.Arrays;

/**
 * Shows an image of a card from the data folder, with its copyright text in the footer.
 */
public class ImageFragment extends SherlockFragment {

    String imageUrl;
    String secondImageUrl;
    Bitmap bitmap;
    Bitmap secondBitmap;
    String footerText;
    Activity activity;
    ImageView imageView;
    ImageView secondImageView;
    View rootView;

    /**
     * Arguments as sent by the card page: xid, title, subtitle, section, footnote, copyright.
     */
    public static ImageFragment newInstance(Object[] arguments) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // arguments must be non-null, and each element a String or null, since copying into
        // String[] throws ArrayStoreException otherwise.
        args.putStringArray("arguments", Arrays.copyOf(arguments, arguments.length, String[].class));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] args = getArguments().getStringArray("arguments");
        activity = getActivity();
        File dataDirectory = activity.getDir("amboss_data", Context.MODE_PRIVATE);
        // Example: xid abc gives the path <data dir>/images/abc.png.
        imageUrl = new File(dataDirectory, "images" + File.separator + args[0] + ".png").getPath();
        // With fewer than six arguments the footer stays null and the footer view shows no text.
        footerText = args.length > 5 ? args[5] : null;

        rootView = inflater.inflate(R.layout.fragment_image, container, false);
        // A clickable root also takes taps that would otherwise reach the card view, which
        // MainActivity keeps under this fragment.
        rootView.setOnClickListener(new IdleClickListener(this));
        imageView = (ImageView) rootView.findViewById(R.id.image_view);
        secondImageView = (ImageView) rootView.findViewById(R.id.second_image_view);
        ((TextView) rootView.findViewById(R.id.image_footer_text)).setText(footerText);

        ProgressDialog dialog = ProgressDialog.show(activity, null, getString(R.string.waitscreen_title), true, true, null);
        new Thread(new LoadImagesTask(this, dialog)).start();
        return rootView;
    }

    Bitmap loadBitmap(String path) {
        // decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }
}
