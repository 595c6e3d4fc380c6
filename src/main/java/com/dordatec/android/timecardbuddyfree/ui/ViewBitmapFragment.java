package com.dordatec.android.timecardbuddyfree.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * Shows one bitmap. With fit set the whole image is scaled into the view; otherwise it is shown
 * at its own size, centred.
 */
public class ViewBitmapFragment extends Fragment {

    // Fields, not arguments: a card-sized bitmap in the saved state passes the binder limit when
    // the activity stops to share. PreviewActivity makes a new fragment in every onCreate.
    Bitmap bitmap;
    boolean fit;

    public static ViewBitmapFragment newInstance(Bitmap bitmap, boolean fit) {
        ViewBitmapFragment fragment = new ViewBitmapFragment();
        fragment.bitmap = bitmap;
        fragment.fit = fit;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(fit ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER);
        return imageView;
    }
}
