/*
 * Wraps each subclass layout in a shared shell with a toolbar, a slide-out menu, a dimming folding
 * screen and a drop-down notification bar. setContentView inflates the shell, puts the subclass
 * view in its content frame and binds every view, so the toolbar, menu and notification methods
 * only work after it has run. isMenuVisible is shared by toggleMenuWithAnimation and
 * onBackPressed: back closes an open menu, otherwise pops the fragment back stack, and finishes
 * the activity only when that stack is empty. New notifications go through prepareNotification,
 * which hides a visible one and waits out its 600ms animation before showing the next.
 */
package com.sytalor.app.activities;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytalor.app.App;
import com.sytalor.app.R;
import com.sytalor.app.adapters.MainMenuListAdapter;
import com.sytalor.app.helpers.AnimationHelper;
import com.sytalor.app.helpers.DialogHelper;
import com.sytalor.app.helpers.FragmentHelper;
import com.sytalor.app.models.Surveyor;
import com.sytalor.app.views.SurveyFieldView;
import com.nineoldandroids.view.ViewHelper;

public abstract class BaseActivity extends AppCompatActivity {

    public static final String CAMERA_RESULT_PHOTO = "RESULT_PHOTO";
    public static final String CAMERA_RESULT_PHOTO_INDEX = "RESULT_PHOTO_INDEX";
    public static final String CAMERA_RESULT_DESCRIPTION = "RESULT_DESCRIPTION";

    public static final String SPEECH_RECOGNITION_RESULT_TEXT = "RESULT_TEXT";

    public static final String PREAMBLE_RESULT = "PREAMBLE_RESULT";

    /**
     * Request codes for startActivityForResult; CameraActivity uses 2 for a new photo and 3 for
     * editing one, so the caller's onActivityResult can tell the two cases apart.
     */
    public static final int PREAMBLE_REQUEST_CODE = 0;
    public static final int SPEECH_RECOGNITION_REQUEST_CODE = 1;
    public static final int NEW_PHOTO_REQUEST_CODE = 2;
    public static final int UPDATE_PHOTO_REQUEST_CODE = 3;

    private Toolbar toolbar;
    private TextView labelTv;
    private ImageView saveBtn, backBtn, logoutBtn, logoImg, menuBtn;
    private ListView menuLv;
    private RelativeLayout mainLayout, menuLayout;
    private View foldingScreen;
    /**
     * Flipped only at the end of toggleMenuWithAnimation; onBackPressed and the delayed GONE
     * runnable read it to learn whether the menu is open.
     */
    private boolean isMenuVisible;

    private ImageView menuLogoutBtn;

    /**
     * Set true on show and false on hide; prepareNotification reads it to decide whether to wait
     * for a hide animation first.
     */
    private boolean isNotificationVisible;
    private SurveyFieldView notification;

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent gives a detached view, so the int overload runs through the
        // same shell wrapping as the View overload.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        // The shell, not the passed view, is what reaches the framework at the end; the passed
        // view ends up inside content_layout of main_layout.
        RelativeLayout fullLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_base, null);

        mainLayout = (RelativeLayout) fullLayout.findViewById(R.id.main_layout);
        menuLayout = (RelativeLayout) fullLayout.findViewById(R.id.menu_layout);

        FrameLayout contentLayout = (FrameLayout) mainLayout.findViewById(R.id.content_layout);
        contentLayout.addView(view);

        // Binds the toolbar and its buttons before any of the show/hide toolbar methods can be
        // called.
        initializeToolbar(fullLayout);

        foldingScreen = mainLayout.findViewById(R.id.folding_screen);

        String[] mainMenuTitles = getResources().getStringArray(R.array.main_menu_titles);

        menuLv = (ListView) menuLayout.findViewById(R.id.menu_lv);
        menuLv.setAdapter(new MainMenuListAdapter(this, mainMenuTitles));
        menuLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuItemClick(position);
            }
        });

        menuLogoutBtn = (ImageView) menuLayout.findViewById(R.id.menu_logout_btn);
        menuLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menu logout only launches StartActivity; this activity is not finished here.
                StartActivity.start(BaseActivity.this);
            }
        });

        // The menu starts closed; toggleMenuWithAnimation flips this flag, so it must match what is
        // on screen.
        isMenuVisible = false;

        // The bar is moved up by 36 times App.getDensity (a value of 2.0 gives -72), keeping it
        // off screen until showNotificationWithAnimation slides it down.
        notification = (SurveyFieldView) fullLayout.findViewById(R.id.notification);
        notification.setTextLeftGravity();
        // start hidden above the screen
        ViewHelper.setTranslationY(notification, - App.getDensity(this) * 36.0F);

        isNotificationVisible = false;

        // Installed only after every field is bound, so listeners and toolbar methods never see
        // unbound views.
        super.setContentView(fullLayout);
    }

    /**
     * Title and home are turned off and custom views on, so the toolbar shows its own label and
     * images instead of the default title.
     */
    private void initializeToolbar(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        labelTv = (TextView) toolbar.findViewById(R.id.label_tv);
        logoImg = (ImageView) toolbar.findViewById(R.id.logo_img);
        saveBtn = (ImageView) toolbar.findViewById(R.id.save_btn);
        logoutBtn = (ImageView) toolbar.findViewById(R.id.logout_btn);

        menuBtn = (ImageView) toolbar.findViewById(R.id.menu_btn);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMenuWithAnimation();
            }
        });

        backBtn = (ImageView) toolbar.findViewById(R.id.back_btn);
        // Routed through onToolbarBackBtnPressed so a subclass can override the toolbar back
        // button apart from the system back key.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToolbarBackBtnPressed();
            }
        });
    }

    /**
     * Positions follow the order of R.array.main_menu_titles; any position other than 0 to 3 does
     * nothing.
     */
    public void onMenuItemClick(int position) {
        switch (position) {
            case 0:

                // Creating a survey requires a company on the Surveyor singleton; without one a
                // dialog explains this and no activity starts.
                if (Surveyor.getInstance().getCompany() == null) {
                    DialogHelper.showDialog(this, getResources().getDrawable(R.drawable.main_menu_company_details), getResources().getString(R.string.company_information_required),
                            getResources().getString(R.string.company_information_required_info), getResources().getString(R.string.okay), "",
                            true, false, false, null);
                } else {
                    CreateSurveyActivity.start(this);
                }

                break;
            case 1:
                ViewSurveysActivity.start(this);
                break;
            case 2:
                SurveyorDetailsActivity.start(this);
                break;
            case 3:
                CompanyDetailsActivity.start(this);
                break;
        }
    }

    /**
     * Each of these three methods hands the activity's support FragmentManager to the matching
     * FragmentHelper method.
     */
    public void setFragment(Fragment fragment, int layoutId) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentHelper.setFragment(fragmentManager, fragment, layoutId);
    }

    public void setFragmentWithBackAnimation(Fragment fragment, int layoutResId, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentHelper.setFragmentWithBackAnimation(fragmentManager, fragment, layoutResId, addToBackStack);
    }

    public void setFragmentWithAnimation(Fragment fragment, int layoutResId, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentHelper.setFragmentWithAnimation(fragmentManager, fragment, layoutResId, addToBackStack);
    }

    /**
     * popBackStackImmediate pops at once and returns false when the back stack is empty, which
     * onBackPressed uses to decide whether to leave the activity.
     */
    public boolean popBackStack() {
        return getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Expects a fragment with a tag in the container and matches it against the class's simple
     * name, so fragments must be tagged with that name.
     */
    public boolean isFragmentAttached(Class fragmentClass, int fragmentContainerId) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(fragmentContainerId);

        return fragment.getTag().equals(fragmentClass.getSimpleName());
    }

    public String getCurrentFragmentTag(int fragmentContainerId) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(fragmentContainerId);

        return fragment.getTag();
    }

    public void onToolbarBackBtnPressed() {
        onBackPressed();
    }

    /**
     * Runs the default back behaviour, skipping this class's menu and back-stack checks, then
     * plays activityBackAnimation.
     */
    public void callSuperOnBackPressed() {
        super.onBackPressed();
        activityBackAnimation();
    }

    /**
     * Must run right after finish so the transition applies; subclasses override it to change
     * direction, as CameraActivity does for a bottom exit.
     */
    public void activityBackAnimation() {
        overridePendingTransition(R.anim.activity_finish_enter_right_side, R.anim.activity_finish_exit_right_side);
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open menu is closed first, then fragments are popped, and only an
        // empty stack lets the activity go back.
        if (!isMenuVisible) {
            boolean success = popBackStack();
            if (!success) {
                callSuperOnBackPressed();
            }
        } else {
            toggleMenuWithAnimation();
        }
    }

    private void toggleMenuWithAnimation() {
        // The keyboard is hidden first so it does not cover the menu while it slides.
        App.hideKeyboard(this);
        final int menuAnimationDuration = 600;
        if (isMenuVisible) {
            AnimationHelper.slideViewsToLeftSide(menuLayout, mainLayout, menuAnimationDuration);
            AnimationHelper.disappearView(foldingScreen, menuAnimationDuration);
            // The listener is removed so taps on the fading screen cannot toggle the menu again.
            foldingScreen.setOnClickListener(null);
            // GONE is set only after the fade ends, so the view does not vanish mid-animation,
            // and not when the menu has reopened within those 600ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isMenuVisible) {
                        foldingScreen.setVisibility(View.GONE);
                    }
                }
            }, menuAnimationDuration);
        } else {
            AnimationHelper.slideViewsToRightSide(menuLayout, mainLayout, menuAnimationDuration);
            // Alpha is zeroed before VISIBLE so the fade-in starts transparent instead of flashing
            // fully opaque.
            foldingScreen.setAlpha(0);
            foldingScreen.setVisibility(View.VISIBLE);
            foldingScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMenuWithAnimation();
                }
            });
            AnimationHelper.appearView(foldingScreen, 1, menuAnimationDuration);
        }
        // Flipped after both branches, so the delayed runnable posted above sees the closed state
        // unless the menu reopens within 600ms.
        isMenuVisible = !isMenuVisible;
    }

    /**
     * finish comes first so activityBackAnimation sets the exit transition for this finish.
     */
    public void finishWithAnimation() {
        finish();
        activityBackAnimation();
    }

    /**
     * Same as showSurveyToolbarFull except that the save button is hidden; neither preset touches
     * the back or logout buttons.
     */
    public void showSurveyToolbar(String label) {
        hideLogoImg();
        showLabelTv();
        setLabelText(label);
        hideSaveBtn();
        showMenuBtn();
        setToolbarBackgroundColor(getResources().getColor(R.color.app_primary_color));
    }

    public void showSurveyToolbarFull(String label) {
        hideLogoImg();
        showLabelTv();
        setLabelText(label);
        showSaveBtn();
        showMenuBtn();
        setToolbarBackgroundColor(getResources().getColor(R.color.app_primary_color));
    }

    /**
     * Hides logo, label, save and menu buttons and switches to the secondary colour; back and
     * logout visibility is left as it was.
     */
    public void showInfoToolbar() {
        hideLogoImg();
        hideLabelTv();
        hideSaveBtn();
        hideMenuBtn();
        setToolbarBackgroundColor(getResources().getColor(R.color.app_secondary_color));
    }

    /**
     * Returns 0 until the toolbar has been laid out.
     */
    public int getToolbarHeight() {
        return toolbar.getHeight();
    }


    public void setToolbarBackgroundColor(int color) {
        toolbar.setBackgroundColor(color);
    }
    public void showBackBtn() {
        backBtn.setVisibility(View.VISIBLE);
    }
    public void showMenuBtn() {
        menuBtn.setVisibility(View.VISIBLE);
    }
    public void hideMenuBtn() {
        menuBtn.setVisibility(View.GONE);
    }

    public void showLogoutBtn() {
        logoutBtn.setVisibility(View.VISIBLE);
    }
    public void showLogoImg() {
        logoImg.setVisibility(View.VISIBLE);
    }
    public void hideLogoImg() {
        logoImg.setVisibility(View.GONE);
    }

    public void showSaveBtn() {
        saveBtn.setVisibility(View.VISIBLE);
    }
    public void hideSaveBtn() {
        saveBtn.setVisibility(View.GONE);
    }
    public void showLabelTv() {
        labelTv.setVisibility(View.VISIBLE);
    }
    public void hideLabelTv() {
        labelTv.setVisibility(View.GONE);
    }

    public void showMenuLayout() {
        menuLayout.setVisibility(View.VISIBLE);
    }

    public void setLabelClickListener(View.OnClickListener onClickListener) {
        labelTv.setOnClickListener(onClickListener);
    }
    public void setSaveBtnClickListener(View.OnClickListener onClickListener) {
        saveBtn.setOnClickListener(onClickListener);
    }
    public void setLogoutBtnClickListener(View.OnClickListener onClickListener) {
        logoutBtn.setOnClickListener(onClickListener);
    }
    public RelativeLayout getMenuLayout() {
        return menuLayout;
    }

    public void setLabelText(String label) {
        labelTv.setText(label);
    }

    //showing and hiding notification methods
    public synchronized void showNotificationWithAnimation() {
        isNotificationVisible = true;
        AnimationHelper.showViewFromTopBottom(notification, 600);
    }
    public synchronized void hideNotificationWithAnimation() {
        isNotificationVisible = false;
        AnimationHelper.hideViewOnTop(notification, 600);
    }

    /**
     * If a bar is showing, it is hidden and the new content is applied after 600ms, matching the
     * hide animation, so the bar is never restyled on screen; e.g. an error followed by a success
     * slides the error up, then 600ms later the success slides down.
     */
    public void prepareNotification(final int textBackgroundColor, final Drawable leftBtnBackground, final Drawable rightBtnBackground,
                                     final Drawable leftIcon, final Drawable rightIcon,
                                     final String message, final View.OnClickListener listener) {
        if (isNotificationVisible) {
            hideNotificationWithAnimation();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setNotification(textBackgroundColor, leftBtnBackground, rightBtnBackground, leftIcon, rightIcon, message, listener);
                }
            }, 600L);
        } else {
            setNotification(textBackgroundColor, leftBtnBackground, rightBtnBackground, leftIcon, rightIcon, message, listener);
        }
    }

    /**
     * Each call replaces the view's listener, so only the latest listener fires; the right button
     * runs it when not null and always hides the bar, while the left button and text do nothing.
     */
    public void setNotification(int textBackgroundColor, Drawable leftBtnBackground, Drawable rightBtnBackground,
                                Drawable leftIcon, Drawable rightIcon,
                                String message, final View.OnClickListener listener) {
        notification.setViewBackgrounds(textBackgroundColor, leftBtnBackground, rightBtnBackground, leftIcon, rightIcon);
        notification.setText(message);
        notification.setSurveyFieldViewListener(new SurveyFieldView.SurveyFieldViewListener() {
            @Override
            public void onLeftButtonClick(SurveyFieldView view) { }

            @Override
            public void onRightButtonClick(SurveyFieldView view) {
                if (listener != null)
                    listener.onClick(view);
                hideNotificationWithAnimation();
            }

            @Override
            public void onTextClick(SurveyFieldView view) { }
        });
        showNotificationWithAnimation();
    }

    /**
     * The right icon is retry when a listener is given and cancel otherwise; either way a
     * right-button tap dismisses the bar.
     */
    public void setNotificationError(String message, View.OnClickListener listener) {
        int textBackgroundColor = getResources().getColor(R.color.app_light_red);
        Drawable leftBtnBackground = getResources().getDrawable(R.drawable.bg_simple_red_light);
        Drawable rightBtnBackground = getResources().getDrawable(R.drawable.bg_red_to_red_light_selector);
        Drawable leftIcon = getResources().getDrawable(R.drawable.notification_attention);
        Drawable rightIcon;
        if (listener == null)
            rightIcon = getResources().getDrawable(R.drawable.ic_cancel_white);
        else
            rightIcon = getResources().getDrawable(R.drawable.notification_retry);
        prepareNotification(textBackgroundColor, leftBtnBackground, rightBtnBackground, leftIcon, rightIcon, message, listener);
    }
    /**
     * showSentIcon only chooses the left icon; the right icon is always the cancel icon, even when
     * a listener is passed.
     */
    public void setNotificationSuccess(String message, View.OnClickListener listener, boolean showSentIcon) {
        int textBackgroundColor = getResources().getColor(R.color.app_light_green);
        Drawable leftBtnBackground = getResources().getDrawable(R.drawable.bg_simple_green_light);
        Drawable rightBtnBackground = getResources().getDrawable(R.drawable.bg_green_to_green_light_selector);
        Drawable leftIcon;
        if (showSentIcon)
            leftIcon = getResources().getDrawable(R.drawable.notification_sent);
        else
            leftIcon = getResources().getDrawable(R.drawable.notification_success);
        Drawable rightIcon = getResources().getDrawable(R.drawable.ic_cancel_white);
        prepareNotification(textBackgroundColor, leftBtnBackground, rightBtnBackground, leftIcon, rightIcon, message, listener);
    }
}
