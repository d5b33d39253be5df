package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.helpers.DisplayHelper;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface;
import com.Renrivo.android.slitte.network.events.OnChaynsIDAreaUpdateEvent;
import com.Renrivo.android.slitte.network.events.OnUserImageChanged;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.VideoTextureView;
import com.squareup.otto.Subscribe;
import com.renrivo.javaLogger.Log;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

/**
 * Manages the handling of the action bar (header)
 */
@SuppressWarnings("deprecation")
public class ActionBarManager implements OnTappScrollInterface {

    private static final int COVER_FADE_DURATION = 800;
    private static final int SCROLL_SPEED_THRESHOLD = 800;
    private final String TAG = ActionBarManager.class.getName();
    public boolean actionBarScrolledUp, actionBarBig;
    private Activity mActivity;
    private VideoTextureView m_vtvVideo;
    private CircleImageView circleUserImageView;
    private static int m_actionBarHeight;
    private static int m_actionBarHeightForWebView;
    private ListView lvLeftMenu;
    private View vMenuHeader;
    private View vMenuHeaderPlaceholder;
    private View vChaynsId;
    private int lastScrollY;
    private boolean menuOpened;
    private static boolean withTitleImage;
    private static boolean isChaynsIDVisible, chaynsIDVisible;
    private Bitmap lastCoverImageBitmap;
    private Bitmap lastCoverSecondLayerBitmap;
    private Toolbar m_toolbar;
    private DisplayHelper displayHelper;
    private View rlActionBarContent;
    private SparseIntArray m_scrollItemsHeight;
    private static float densityFactor;
    private static int screenWidth;

    private static boolean titleImageToggled = false;

    /**
     * Initializes the view and everything!
     *
     * @param mActivity  the activity to bind the ActionBarManager to
     * @param withMenu   not used
     * @param isChatPage whether the toolbar of the activity gets colored
     */
    public ActionBarManager(final Activity mActivity,
                            boolean withMenu,
                            boolean isChatPage) {
        this.mActivity = mActivity;
        displayHelper = new DisplayHelper(mActivity);
        final SettingsManager settingsManager = SettingsManager.getINSTANCE(mActivity);
        final ColorManager colorManager = ColorManager.getINSTANCE();

        isChaynsIDVisible = settingsManager.isChaynsIDEnabled();

        if (isChatPage) {
            // The toolbar is only looked up for chat pages; otherwise getToolbar returns null.
            m_toolbar = mActivity.findViewById(R.id.tbMain);
            String actionBarColor = settingsManager.getActionBarColor();
            if (actionBarColor != null && !TextUtils.isEmpty(actionBarColor)) {
                try {
                    m_toolbar.setBackgroundColor(Color.parseColor(settingsManager.getActionBarColor()));
                } catch (Exception e) {
                    // A color string that Color.parseColor rejects falls back to the theme toolbar
                    // color.
                    m_toolbar.setBackgroundColor(colorManager.getToolbar());
                }
            } else {
                m_toolbar.setBackgroundColor(colorManager.getToolbar());
            }
        }

        final Context context = SlitteApp.Companion.getAppContext();
        // The 160f factors cancel, so this is the plain display density, stored statically for the
        // static height getters.
        densityFactor = Resources.getSystem().getDisplayMetrics().density;
        screenWidth = displayHelper.getSize().x;

        vChaynsId = mActivity.findViewById(R.id.vChaynsId);
        withTitleImage = true;

        lvLeftMenu = mActivity.findViewById(R.id.tabs_listview);

        TextView tvMenuHeaderUserName = mActivity.findViewById(R.id.tvMenuHeaderUserName);
        circleUserImageView = mActivity.findViewById(R.id.chaynsProfileImage);
        // The view is inflated against the list for layout params but not attached. It is added as
        // a non-selectable header.
        vMenuHeader = LayoutInflater.from(context).inflate(R.layout.menu_header, lvLeftMenu, false);
        vMenuHeaderPlaceholder = vMenuHeader.findViewById(R.id.vMenuHeaderPlaceholder);

        if (lvLeftMenu != null) {
            vMenuHeader.setBackgroundColor(colorManager.getTappBackground());
            lvLeftMenu.addHeaderView(vMenuHeader, null, false);
        }

        // This registration is undone in onPause and renewed in onResume.
        EventBus.getInstance().register(this);
        m_scrollItemsHeight = new SparseIntArray();

        // initialize listview scroll listener
        if (lvLeftMenu != null) {
            lvLeftMenu.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // get current list scroll position (Y-axis)
                    int scrollY = getListViewScrollY();
                    // Repeated callbacks at the same offset are dropped.
                    if (scrollY == lastScrollY) {
                        return;
                    }
                    int previousScrollY = lastScrollY;
                    lastScrollY = scrollY;

                    // The offset is still tracked while the menu is closed; it is only forwarded
                    // when the menu is open.
                    if (!menuOpened) {
                        return;
                    }
                    onTappScroll(-(scrollY - previousScrollY), scrollY);
                }
            });
        }

        // profile image
        if (FileManager.existsFile(FileManager.getImagePath(context, FileManager.eImageTypes.chaynsUserImage,
                "userimage.jpg"))) {
            File fProfileImage = new File(FileManager.getImagePath(context, FileManager.eImageTypes.chaynsUserImage,
                    "userimage.jpg"));
            if (fProfileImage.exists()) {
                circleUserImageView
                        .setImageBitmap(decodeSampledBitmap(fProfileImage.getAbsolutePath(),
                                (int) context.getResources()
                                        .getDimension(R.dimen.user_image_height),
                                (int) context.getResources()
                                        .getDimension(R.dimen.user_image_height)));
                circleUserImageView.setVisibility(View.VISIBLE);
            } else {
                circleUserImageView.setVisibility(View.GONE);
            }
        } else {
            circleUserImageView.setVisibility(View.GONE);
        }

        // set visible state of ChaynsIDField
        onChaynsIDAreaUpdateEvent(null);
        tvMenuHeaderUserName.setTextColor(colorManager.getChaynsIDTappBackground());
    }

    public Toolbar getToolbar() {
        return m_toolbar;
    }

    private int getListViewScrollY() {

        if (lvLeftMenu == null) {
            return 0;
        }

        View child = lvLeftMenu.getChildAt(0);

        if (child == null) {
            return 0;
        }

        int firstVisiblePosition = lvLeftMenu.getFirstVisiblePosition();
        int top = child.getTop();

        // save scrolled items heights
        m_scrollItemsHeight.delete(firstVisiblePosition);
        // Each row's height is recorded only while it is the first visible child; the sum below
        // depends on these cached heights.
        m_scrollItemsHeight.put(firstVisiblePosition, child.getHeight());

        // sum up scrolled items heights
        int scrollYTotal = 0;
        // A position that was never first-visible reads back as 0 from the SparseIntArray, so
        // after a jump the offset undercounts until those rows have been seen.
        for (int i = firstVisiblePosition; i >= 0; i--) {
            scrollYTotal += m_scrollItemsHeight.get(i);
        }

        // Skipped rows add their cached heights and the first row's negative top adds its hidden
        // part. For example, rows 0 and 1 of 100 px, row 2 first visible at 100 px with top -30:
        // 300 + 30 - 100 = 230.
        return scrollYTotal - top - child.getHeight();
    }

    @Override
    public void onTappScroll(int dy, int scrollY) {
        calculateActionBarHeight();

        // Only a zero delta re-shows the Chayns ID field; resizeActionBar passes 0, so every
        // resize can make it visible again.
        if (dy == 0 && vChaynsId != null) {
            if (LoginManager.Companion.getInstance().isLoggedIn() && isChaynsIDVisible) {
                vChaynsId.setVisibility(View.VISIBLE);
                vChaynsId.setAlpha(1);
            }
        }

        // The hosting activity must be a SlitteActivity, or this cast throws ClassCastException.
        final SlitteActivity activity = ((SlitteActivity) mActivity);
        SlitteApp.Companion.getAppContext().getResources();
    }

    @Override
    public float getScrollY() {
        return 0;
    }

    @Override
    public void showActionBar() {

    }

    /**
     * Opens the menu slide in
     */
    public void openMenu() {
        // The open flag is set before the null check, so scroll forwarding starts even when no
        // placeholder exists.
        menuOpened = true;
        if (vMenuHeaderPlaceholder == null) return;

        // if action bar is hidden and the placeholder is shown, jump to the first item after the header
        if (actionBarScrolledUp) {
            if (vMenuHeaderPlaceholder.getVisibility() == View.VISIBLE) {
                // Jumps past the header only while the bar is scrolled up; the placeholder is then
                // hidden by prepareHeaderPlaceholder.
                lvLeftMenu.setSelectionAfterHeaderView();
            }
        }
        Log.d(TAG, "setVisibility " + actionBarScrolledUp);
        prepareHeaderPlaceholder();
    }

    /**
     * Prepares the header placeholder
     */
    public void prepareHeaderPlaceholder() {
        // The placeholder must not be null here; unlike openMenu, this method does not check it.
        vMenuHeaderPlaceholder.setVisibility(actionBarScrolledUp ? View.GONE : View.VISIBLE);
    }

    /**
     * Closes the menu slide in
     */
    public void closeMenu() {
        menuOpened = false;
    }

    /**
     * Updates the user image
     *
     * @param response the user image change event
     */
    @Subscribe
    public void onUserImageChanged(OnUserImageChanged response) {
        if (response == null) {
            return;
        }

        // Pseudo-QR changes are ignored. If no image file exists, the view is left as it is rather
        // than hidden.
        if (response.isUserImageChange() && !response.isPseudoQR()) {
            final Context context = SlitteApp.Companion.getAppContext();
            if (FileManager.existsFile(FileManager.getImagePath(context, FileManager.eImageTypes.chaynsUserImage,
                    "userimage.jpg"))) {
                File fProfileImage = new File(FileManager.getImagePath(context, FileManager.eImageTypes.chaynsUserImage,
                        "userimage.jpg"));
                if (fProfileImage.exists()) {
                    // Decoding runs on the calling thread; only the view updates are posted to the
                    // UI thread.
                    final Bitmap bitmap = decodeSampledBitmap(fProfileImage.getAbsolutePath(),
                            (int) context.getResources().getDimension(R.dimen.user_image_height),
                            (int) context.getResources().getDimension(R.dimen.user_image_height));
                    mActivity.runOnUiThread(() -> {
                        circleUserImageView.setImageBitmap(bitmap);
                        circleUserImageView.setVisibility(View.VISIBLE);
                    });
                } else {
                    mActivity.runOnUiThread(() -> circleUserImageView.setVisibility(View.GONE));
                }
            }
        }
    }

    /**
     * sets the profile picture of the chayns user
     */
    private void setProfilePicture() {
        final Context context = SlitteApp.Companion.getAppContext();

        if (FileManager.existsFile(FileManager.getImagePath(context, FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"))) {
            File fProfileImage = new File(FileManager.getImagePath(context, FileManager.eImageTypes.chaynsUserImage, "userimage.jpg"));
            if (fProfileImage.exists()) {
                final Bitmap bitmap = decodeSampledBitmap(fProfileImage.getAbsolutePath(),
                           (int) context.getResources().getDimension(R.dimen.user_image_height),
                            (int) context.getResources().getDimension(R.dimen.user_image_height));
                circleUserImageView.setImageBitmap(bitmap);
                circleUserImageView.setVisibility(View.VISIBLE);
            } else {
                circleUserImageView.setVisibility(View.GONE);
            }
        } else {
            // The Facebook image is the fallback only when no chayns user image exists and the
            // user is Facebook-logged-in.
            if (LoginManager.Companion.getInstance().isFBLoggedIn()
                    && FileManager.existsFile(FileManager.getImagePath(context, FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"))) {
                File fProfileImage = new File(FileManager.getImagePath(context, FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"));
                if (fProfileImage.exists()) {
                    final Bitmap bitmap = decodeSampledBitmap(fProfileImage.getAbsolutePath(),
                               (int) context.getResources().getDimension(R.dimen.user_image_height),
                            (int) context.getResources().getDimension(R.dimen.user_image_height));
                    circleUserImageView.setImageBitmap(bitmap);
                    // If the Facebook file vanished after the check, visibility stays as it was.
                    circleUserImageView.setVisibility(View.VISIBLE);
                }
            } else {
                circleUserImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates the user image
     *
     * @param onChaynsIDAreaUpdateEvent not used
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onChaynsIDAreaUpdateEvent(OnChaynsIDAreaUpdateEvent onChaynsIDAreaUpdateEvent) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(() -> {
            // This runs on the UI thread because it touches views directly.
            setProfilePicture();

            if (vChaynsId != null) {
                // The Chayns ID field is always hidden on this event; onTappScroll with a zero
                // delta may show it again.
                vChaynsId.setVisibility(View.GONE);
                ActionBarManager.chaynsIDVisible = false;
            }
            TabManager.getINSTANCE().refreshTabs();
        });
    }

    /**
     * Needs to be called, when the activity is resumed
     */
    public void onResume() {
        Log.d(TAG, "onResume");
        if (m_vtvVideo != null) {
            m_vtvVideo.resume();
        }
        try {
            // A failing register or unregister is only logged so that resume and pause still
            // complete.
            EventBus.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The setting is re-read on every resume, which restores a flag that hideTitleImage
        // cleared.
        isChaynsIDVisible = SettingsManager.getINSTANCE(mActivity).isChaynsIDEnabled();

        resizeActionBar();
    }

    /**
     * Needs to be called, when the activity is paused
     */
    public void onPause() {
        if (m_vtvVideo != null) {
            m_vtvVideo.pause();
        }
        try {
            EventBus.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs to be called, when the activity is destroyed
     */
    public void onDestroy() {
        // Only the video is released here; event bus unregistration is left to onPause.
        if (m_vtvVideo == null) {
            return;
        }
        m_vtvVideo.destroy();
    }

    /**
     * Needs to be called, when screen gets changed orientation
     */
    public void onConfigurationChanged() {

        // Both cached heights are cleared before resizing so the new orientation's metrics are
        // used.
        m_actionBarHeight = 0;
        m_actionBarHeightForWebView = 0;

        resizeActionBar();
    }

    /**
     * Resizes the action bar to default height
     */
    public void resizeActionBar() {
        if (rlActionBarContent != null) {
            // Posting defers the resize to the view's message queue on the UI thread.
            rlActionBarContent.post(() -> {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlActionBarContent.getLayoutParams();
                params.height = calculateActionBarHeight();
                rlActionBarContent.setLayoutParams(params);

                ViewGroup.LayoutParams placeholderParams = vMenuHeaderPlaceholder.getLayoutParams();
                // The placeholder is the bar height plus the menu header user height, the same sum
                // getActionBarHeight reports.
                placeholderParams.height = calculateActionBarHeight() + SlitteApp.Companion.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);
                vMenuHeaderPlaceholder.setLayoutParams(placeholderParams);
            });
        }
        // A resize also scrolls the menu to the top and marks it closed.
        onTappScroll(0, 0);

        if (lvLeftMenu != null) {
            lvLeftMenu.smoothScrollToPosition(0);
        }
        closeMenu();
    }

    /**
     * Gets the call from outside, how big the action bar is, when tapp board gets opened, so that
     * switch tab hamburger button bar can be placed correctly
     *
     * @return the height of the action bar including the menu header user height
     */
    public static int getActionBarHeight() {
        return calculateActionBarHeight() + SlitteApp.Companion.getAppContext().getResources().getDimensionPixelSize(R.dimen.menu_header_user_height_normal);
    }

    /**
     * calculates the action bar height
     */
    private static int calculateActionBarHeight() {
        // The height is recomputed on every call, so the cached values cleared elsewhere never
        // decide the result.
        if (titleImageToggled) {
            m_actionBarHeight = 0;
        } else if (!LoginManager.Companion.getInstance().isLoggedIn()
                || !isChaynsIDVisible) {
            m_actionBarHeight = 0;
        } else {
            // Uses the static densityFactor, which stays 0.0 until an instance has been
            // constructed, so a static call before that multiplies the pixel size by 0.
            m_actionBarHeight = StaticMethods.pxToDp2((int) (densityFactor * (int) SlitteApp
                    .Companion.getAppContext().getResources()
                    .getDimensionPixelSize(R.dimen.menu_header_user_height_normal)));
        }

        return m_actionBarHeight;
    }

    /**
     * Gets the call from outside, how big the action bar is, when tapp board gets opened, so that
     * switch tab hamburger button bar can be placed correctly
     *
     * @return the height of the action bar, translated for webview
     */
    public static int getActionBarHeightForWebView() {
        // The value from getActionBarHeight is passed through pxToDp2 once more for the web view.
        m_actionBarHeightForWebView = StaticMethods.pxToDp2(getActionBarHeight());
        return m_actionBarHeightForWebView;
    }

    /**
     * hides the title image
     *
     * @param bHide the hide
     * @return whether the toggle state was changed
     */
    public boolean hideTitleImage(boolean bHide) {
        if (!withTitleImage) return false;
        // Repeating the current state is a no-op and returns false, so callers can tell whether a
        // resize happened.
        if (titleImageToggled == bHide) return false;
        titleImageToggled = bHide;

        if (titleImageToggled) {
            // The video view is only hidden and stopped when it has been set.
            if (m_vtvVideo != null) {
                m_vtvVideo.setVisibility(View.GONE);
                m_vtvVideo.stop();
            }
            if (vChaynsId != null) {
                vChaynsId.setVisibility(View.GONE);
                chaynsIDVisible = false;
                // Hiding clears the static visibility flag, and showing again does not restore it;
                // the height stays 0 until onResume reloads the setting.
                isChaynsIDVisible = false;
            }
        }

        m_actionBarHeightForWebView = 0;
        m_actionBarHeight = 0;
        resizeActionBar();
        showActionBar();

        return true;
    }

    /**
     * Calculates the in sample size for the bitmap.
     *
     * @param options   the options
     * @param reqWidth  the req width
     * @param reqHeight the req height
     * @return the in sample size (2^)
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size keeps an inSampleSize of 1 and is decoded at
        // full size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2
            // and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                // Both halved sides must stay above the request. For example, 4000x3000 with
                // 200x200 requested stops at 8 because 1500 / 8 = 187, giving a 500x375 decode.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes the bitmap from path by the required width and height
     *
     * @param path      the path
     * @param reqWidth  the req width
     * @param reqHeight the req height
     * @return the resized bitmap
     */
    private Bitmap decodeSampledBitmap(String path,
                                       int reqWidth,
                                       int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight, so the full image is never allocated just
        // to measure it.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // The second decode must come after inJustDecodeBounds is cleared, or it would again
        // return no pixels.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the bitmap from resource (drawable) by the required width and height
     *
     * @return the resized bitmap
     */
    private Bitmap decodeSampledBitmapFromResource(int resId,
                                                   int reqWidth,
                                                   int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(SlitteApp.Companion.getAppContext().getResources(), resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(SlitteApp.Companion.getAppContext().getResources(), resId, options);
    }

    /**
     * Saves a reference to the current bitmap
     *
     * @param lastCoverImageBitmap The current bitmap
     */
    private void setLastCoverImageBitmap(Bitmap lastCoverImageBitmap) {
        this.lastCoverImageBitmap = lastCoverImageBitmap;
    }

    /**
     * Gives access to the current bitmap
     *
     * @return The current bitmap
     */
    private Bitmap getLastCoverImageBitmap() {
        return lastCoverImageBitmap;
    }

    /**
     * Saves a reference to the second layer bitmap
     *
     * @param lastCoverSecondLayerBitmap The second layer bitmap
     */
    private void setLastCoverSecondLayerBitmap(Bitmap lastCoverSecondLayerBitmap) {
        this.lastCoverSecondLayerBitmap = lastCoverSecondLayerBitmap;
    }

    /**
     * Gives access to the second layer bitmap
     *
     * @return The second layer bitmap
     */
    private Bitmap getLastCoverSecondLayerBitmap() {
        return lastCoverSecondLayerBitmap;
    }

    /**
     * updates the action bars background color
     */
    public void updateBackgroundColor() {
        if (vMenuHeader == null) return;

        vMenuHeader.setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
    }

    public interface FreakyScrolling {
        void scrollView(int pixel);
    }
}
