// Stands in for the part of the Crisp chat SDK that is missing here: the image gallery of the chat screen.
package im.crisp.client.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import im.crisp.client.R;
import im.crisp.client.bus.CrispBus;
import im.crisp.client.internal.model.content.StateContent;
import im.crisp.client.ui.gallery.ImagePagerAdapter;
import im.crisp.client.ui.gallery.ZoomImageView;

/**
 * Shows the state's images full screen on black in a swipeable pager, starting at the state's
 * position, with a close button in the top end corner. The state travels in the arguments bundle,
 * so it is still there when the system recreates the fragment.
 */
public final class GalleryFragment extends Fragment implements ZoomImageView.Listener {
    private static final String STATE_KEY = "state";

    /**
     * Use this instead of the constructor: onCreateView reads the content back with
     * requireArguments, which throws when no arguments were set.
     */
    public static GalleryFragment newInstance(StateContent content) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putSerializable(STATE_KEY, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        // When the stored content is null, this cast succeeds, but state.getImages() below throws
        // a NullPointerException.
        final StateContent state = (StateContent) requireArguments().getSerializable(STATE_KEY);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);

        ViewPager pager = new ViewPager(context);
        // This fragment passes itself as the ZoomImageView.Listener for the pages.
        pager.setAdapter(new ImagePagerAdapter(context, state.getImages(), this));
        // Selects the page to open on, for example position 2 to open on the third image.
        pager.setCurrentItem(state.getPosition());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        AppCompatButton close = new AppCompatButton(context);
        close.setText(R.string.crisp_gallery_close);
        // Close does not remove the fragment itself; it only posts setClosed to the bus.
        close.setOnClickListener(v -> CrispBus.getInstance().setClosed());
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return root;
    }

    @Override
    public void onPositionChanged(int position, int translationY) {
    }

    @Override
    public void onZoomStarted(ZoomImageView v) {
    }
}
